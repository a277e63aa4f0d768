/*
 * Walks the programme screens as a user would: ProgramTabActivity's pager pages, a menu's
 * ProgramListActivity, then ProgramActivity with its about panel, credits and episode list, each
 * launched from the intent the previous screen started. Pages are found by the fragment tags
 * FragmentPagerAdapter gives them, and rows through their RecyclerView or ListView adapters, so a
 * helper throws a NullPointerException if the page or row has not been created. The second test
 * covers failed loads that retry, empty answers, a programme without episodes, and a detail whose
 * data arrives before the activity becomes visible.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramListActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramTabActivity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

/** Programs: the Current, Classic and Shows tabs, a menu's program list, and a program's detail with its episodes. */
public class ProgramTest extends AppTest {

    /** The content of a pager's page (FragmentPagerAdapter tags its fragments by pager and position). */
    private static View page(final FragmentActivity activity, final int pager, final int position) {
        // Tags take the form "android:switcher:<pager id>:<position>"; a page the adapter has not
        // yet created has no fragment, so the pager is moved before later pages are read.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    /** The rows of a page's list. */
    private static int count(final View page) {
        return ((RecyclerView) page.findViewById(R.id.scroll)).getAdapter().getItemCount();
    }

    /** Taps the thumbnail of a row of a page's list. */
    private static void tap(final View page, final int position) {
        ((RecyclerView) page.findViewById(R.id.scroll)).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.image_thumbnail).performClick();
    }

    private static Intent program(final String id) {
        // Gives each detail launch an id plus a title such as "Program 302".
        return new Intent().putExtra("id", id).putExtra("title", "Program " + id);
    }

    @Test
    public void tabsListTheMenusAndAProgramShowsItsDetailAndEpisodes() {
        final ProgramTabActivity tabs = launch(ProgramTabActivity.class, new Intent());
        waitFor(() -> !tabs.findViewById(R.id.view_loader).isShown());
        final ViewPager pager = tabs.findViewById(R.id.tab_program);
        final View current = page(tabs, R.id.tab_program, 0);
        waitFor(() -> visibleTexts(current).contains("Entertainment"));
        // The Current page lists three menus; tapping row 0 opens the "News" menu's program list.
        assertEquals(3, count(current));
        tap(current, 0);
        final Intent menu = nextStarted(tabs);
        assertEquals(ProgramListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("News", menu.getStringExtra("title"));
        // Moving the pager makes the adapter create and load the page at that position.
        pager.setCurrentItem(1);
        waitFor(() -> visibleTexts(page(tabs, R.id.tab_program, 1)).contains("Golden Music Show"));
        assertEquals(2, count(page(tabs, R.id.tab_program, 1)));
        pager.setCurrentItem(2);
        waitFor(() -> visibleTexts(page(tabs, R.id.tab_program, 2)).contains("Tasty Trails"));
        assertEquals(9, count(page(tabs, R.id.tab_program, 2)));

        final ProgramListActivity list = launch(ProgramListActivity.class, menu);
        final ListView programs = list.findViewById(R.id.list_program);
        waitFor(() -> visibleTexts(programs).contains("Evening Report"));
        // A null view and id 0 pass only position 0 to the item listener, which opens programme
        // 301.
        programs.performItemClick(null, 0, 0);
        final Intent detail = nextStarted(list);
        assertEquals("301", detail.getStringExtra("id"));

        final ProgramActivity program = launch(ProgramActivity.class, detail);
        final View episodes = page(program, R.id.view_pager, 0);
        waitFor(() -> visibleTexts(episodes).contains("Morning News: Floods Recede in East Jakarta"));
        final TextView about = program.findViewById(R.id.text_about_description);
        assertTrue(about.getText().toString().startsWith("The day's first headlines"));
        // The about text is filled in but stays hidden until action_open is clicked.
        assertFalse(about.isShown());
        final ImageView thumbnail = program.findViewById(R.id.header).findViewById(R.id.image_thumbnail);
        // Picasso swaps in its own drawable once the image has loaded; comparing the simple class
        // name avoids referring to that class directly.
        waitFor(() -> thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        final Toolbar toolbar = program.findViewById(R.id.toolbar);
        // action_open shows the about panel and the credits, and it swaps the toolbar's open item
        // for the close item.
        shadowOf(program).clickMenuItem(R.id.action_open);
        assertTrue(about.isShown());
        waitFor(() -> visibleTexts(program.findViewById(R.id.list_credit)).contains("Dewi Anggraini"));
        assertTrue(toolbar.getMenu().findItem(R.id.action_close).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_open).isVisible());
        shadowOf(program).clickMenuItem(R.id.action_close);
        assertFalse(about.isShown());
        assertTrue(toolbar.getMenu().findItem(R.id.action_open).isVisible());

        tap(episodes, 1);
        final Intent video = nextStarted(program);
        assertEquals(ContentVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", video.getStringExtra("id"));
        final RecyclerView rows = episodes.findViewById(R.id.scroll);
        // The last row is not an episode; tapping it opens ContentResultActivity for the
        // programme's category. The list is scrolled first so the row's holder exists.
        final int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        waitFor(() -> rows.findViewHolderForAdapterPosition(last) != null);
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        final Intent all = nextStarted(program);
        assertEquals(ContentResultActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("501", all.getStringExtra("category"));
    }

    @Test
    public void failedLoadsRetryAndEarlyOrEpisodelessDetailsKeepTheScreenWorking() {
        // The first program list load fails, which shows the reload row; the tap's request
        // succeeds.
        ApiServer.fail("/netapps/program", 1);
        final ProgramTabActivity tabs = launch(ProgramTabActivity.class, new Intent());
        final View reload = tabs.findViewById(R.id.layout_reload);
        waitFor(reload::isShown);
        reload.performClick();
        waitFor(() -> !tabs.findViewById(R.id.view_loader).isShown());

        // An empty answer leaves both pages with no rows; page 1 is selected so its fragment is in
        // place before counting.
        ApiServer.empty("/netapps/program", 1);
        final ProgramTabActivity none = launch(ProgramTabActivity.class, new Intent());
        waitFor(() -> !none.findViewById(R.id.view_loader).isShown());
        ((ViewPager) none.findViewById(R.id.tab_program)).setCurrentItem(1);
        assertEquals(0, count(page(none, R.id.tab_program, 0)) + count(page(none, R.id.tab_program, 1)));

        // A failed detail load shows the retry view with "Tap to Retry"; tapping it loads
        // programme 302's episodes without the empty view.
        ApiServer.fail("/netapps/programdetail/", 1);
        final ProgramActivity failed = launch(ProgramActivity.class, program("302"));
        final View retry = failed.findViewById(R.id.view_reload);
        waitFor(retry::isShown);
        assertEquals("Tap to Retry", ((TextView) failed.findViewById(R.id.text_view_message)).getText().toString());
        retry.performClick();
        waitFor(() -> visibleTexts(page(failed, R.id.view_pager, 0)).contains("Evening Report: Port Traffic Hits Record"));
        assertFalse(failed.findViewById(R.id.view_empty).isShown());

        // Programme 309 has no episodes: the credit title stays hidden and the list is empty.
        // Programme 301 is opened afterwards to show that a normal detail still loads.
        final ProgramActivity episodeless = launch(ProgramActivity.class, program("309"));
        final TextView about = episodeless.findViewById(R.id.text_about_description);
        waitFor(() -> about.getText().toString().startsWith("A weekly reflection"));
        assertFalse(episodeless.findViewById(R.id.text_credit_title).getVisibility() == View.VISIBLE);
        assertEquals(0, count(page(episodeless, R.id.view_pager, 0)));
        final ProgramActivity next = launch(ProgramActivity.class, program("301"));
        waitFor(() -> visibleTexts(page(next, R.id.view_pager, 0)).contains("Morning News: Floods Recede in East Jakarta"));

        // setClass is needed because program() builds an intent without a component. Stopping at
        // resume lets the detail data arrive before the window is shown, and visible() afterwards
        // must still display the episodes.
        final ActivityController<ProgramActivity> early = Robolectric.buildActivity(ProgramActivity.class,
                program("303").setClass(RuntimeEnvironment.getApplication(), ProgramActivity.class)).create().start().resume();
        final TextView earlyAbout = early.get().findViewById(R.id.text_about_description);
        waitFor(() -> earlyAbout.getText().toString().startsWith("A food journey"));
        early.visible();
        waitFor(() -> visibleTexts(page(early.get(), R.id.view_pager, 0)).contains("Tasty Trails: Padang Rendang at Its Home"));
    }
}
