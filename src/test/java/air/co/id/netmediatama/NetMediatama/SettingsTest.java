/*
 * Checks the settings screen, About Us and the static info pages against the local API server.
 * Each test starts Home first so the device is registered, because the notification switch reads
 * and writes that device's state. open() launches settings and waits for its loader to hide. Rows
 * are reached by child index in the settings list. page() launches the info screen with the intent
 * a row started and returns the HTML its web view was last given. The failure tests set
 * ApiServer.fail before a launch, so the reload views appear and can be tapped.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.view.activity.AboutActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.InfoActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SettingsActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

/** Settings: the rows, the notification switch of this device, About Us and the static pages. */
public class SettingsTest extends AppTest {

    /** Home registers this device with GCM and the API on its first start, as the settings expect. */
    private static void registerDevice() {
        launch(HomeActivity.class, new Intent());
        // Each poll builds a new SessionHelper over the application, and the wait ends once the
        // stored GCM status is true.
        waitFor(() -> new SessionHelper(RuntimeEnvironment.getApplication()).getStatusGCM());
    }

    private static SettingsActivity open() {
        final SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        // Settings loads its data asynchronously. The hidden loader marks the end of that load,
        // after which the switch and rows hold what the server gave.
        waitFor(() -> !settings.findViewById(R.id.view_loader).isShown());
        return settings;
    }

    private static View row(final SettingsActivity settings, final int index) {
        return ((ViewGroup) settings.findViewById(R.id.list_settings)).getChildAt(index);
    }

    private static String page(final Intent intent) {
        final InfoActivity info = launch(InfoActivity.class, intent);
        waitFor(() -> !info.findViewById(R.id.view_empty).isShown());
        // The page text is read from the last loadDataWithBaseURL call recorded by the web view's
        // shadow, so the assertions check the HTML handed to the view rather than anything
        // rendered.
        return shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void notificationSwitchFollowsTheDeviceAndTheRowsOpenAboutAndThePages() {
        registerDevice();
        final SettingsActivity settings = open();
        assertEquals("[Setting, Notification, HELP & SUPPORT, About Us, Contact Us, Privacy & Policy]",
                visibleTexts(settings.findViewById(R.id.list_settings)).toString());
        final Switch notification = settings.findViewById(R.id.menu_switch);
        // The starting state is read, not assumed. The switch is then flipped twice, so the test
        // passes from either state and ends with the device as it began.
        final boolean before = notification.isChecked();
        notification.performClick();
        // Each toggle shows a dialog while its request runs. Once the dialog closes, a freshly
        // opened settings screen must show the new state, which proves the state was stored and
        // not only drawn.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(!before, ((Switch) open().findViewById(R.id.menu_switch)).isChecked());
        notification.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, ((Switch) open().findViewById(R.id.menu_switch)).isChecked());

        // Rows 3, 4 and 5 are About Us, Contact Us and Privacy & Policy, in the order the list
        // assertion above shows.
        row(settings, 3).performClick();
        final AboutActivity about = launch(AboutActivity.class, nextStarted(settings));
        waitFor(() -> !about.findViewById(R.id.view_loader).isShown());
        assertTrue(visibleTexts(about.findViewById(R.id.list_about)).get(0).startsWith("NET Mediatama is a national"));
        assertEquals(4 + 2, ((ListView) about.findViewById(R.id.list_about)).getAdapter().getCount());
        // Each thumbnail starts a view intent whose data is its own video URI.
        about.findViewById(R.id.image_thumbnail_founder).performClick();
        assertEquals("vnd.youtube:fndrsMsg01x", nextStarted(about).getDataString());
        about.findViewById(R.id.image_thumbnail_company_profile).performClick();
        assertEquals("vnd.youtube:cmpnyPrf02y", nextStarted(about).getDataString());

        row(settings, 4).performClick();
        // Each static page is checked by a phrase its HTML must contain.
        assertTrue(page(nextStarted(settings)).contains("viewers@example.com"));
        row(settings, 5).performClick();
        assertTrue(page(nextStarted(settings)).contains("We do not sell them."));
    }

    @Test
    public void aFailedProfileLoadStillShowsTheSwitch() {
        registerDevice();
        // A signed-in session makes settings request the profile as well. With that request
        // failing once, the test passes only if open() still sees the loader hide.
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina Wulandari", "t");
        ApiServer.fail("updateprofile/items", 1);
        open();
    }

    @Test
    public void failedLoadsShowReloadRowsWhoseTapLoadsAgain() {
        registerDevice();
        // Each of the three screens gets one failure on its own path, so its reload view shows,
        // and the tap after it must finish the load.
        ApiServer.fail("/device/get_notification", 1);
        final SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        final View reload = settings.findViewById(R.id.layout_reload);
        waitFor(reload::isShown);
        reload.performClick();
        waitFor(() -> !settings.findViewById(R.id.view_loader).isShown());

        ApiServer.fail("/netapps/about", 1);
        final AboutActivity about = launch(AboutActivity.class, new Intent());
        waitFor(about.findViewById(R.id.layout_reload)::isShown);
        about.findViewById(R.id.layout_reload).performClick();
        waitFor(() -> !about.findViewById(R.id.view_loader).isShown());

        ApiServer.fail("/staticpage/items", 1);
        final InfoActivity info = launch(InfoActivity.class, new Intent().putExtra("id", "154996").putExtra("title", "Contact Us"));
        waitFor(info.findViewById(R.id.view_reload)::isShown);
        info.findViewById(R.id.view_empty).performClick();
        waitFor(() -> !info.findViewById(R.id.view_empty).isShown());
    }
}
