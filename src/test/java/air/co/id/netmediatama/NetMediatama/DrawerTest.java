/*
 * Robolectric tests of HomeActivity's side menu. openDrawer taps the logo, checks that resideMenu
 * opened and waits for the menu rows. row and tap address the ExpandableListView by flat position,
 * and started reads the class of the next started activity. The tests cover a signed-out drawer, a
 * signed-in one with logout, a sign-in made while Home was stopped, and the back key while the
 * drawer is open.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.view.activity.LiveTvActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramTabActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ScheduleActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SettingsActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.UpdateProfileActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The drawer (ResideMenu with Navigation), opened by the logo: the profile header or Sign In, and the items.
 */
public class DrawerTest extends AppTest {

    private static ExpandableListView openDrawer(HomeActivity home) {
        home.findViewById(R.id.image_view_logo).performClick();
        assertTrue(home.resideMenu.isOpened());
        final ExpandableListView items = (ExpandableListView) home.findViewById(R.id.list_menu);
        waitFor(() -> items.getChildCount() > 0);
        return items;
    }

    /** The row at this position of the list as shown. */
    private static View row(ExpandableListView items, int position) {
        // getChildAt counts from the first visible row, so the first visible position is taken
        // off. A position out of sight gives null.
        return items.getChildAt(position - items.getFirstVisiblePosition());
    }

    private static void tap(ExpandableListView items, int position) {
        // The row view and its id are passed in, so the list's listener gets the same arguments as
        // from a real tap. For a group row such as More, this expands or collapses it.
        items.performItemClick(row(items, position), position, items.getItemIdAtPosition(position));
    }

    private static String started(HomeActivity home) {
        // nextStarted gives null when nothing started, so this throws a NullPointerException when
        // a tap starts no screen.
        return nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void signedOutTheDrawerOffersSignInAndItsItemsOpenTheirScreens() {
        final HomeActivity home = launch(HomeActivity.class, new Intent());
        final ExpandableListView items = openDrawer(home);
        final List<String> texts = visibleTexts(home.findViewById(R.id.list_menu).getRootView());
        // The same visible texts must include Sign In and the six items, and must not include
        // Logout.
        assertTrue(texts.containsAll(List.of("Sign In", "Home", "Live TV", "Schedule", "Program", "More", "Settings")));
        assertFalse(texts.contains("Logout"));

        home.findViewById(R.id.button_sign_in).performClick();
        assertEquals(SignInActivity.class.getName(), started(home));
        // Signed out, the flat positions are 0 Home, 1 Live TV, 2 Schedule, 3 Program, 4 More and
        // 5 Settings.
        tap(items, 1);
        assertEquals(LiveTvActivity.class.getName(), started(home));
        tap(items, 2);
        assertEquals(ScheduleActivity.class.getName(), started(home));
        tap(items, 3);
        assertEquals(ProgramTabActivity.class.getName(), started(home));
        tap(items, 5);
        assertEquals(SettingsActivity.class.getName(), started(home));

        // Expanding More puts its children in positions 5 onward, so 6 is its second child,
        // Careers, and Settings moves down.
        tap(items, 4);
        waitFor(() -> visibleTexts(items).containsAll(List.of("News Portal", "Careers", "Advertise With Us")));
        row(items, 6).performClick();
        final Intent link = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/web/careers"));

        // Home, at position 0, only closes the drawer.
        tap(items, 0);
        assertFalse(home.resideMenu.isOpened());
    }

    @Test
    public void signedInTheDrawerShowsTheProfileAndLogoutSignsOutAndReopensHome() {
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina Wulandari", "token-1");
        final HomeActivity home = launch(HomeActivity.class, new Intent());
        final ExpandableListView items = openDrawer(home);
        final TextView name = (TextView) home.findViewById(R.id.text_fullname);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Rina Wulandari", name.getText().toString());
        // The email is not passed to login, so it is filled from what the header loads for the
        // user.
        assertEquals("rina@example.com", ((TextView) home.findViewById(R.id.text_email)).getText().toString());
        final ImageView photo = (ImageView) home.findViewById(R.id.image_profile);
        // Picasso's drawable is recognised by its simple class name, which shows the photo came
        // through Picasso rather than the default image.
        waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertFalse(home.findViewById(R.id.button_sign_in).isShown());

        home.findViewById(R.id.button_edit).performClick();
        assertEquals(UpdateProfileActivity.class.getName(), started(home));

        // Signed in, with More collapsed, the row after Settings at position 6 is Logout.
        assertEquals("Logout", visibleTexts(row(items, 6)).get(0));
        tap(items, 6);
        assertFalse(new SessionHelper(home).isLogin());
        // Logging out clears the session, finishes this Home and starts a new one.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(home));
    }

    @Test
    public void aSignInMadeElsewhereShowsInTheDrawerOnComingBackHome() {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina Wulandari", "token-1");
        // Home was set up while signed out. Going through stop, restart and resume has to pick up
        // the new session before the drawer opens.
        controller.pause().stop().restart().start().resume();
        final ExpandableListView items = openDrawer(controller.get());
        final TextView name = (TextView) controller.get().findViewById(R.id.text_fullname);
        waitFor(() -> name.isShown() && name.getText().length() > 0);
        assertEquals("Rina Wulandari", name.getText().toString());
        assertFalse(controller.get().findViewById(R.id.button_sign_in).isShown());
        assertTrue(visibleTexts(items).contains("Logout"));
    }

    @Test
    public void whileTheDrawerIsOpenTheActionsAreHiddenAndBackClosesIt() {
        final HomeActivity home = launch(HomeActivity.class, new Intent());
        final Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        openDrawer(home);
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_live_tv).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_live_tv);
        // While the drawer is open, even a direct click on the hidden Live TV action starts
        // nothing.
        assertNull(nextStarted(home));

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back closes the drawer without leaving Home, and the actions return once it is
        // closed.
        assertFalse(home.resideMenu.isOpened());
        assertFalse(home.isFinishing());
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_live_tv).isVisible());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the drawer closed, back finishes Home.
        assertTrue(home.isFinishing());
    }
}
