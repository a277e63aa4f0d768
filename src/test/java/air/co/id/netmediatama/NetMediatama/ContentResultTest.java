/*
 * Robolectric tests that open ContentResultActivity with the Intent built by list(...) and read
 * its state through the small view helpers below, waiting on each load with waitFor. One test
 * covers a feed through its pages, ad row, refresh and detail, and another a program's short
 * episode list for a signed-in user. A third makes ApiServer.fail break one request so that the
 * reload row and a failed refresh show. The last checks that search Intents are passed on to
 * SearchResultActivity. The expected counts, ids and titles are those of the responses ApiServer
 * serves.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentPictureDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SearchResultActivity;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.SwipeListView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** The content list of a feed or a program's episodes, its pages, ad row and refresh, and the detail a row opens. */
public class ContentResultTest extends AppTest {

    /** The list as the home feeds (no category) and a program's episodes (its category) open it. */
    private static Intent list(final String title, final String url, final String category) {
        // title_ga is always "List " plus the title, so "Latest" gives "List Latest". A null
        // category still puts the key, holding a null String.
        return new Intent().putExtra("title", title).putExtra("title_ga", "List " + title).putExtra("url", url)
                .putExtra("category", category);
    }

    private static SwipeListView list(final ContentResultActivity activity) {
        return (SwipeListView) activity.findViewById(R.id.list_content);
    }

    private static int rows(final SwipeListView list) {
        // The adapter counts footer views too, so they are taken off to leave only list rows. For
        // example, 12 adapter items with the one footer give 11.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The loading overlay over the list (the footer shares its id). */
    private static View overlay(final ContentResultActivity activity) {
        final ViewGroup root = (ViewGroup) activity.findViewById(R.id.image_background).getParent();
        // The overlay is found as the last child of the background's parent. A view added after it
        // in that layout would be returned in its place.
        return root.getChildAt(root.getChildCount() - 1);
    }

    private static String title(final ContentResultActivity activity) {
        // The text is read from the custom ActionBarView, where the activity shows "Loading…"
        // during a refresh.
        return ((ActionBarView) activity.getSupportActionBar().getCustomView()).getTextTitle().getText().toString();
    }

    /** The width of the picture an image view shows; the placeholders are 96 wide. */
    private static int pictureWidth(final ImageView image) {
        // Anything but a BitmapDrawable, including no drawable yet, gives 0, so waits for 320 or
        // 250 keep polling until a real bitmap of that width arrives.
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void aFeedListsPagesOfElevenWithTheAdRowRefreshesAndARowOpensItsDetail() {
        final ContentResultActivity activity;
        // The stand-in answers under its class lock: held, the first page stays on its way while the screen lays
        // out, as on a phone, where the first frame comes before the answer.
        synchronized (ApiServer.class) {
            activity = launch(ContentResultActivity.class, list("Latest", JsonService.URL_LATEST_CONTENT, null));
            // The 100 ms of main-looper time run while the lock is still held, so the empty list's
            // first layout, with its footer selected, happens before any page can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        final SwipeListView list = list(activity);
        waitFor(() -> rows(list) > 0);
        // The first page holds 11 rows.
        assertEquals(11, rows(list));
        assertEquals(View.GONE, overlay(activity).getVisibility());
        assertEquals("Latest", title(activity));

        // Not in touch mode, the list keeps the footer it had selected while empty in sight.
        list.setSelection(0);
        // After returning to the top, child 1 of the list is the ad row. The wait lasts until its
        // pager is actually on screen.
        waitFor(() -> list.getChildAt(1) != null && list.getChildAt(1).findViewById(R.id.list_advertise).isShown());
        final ViewPager ads = (ViewPager) list.getChildAt(1).findViewById(R.id.list_advertise);
        // A ViewPager keeps one page on each side of the current one by default, so at item 0 it
        // holds pages 0 and 1.
        waitFor(() -> ads.getChildCount() == 2);
        final List<String> texts = visibleTexts(list.getChildAt(1));
        assertTrue(texts.containsAll(Arrays.asList("Advertisement", "Ramadan Specials", "Watch Us Live")));
        final View ad = ads.getChildAt(0);
        waitFor(() -> pictureWidth((ImageView) ad.findViewById(R.id.image_thumbnail)) == 320);
        ad.performClick();
        // The click starts its Intent only after a wait, so the test waits until a start is
        // recorded. nextStarted then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent click = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("/web/ramadan", click.getData().getPath());
        // With one page kept on each side, jumping to item 3 drops pages 0 and 1. Coming back to 0
        // must build both again and load the picture again.
        ads.setCurrentItem(3, false); // swiped to the last ad and back: the first pages are made again
        ads.setCurrentItem(0, false);
        assertEquals(2, ads.getChildCount());
        waitFor(() -> pictureWidth((ImageView) ads.getChildAt(0).findViewById(R.id.image_thumbnail)) == 320);

        // Selecting the last item, the footer, asks for the next page: 11 rows become 22.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list) == 22);
        list.setSelection(list.getCount() - 1);
        // The third page brings the count to 30 and removes the footer, since no further page is
        // offered.
        waitFor(() -> rows(list) == 30 && list.getFooterViewsCount() == 0);
        // onRefresh is called directly. The title switches to the loading text at once, and the 30
        // rows are still there after the reload.
        activity.onRefresh();
        assertEquals("Loading\u2026", title(activity));
        waitFor(() -> "Latest".equals(title(activity)));
        assertEquals(30, rows(list));

        // The row at position 6 is a gallery, so its detail is the picture screen rather than the
        // video one. The id and title come from that row.
        list.performItemClick(null, 6, 0);
        final Intent detail = nextStarted(activity);
        assertEquals(ContentPictureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1023", detail.getStringExtra("id"));
        assertEquals("Gallery: Behind the Scenes of Comedy Night", detail.getStringExtra("title"));
    }

    @Test
    public void aProgramsEpisodesShowOverTheSignedInUsersBlurredPhoto() {
        // The session is written before the launch, so the activity finds a signed-in user when it
        // is created.
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina Wulandari", "token");
        final ContentResultActivity activity = launch(ContentResultActivity.class,
                list("Tasty Trails", JsonService.URL_PROGRAM_CONTENT, "503"));
        final SwipeListView list = list(activity);
        waitFor(() -> rows(list) > 0);
        assertEquals(3, rows(list));
        // A list of only 3 rows gets no load-more footer.
        assertEquals(0, list.getFooterViewsCount());
        // The background becomes a 250 px wide bitmap, the signed-in user's photo, rather than the
        // 96 px placeholder.
        waitFor(() -> pictureWidth((ImageView) activity.findViewById(R.id.image_background)) == 250);

        // This program's first row is a video, so it opens the video detail with its id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Intent detail = nextStarted(activity);
        assertEquals(ContentVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1008", detail.getStringExtra("id"));
    }

    @Test
    public void aFailedPageOffersTheReloadRowAndAFailedRefreshKeepsTheList() {
        // Only the next request to this path fails, so the first page fails and the retry after it
        // succeeds.
        ApiServer.fail("/recentupdate/items", 1);
        final ContentResultActivity activity = launch(ContentResultActivity.class,
                list("Evening Report", JsonService.URL_PROGRAM_CONTENT, "502"));
        final SwipeListView list = list(activity);
        // The reload row sits inside the loading overlay, not in the list.
        final View reload = overlay(activity).findViewById(R.id.layout_reload);
        waitFor(reload::isShown);
        assertTrue(visibleTexts(reload).contains("Tap to Retry"));
        reload.performClick();
        waitFor(() -> rows(list) > 0);
        // The retried page gives this program's 4 rows and hides the overlay again.
        assertEquals(4, rows(list));
        assertEquals(View.GONE, overlay(activity).getVisibility());

        ApiServer.fail("/recentupdate/items", 1);
        activity.onRefresh();
        // A failed refresh reports through a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
        // After the failure the spinner is stopped, the title is restored and the 4 rows already
        // shown are kept.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("Evening Report", title(activity));
        assertEquals(4, rows(list));
    }

    @Test
    public void aSearchGoesOnToTheSearchResults() {
        final Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "trails");
        // Launched with a search, the activity starts SearchResultActivity with the query as
        // "keyword" and finishes itself.
        final ContentResultActivity started = launch(ContentResultActivity.class, search);
        Intent results = nextStarted(started);
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("trails", results.getStringExtra("keyword"));
        assertTrue(started.isFinishing());

        final ActivityController<ContentResultActivity> feed = Robolectric.buildActivity(ContentResultActivity.class,
                list("Latest", JsonService.URL_LATEST_CONTENT, null)).setup();
        // A search that reaches an already running list through newIntent is passed on the same
        // way.
        feed.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gallery"));
        results = nextStarted(feed.get());
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("gallery", results.getStringExtra("keyword"));
    }
}
