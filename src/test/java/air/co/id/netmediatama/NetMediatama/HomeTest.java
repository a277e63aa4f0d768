/*
 * Robolectric tests of HomeActivity. feed finds a home tab's RecyclerView once its first page is
 * in, and row scrolls a position into view and returns its item view. The first test walks through
 * banners, the Latest and Most Popular rows, the share buttons, search, Live TV and the GCM id
 * stored in the session. The others cover banner timing around leaving and coming back, and
 * retrying after failed banner and feed loads.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.LiveTvActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SearchResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;
import air.co.id.netmediatama.NetMediatama.view.fragment.home.LatestFragment;
import air.co.id.netmediatama.NetMediatama.view.fragment.home.MostPopularFragment;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/**
 * Home: the banners, the Latest and Most Popular feeds and what their rows open, search, Live TV and the GCM
 * registration of a first start.
 */
public class HomeTest extends AppTest {

    /** The feed list of a home tab, once its first page has arrived. */
    static RecyclerView feed(HomeActivity home, Class<? extends Fragment> tab) {
        // The tabs are found by fragment class among those the manager holds. An AssertionError is
        // thrown when none of that class is attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                final RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.scroll);
                // The adapter holds 3 non-content rows around the content, so more than 3 means
                // the first page has arrived.
                waitFor(() -> list.getAdapter().getItemCount() > 3);
                return list;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling the main looper lays out the scrolled list. Without it the holder for that
        // position may not be bound and this would throw a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsBannersAndFeedsAndItsRowsAndActionsOpenTheirScreens() throws Exception {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();

        final ViewPager banners = (ViewPager) home.findViewById(R.id.pager_banner);
        waitFor(() -> banners.getAdapter().getCount() == 3);
        assertFalse(home.findViewById(R.id.view_empty).isShown());
        assertTrue(home.findViewById(R.id.indicator_banner).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Home's banners advance every 10 s, so 10 s of main-looper time moves them from 0 to 1.
        assertEquals(1, banners.getCurrentItem());

        final RecyclerView latest = feed(home, LatestFragment.class);
        // The 11 content rows of the first page, plus 3 other rows.
        assertEquals(11 + 3, latest.getAdapter().getItemCount());
        assertTrue(visibleTexts(row(latest, 0)).isEmpty());
        // The first and last rows show no text. Content starts at position 1.
        assertTrue(visibleTexts(row(latest, 13)).isEmpty());
        final View first = row(latest, 1);
        final String title = ((TextView) first.findViewById(R.id.text_title)).getText().toString();
        assertEquals("Evening Report: Port Traffic Hits Record", title);
        first.findViewById(R.id.image_thumbnail).performClick();
        Intent started = nextStarted(home);
        assertEquals(ContentVideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
        // Ids are checked only for their form: 10 followed by two digits.
        assertTrue(started.getStringExtra("id").matches("10\\d\\d"));

        // Each share button starts an Intent aimed at one app's package.
        first.findViewById(R.id.button_facebook_share).performClick();
        started = nextStarted(home);
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.facebook.katana", started.getPackage());
        first.findViewById(R.id.button_twitter_share).performClick();
        assertEquals("com.twitter.android", nextStarted(home).getPackage());
        first.findViewById(R.id.button_google_share).performClick();
        assertEquals("com.google.android.apps.plus", nextStarted(home).getPackage());
        first.findViewById(R.id.button_instagram_share).performClick();
        started = nextStarted(home);
        // The image share names a full component rather than just a package, and carries the
        // thumbnail address as EXTRA_STREAM.
        assertEquals("com.instagram.android", started.getComponent().getPackageName());
        assertTrue(started.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(JsonService.URL_THUMB));

        // Position 12, just before the last row, opens the full Latest list. On Most Popular the
        // same row is found as itemCount - 2.
        row(latest, 12).performClick();
        started = nextStarted(home);
        assertEquals(ContentResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(JsonService.URL_LATEST_CONTENT, started.getStringExtra("url"));

        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        final RecyclerView popular = feed(home, MostPopularFragment.class);
        assertTrue(popular.isShown());
        row(popular, popular.getAdapter().getItemCount() - 2).performClick();
        assertEquals(JsonService.URL_MOST_POPULAR_CONTENT, nextStarted(home).getStringExtra("url"));

        // A search sent to the running Home through newIntent starts SearchResultActivity with the
        // query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "comedy"));
        started = nextStarted(home);
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("comedy", started.getStringExtra("keyword"));

        shadowOf(home).clickMenuItem(R.id.action_live_tv);
        assertEquals(LiveTvActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        final SessionHelper session = new SessionHelper(home);
        waitFor(session::getStatusGCM);
        // register is called again here, and it has to give the same id that Home stored on its
        // first start.
        assertEquals(GoogleCloudMessaging.getInstance(home).register("sender"), session.getIdGCM().get("id_gcm"));
    }

    @Test
    public void bannersSlideOnePageEveryTenSecondsAlsoAfterComingBackHome() {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final ViewPager banners = (ViewPager) controller.get().findViewById(R.id.pager_banner);
        waitFor(() -> banners.getAdapter().getCount() == 3);
        // The pager stays at its current page until the restart finishes.
        controller.pause().stop().restart().start().resume();
        final int[] slides = {0};
        banners.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                slides[0]++;
            }
        });
        final long end = SystemClock.uptimeMillis() + 25000;
        // waitFor lets the clock run until 25 s of uptime have passed since the restart. At one
        // slide every 10 s that is exactly 2 slides, at 10 s and 20 s. A timer still running from
        // before the stop would add more.
        waitFor(() -> SystemClock.uptimeMillis() >= end);
        assertEquals(2, slides[0]);
    }

    @Test
    public void bannersStopSlidingWhenHomeIsLeft() {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final ViewPager banners = (ViewPager) controller.get().findViewById(R.id.pager_banner);
        waitFor(() -> banners.getAdapter().getCount() == 3);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // Stopped, Home slides nothing in 25 s, so the pager stays at 0.
        assertEquals(0, banners.getCurrentItem());
    }

    @Test
    public void aFailedBannerLoadShowsTapToRetryAndATapLoadsAgain() {
        ApiServer.fail("schedule/banner", 1);
        // Latest fails twice: once on the first load and once on the first pull below, so only the
        // second pull loads it.
        ApiServer.fail("recentupdate/items", 2);
        final HomeActivity home = launch(HomeActivity.class, new Intent());
        final View reload = home.findViewById(R.id.view_reload);
        waitFor(reload::isShown);
        assertEquals("Tap to Retry", ((TextView) home.findViewById(R.id.text_view_message)).getText().toString());
        // The failure also shows a toast with the network error text.
        assertEquals(home.getString(R.string.text_network_error), ShadowToast.getTextOfLatestToast());

        reload.performClick();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.pager_banner);
        waitFor(() -> banners.getAdapter().getCount() == 3);
        assertFalse(home.findViewById(R.id.view_empty).isShown());

        // the Latest feed failed too: a failed pull to refresh ends, and the next one loads it
        final LatestFragment latest = (LatestFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(LatestFragment.class::isInstance).findFirst().get();
        final SwipeRefreshLayout refresh = latest.getView().findViewById(R.id.refresh_layout);
        for (int pull = 0; pull < 2; pull++) {
            // Setting refreshing from code does not call the listener, so the refresh is started
            // by calling onRefreshItems directly. The wait until the spinner stops shows that the
            // load has ended, whether it failed or not.
            refresh.setRefreshing(true);
            latest.onRefreshItems();
            waitFor(() -> !refresh.isRefreshing());
        }
        assertEquals(11 + 3, feed(home, LatestFragment.class).getAdapter().getItemCount());
    }
}
