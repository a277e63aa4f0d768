/*
 * Drives the search results screen through Robolectric against the local API server. The screen is
 * launched with a keyword and a title extra. Small helpers reach into its view tree for the list,
 * the number of content rows, the loading overlay and the action bar title. Loads run
 * asynchronously, so each assertion comes after a waitFor on the state it checks. ApiServer.fail
 * sets up failed requests so the reload row and a failed refresh can be seen, and the asserted
 * counts (10, 19, 6) are the matches the server returns for each keyword.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.view.activity.ContentPictureDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SearchResultActivity;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.SwipeListView;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** The search results of a keyword, their pages, pull to refresh and the detail a row opens. */
public class SearchResultTest extends AppTest {

    /**
     * The title extra differs from the title the tests assert once loading ends ("Search Result
     * For" with the keyword in quotes), so those assertions check text the screen sets itself.
     */
    private static SearchResultActivity search(final String keyword) {
        return launch(SearchResultActivity.class, new Intent().putExtra("keyword", keyword)
                .putExtra("title", "List Search Result for Keyword:" + keyword));
    }

    private static SwipeListView list(final SearchResultActivity activity) {
        return (SwipeListView) activity.findViewById(R.id.list_content);
    }

    /** The rows of contents the list holds, without its header and footer. */
    private static int rows(final SwipeListView list) {
        // Example: one header and one footer around ten items give an adapter count of twelve, and
        // this returns ten. The 10, 19 and 6 asserted below are counted this way.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The loading overlay over the list (the footer shares its id). */
    private static View overlay(final SearchResultActivity activity) {
        // This relies on the overlay being the last child of the parent of image_background; a
        // view added after it there would be returned instead.
        final ViewGroup root = (ViewGroup) activity.findViewById(R.id.image_background).getParent();
        return root.getChildAt(root.getChildCount() - 1);
    }

    private static String title(final SearchResultActivity activity) {
        return ((ActionBarView) activity.getSupportActionBar().getCustomView()).getTextTitle().getText().toString();
    }

    @Test
    public void listsTheMatchesByPagesRefreshesThemAndARowOpensTheDetailOfItsType() {
        final SearchResultActivity activity;
        // The stand-in answers under its class lock: held, the first page stays on its way while the screen lays
        // out, as on a phone, where the first frame comes before the answer.
        synchronized (ApiServer.class) {
            activity = search("the");
            // Idling the main looper for 100 ms inside the lock lets the layout passes run while
            // no page has been answered yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        final SwipeListView list = list(activity);
        // First page: ten of the nineteen matches are shown, the found count appears in the list,
        // and the overlay is hidden once rows exist.
        waitFor(() -> rows(list) > 0);
        assertTrue(visibleTexts(list).contains("19 Item Found"));
        assertEquals(10, rows(list));
        assertEquals(View.GONE, overlay(activity).getVisibility());

        // Selecting the last position scrolls to the end, which loads the next page. The first
        // page of 10 plus 9 more gives the 19 matches.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list) == 19);
        // Calling onRefresh directly stands for the pull gesture. The title switches to the
        // loading text at once and goes back to the search title when the swipe layout stops
        // refreshing, with all 19 rows still there.
        activity.onRefresh();
        assertEquals("Loading\u2026", title(activity));
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("Search Result For \"the\"", title(activity));
        assertEquals(19, rows(list));

        list.setSelection(0);
        // After scrolling back to the top, the wait makes sure the child at index 1 is laid out
        // before it is clicked.
        waitFor(() -> list.getChildAt(1) != null);
        // Position 1 holds a video item and position 4 a picture item. The started activity class
        // follows each row's content type, and the id and title go along as extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = nextStarted(activity);
        assertEquals(ContentVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("id"));
        assertEquals("Morning News: Floods Recede in East Jakarta", detail.getStringExtra("title"));

        // No view is passed here; the click starts the detail from the position alone.
        list.performItemClick(null, 4, 0);
        detail = nextStarted(activity);
        assertEquals(ContentPictureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1023", detail.getStringExtra("id"));
        assertEquals("Gallery: Behind the Scenes of Comedy Night", detail.getStringExtra("title"));
    }

    @Test
    public void aFailedPageOffersTheReloadRowAndAFailedRefreshStopsItsSpinner() {
        // One failure is set for the search path, so the first page request fails and the reload
        // tapped after it gets the six matches.
        ApiServer.fail("/search/items", 1);
        final SearchResultActivity activity = search("gallery");
        final SwipeListView list = list(activity);
        final View reload = overlay(activity).findViewById(R.id.layout_reload);
        waitFor(reload::isShown);
        assertTrue(visibleTexts(overlay(activity)).contains("Tap to Retry"));
        reload.performClick();
        waitFor(() -> rows(list) > 0);
        assertEquals(6, rows(list));
        assertEquals(View.GONE, overlay(activity).getVisibility());

        // This time the refresh request fails. A toast shows the network error, the spinner stops,
        // the title returns to the search title, and the six rows loaded before are kept.
        ApiServer.fail("/search/items", 1);
        activity.onRefresh();
        assertEquals("Loading\u2026", title(activity));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("Search Result For \"gallery\"", title(activity));
        assertEquals(6, rows(list));
    }

    @Test
    public void aRowsShareButtonSlidesThatRowOpenToItsShareButtons() {
        final SearchResultActivity activity = search("news");
        final SwipeListView list = list(activity);
        waitFor(() -> rows(list) > 0);
        list.setSelection(0);
        // Children 1 and 2 must both be laid out at the top of the list, so that one row can be
        // slid open and its neighbour checked.
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(2) != null);
        final View row = list.getChildAt(1);
        row.findViewById(R.id.button_share).performClick();
        // The tapped row's front layer moves left to uncover its share buttons, while the row
        // below keeps translation 0, so only that row opens.
        waitFor(() -> row.findViewById(R.id.front).getTranslationX() < 0);
        assertEquals(0, list.getChildAt(2).findViewById(R.id.front).getTranslationX(), 0);

        // The Twitter button starts a send intent aimed at the Twitter app package, with the row's
        // video link as its text.
        row.findViewById(R.id.button_twitter_share).performClick();
        final Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("vnd.youtube:mnNews01a2b", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
