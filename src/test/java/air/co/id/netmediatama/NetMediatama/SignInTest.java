/*
 * Tests sign-in by e-mail, Facebook and Twitter, and the forgotten password flow, against the
 * local API server. Each screen is launched on its own with the intent the previous screen
 * started, as nextStarted returns it, so a flow is followed one activity at a time. Outcomes are
 * read from toasts, field hint colors, whether an activity is finishing, and the session that
 * SessionHelper reads. ApiServer.fail prepares the failing requests. Accounts come from the
 * server's data or are created directly through PostService.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.ChangePhoneActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ConfirmationCodeActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ConnectTwitterActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ForgotPasswordActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** Sign in by e-mail, Facebook and Twitter, and the forgotten password, against the API stand-in. */
public class SignInTest extends AppTest {

    /**
     * Types both fields and taps sign in, then returns at once, so callers wait for the outcome
     * themselves.
     */
    private static SignInActivity signIn(final String email, final String password) {
        final SignInActivity activity = launch(SignInActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        return activity;
    }

    private static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailSignInFromTheDrawerLinksTheDeviceAndShowsTheAccount() {
        // Home is built through a controller so it can be paused and stopped while sign-in runs,
        // then restarted afterwards, as when a user leaves and comes back.
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        waitFor(() -> new SessionHelper(home).getStatusGCM());
        // The decor view of Home holds the drawer, so the sign-in button, name and e-mail are all
        // looked up inside it.
        final View drawer = home.getWindow().getDecorView();
        drawer.findViewById(R.id.button_sign_in).performClick();
        final Intent opened = nextStarted(home);
        assertEquals(SignInActivity.class.getName(), opened.getComponent().getClassName());
        controller.pause().stop();

        final SignInActivity activity = launch(SignInActivity.class, opened);
        ((EditText) activity.findViewById(R.id.input_email)).setText("rina@example.com");
        ((EditText) activity.findViewById(R.id.input_password)).setText("rahasia1");
        activity.findViewById(R.id.button_sign_in).performClick();
        // A successful sign-in finishes the screen. Session id 1 shows which account was stored.
        waitFor(activity::isFinishing);
        assertEquals("1", new SessionHelper(home).getId());

        // Restarting and resuming Home must fill the drawer with the account's name and e-mail and
        // hide the sign-in button. The name is awaited because it is set after the resume.
        controller.restart().start().resume();
        final TextView name = (TextView) drawer.findViewById(R.id.text_fullname);
        waitFor(() -> name.getText().toString().equals("Rina Wulandari"));
        assertEquals("rina@example.com", ((TextView) drawer.findViewById(R.id.text_email)).getText().toString());
        assertEquals(View.GONE, drawer.findViewById(R.id.button_sign_in).getVisibility());
    }

    @Test
    public void emptyFieldsAreRefusedAndWrongInputShowsTheServerTextOnTheField() {
        final SignInActivity activity = signIn("", "rahasia1");
        // With an empty e-mail, the refusal toast is asserted right after the click with no wait,
        // so it comes before any server answer could.
        assertEquals(activity.getString(R.string.text_input_uncorrect), ShadowToast.getTextOfLatestToast());

        final EditText email = (EditText) activity.findViewById(R.id.input_email);
        final EditText password = (EditText) activity.findViewById(R.id.input_password);
        email.setText("nobody@example.com");
        activity.findViewById(R.id.button_sign_in).performClick();
        // For an unknown e-mail, the server's message shows as a toast, the e-mail hint turns red
        // and the field is emptied.
        waitForToast("No account is registered with this email");
        assertEquals(Color.RED, email.getCurrentHintTextColor());
        assertEquals("", email.getText().toString());

        email.setText("rina@example.com");
        password.setText("salah");
        activity.findViewById(R.id.button_sign_in).performClick();
        // A wrong password moves the red hint to the password field and turns the e-mail hint back
        // to white. The typed e-mail is kept and the field background stays dark, under 0.2
        // luminance. The screen stays open and no session is stored.
        waitForToast("The password you entered is wrong");
        assertEquals(Color.RED, password.getCurrentHintTextColor());
        assertEquals(Color.WHITE, email.getCurrentHintTextColor());
        assertTrue(Color.luminance(((GradientDrawable) email.getBackground()).getColor().getDefaultColor()) < 0.2f);
        assertEquals("rina@example.com", email.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(new SessionHelper(activity).isLogin());
    }

    @Test
    public void inactiveAccountsGoToConfirmationCodeOrChangePhone() {
        // Accounts 2 and 3 are inactive. The one with a phone goes to the confirmation code screen
        // and the one without goes to the change-phone screen, each with its id as an extra and no
        // session.
        final SignInActivity withPhone = signIn("budi@example.com", "rahasia2");
        waitFor(withPhone::isFinishing);
        final Intent confirmation = nextStarted(withPhone);
        assertEquals(ConfirmationCodeActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("2", confirmation.getStringExtra("id"));

        final SignInActivity withoutPhone = signIn("sari@example.com", "rahasia3");
        waitFor(withoutPhone::isFinishing);
        final Intent changePhone = nextStarted(withoutPhone);
        assertEquals(ChangePhoneActivity.class.getName(), changePhone.getComponent().getClassName());
        assertEquals("3", changePhone.getStringExtra("id"));
        assertFalse(new SessionHelper(withoutPhone).isLogin());
    }

    @Test
    public void facebookSignsInToTheSameAccountEachTime() {
        final SignInActivity activity = launch(SignInActivity.class, new Intent());
        activity.findViewById(R.id.button_facebook).performClick();
        waitFor(activity::isFinishing);
        // A second Facebook sign-in must reach the same account id, so repeating it does not
        // create another account.
        assertTrue(new SessionHelper(activity).isLogin());
        final String id = new SessionHelper(activity).getId();

        final SignInActivity again = launch(SignInActivity.class, new Intent());
        again.findViewById(R.id.button_facebook).performClick();
        waitFor(again::isFinishing);
        assertEquals(id, new SessionHelper(again).getId());
    }

    @Test
    public void twitterAuthorizesInTheBrowserAndSignsIn() throws Exception {
        final SignInActivity activity = launch(SignInActivity.class, new Intent());
        activity.findViewById(R.id.button_twitter).performClick();
        final Intent connect = nextStarted(activity);
        final ActivityController<ConnectTwitterActivity> controller =
                Robolectric.buildActivity(ConnectTwitterActivity.class, connect).setup();
        final Activity twitter = controller.get();
        // The Twitter screen first makes a request-token call and then starts a browser view
        // intent; the wait covers that request.
        waitFor(() -> shadowOf(twitter).peekNextStartedActivity() != null);
        final Intent browser = nextStarted(twitter);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The test acts as the browser. It opens the authorization URL without following redirects
        // and expects a 302 whose Location header is the callback.
        final HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The callback arrives as a new intent on the running Twitter screen, which stores the
        // session and finishes.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        waitFor(twitter::isFinishing);
        assertTrue(new SessionHelper(twitter).isLogin());
        // The Twitter screen's result code is handed back to the sign-in screen, which must then
        // finish as well.
        shadowOf(activity).receiveResult(connect, shadowOf(twitter).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSocialRequestsShowANetworkError() {
        final String networkError = RuntimeEnvironment.getApplication().getString(R.string.text_network_error);
        // One failure on Facebook authorization keeps sign-in open and shows the network error
        // toast.
        ApiServer.fail("authorize_facebook", 1);
        final SignInActivity activity = launch(SignInActivity.class, new Intent());
        activity.findViewById(R.id.button_facebook).performClick();
        waitForToast(networkError);
        assertFalse(activity.isFinishing());

        // A failed request-token call finishes the Twitter screen with the same toast and no
        // session.
        ApiServer.fail("/oauth/request_token", 1);
        final Activity twitter = launch(ConnectTwitterActivity.class, new Intent());
        waitFor(twitter::isFinishing);
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionHelper(twitter).isLogin());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndBackKeepsWhatWasTyped() throws Exception {
        // nanoTime gives a new address on each run, so the account PostService.signUp creates here
        // does not exist yet. Its phone is empty.
        final String email = "lupa" + System.nanoTime() + "@example.com";
        new PostService().signUp(email, "lama123", "");
        final SignInActivity activity = launch(SignInActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText("lama123");
        activity.findViewById(R.id.text_forgot_password).performClick();
        // The link finishes sign-in and carries the typed e-mail over, and the reset screen shows
        // it in its field.
        assertTrue(activity.isFinishing());

        final ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, nextStarted(activity));
        assertEquals(email, ((EditText) forgot.findViewById(R.id.input_email)).getText().toString());
        forgot.findViewById(R.id.button_reset).performClick();
        waitForToast("A new password has been sent to " + email);

        ((ActionBarView) forgot.getSupportActionBar().getCustomView()).getButtonBack().performClick();
        assertTrue(forgot.isFinishing());
        // The reset screen's back button reopens sign-in with both the e-mail and the password
        // typed before.
        final SignInActivity back = launch(SignInActivity.class, nextStarted(forgot));
        assertEquals(email, ((EditText) back.findViewById(R.id.input_email)).getText().toString());
        assertEquals("lama123", ((EditText) back.findViewById(R.id.input_password)).getText().toString());
    }
}
