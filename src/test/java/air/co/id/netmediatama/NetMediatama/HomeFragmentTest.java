/*
 * A Robolectric test that hosts HomeFragment in a bare FragmentActivity and drives its banners and
 * feed list. It checks the 5 s banner rotation through pause, resume and a tap. It also checks
 * which screen a row opens, and the switch between the Latest and Most Popular tabs.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.fragment.HomeFragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** HomeFragment, which no screen hosts yet, in a plain FragmentActivity: banners, the two feeds and their rows. */
public class HomeFragmentTest extends AppTest {

    @Test
    public void loadsBannersAndFeedsWhoseRowsOpenTheVideoOrTheFullList() {
        final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme must be set before setup runs onCreate, so the fragment's views inflate under
        // the app's theme.
        host.get().setTheme(R.style.AppTheme);
        final FragmentActivity activity = host.setup().get();
        // commitNow builds the fragment's views at once, so findViewById finds them right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        final ViewPager banners = activity.findViewById(R.id.pager_banner);
        final AdapterView<?> list = activity.findViewById(R.id.list_content);
        waitFor(() -> banners.getAdapter().getCount() == 3 && visibleTexts(list).contains("Evening Report: Port Traffic Hits Record"));
        // The list holds 12 items: content rows plus a last row at position 11 that opens the full
        // list.
        assertEquals(12, list.getAdapter().getCount());

        final int first = banners.getCurrentItem();
        for (int slide = 1; slide <= 3; slide++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Each 5 s moves the pager one page on, wrapping at 3. From 0 that gives 1, 2, then 0.
            assertEquals((first + slide) % 3, banners.getCurrentItem());
        }
        host.pause().resume(); // a detail screen opened and closed over it: sliding goes on
        final int resumed = banners.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((resumed + 1) % 3, banners.getCurrentItem());
        // The extra second lets the current slide finish, so the tap falls between slides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide ends, then a tap
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((resumed + 2) % 3, banners.getCurrentItem()); // a tap keeps one slide every 5 s

        // Position 0 is a video row, which opens the video detail for its id.
        list.performItemClick(null, 0, 0);
        final Intent video = nextStarted(activity);
        assertEquals(ContentVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1005", video.getStringExtra("id"));

        activity.findViewById(R.id.text_most_popular).performClick();
        waitFor(() -> visibleTexts(list).contains("Comedy Night: The Wrong Wedding"));
        // On Most Popular, position 11 opens the full list with that tab's URL and title.
        list.performItemClick(null, 11, 0);
        final Intent all = nextStarted(activity);
        assertEquals(ContentResultActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(JsonService.URL_MOST_POPULAR_CONTENT, all.getStringExtra("url"));
        assertEquals("Most Popular", all.getStringExtra("title"));

        activity.findViewById(R.id.text_latest).performClick();
        waitFor(() -> visibleTexts(list).contains("Evening Report: Port Traffic Hits Record"));
        list.performItemClick(null, 11, 0);
        assertEquals(JsonService.URL_LATEST_CONTENT, nextStarted(activity).getStringExtra("url"));
        waitFor(() -> !activity.findViewById(R.id.layout_loader).isShown());
        activity.findViewById(R.id.text_latest).performClick(); // the tab already shown
        // Tapping the tab already shown starts no new load, so the loader stays hidden.
        assertFalse(activity.findViewById(R.id.layout_loader).isShown());
    }
}
