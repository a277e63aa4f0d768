/*
 * Covers sign-up, the confirmation code and the back paths between the account screens, against
 * the local API server. Shared helpers build unique e-mails, type into and read fields, and run a
 * whole sign-up that returns the intent it starts; the package-level ones can also be called by
 * other test classes. Screens are launched one at a time with the intent the previous screen
 * started. pressBack and barBack leave a screen by the back key or the action bar button and
 * return what that starts. ApiServer.confirmationCode reads the code the server holds for an
 * e-mail.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.view.activity.ChangePhoneActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ConfirmationCodeActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.CreateProfileActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignUpActivity;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** Sign up, confirmation code, and the way back from the account screens. */
public class SignUpTest extends AppTest {

    static String freshEmail() {
        // nanoTime keeps each address new, so the server never answers that it is already
        // registered.
        return "user" + System.nanoTime() + "@example.com";
    }

    static void type(final Activity screen, final int id, final String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(final Activity screen, final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The sign-up screen as the sign-in screen's link opens it. */
    private static SignUpActivity openSignUp() {
        final SignInActivity signIn = launch(SignInActivity.class, new Intent());
        signIn.findViewById(R.id.text_sign_up).performClick();
        // Sign-up is reached through the link on a fresh sign-in screen, so it gets exactly the
        // extras that link gives.
        return launch(SignUpActivity.class, nextStarted(signIn));
    }

    private static void fill(final SignUpActivity screen, final String email, final String password,
            final String repeat, final String phone) {
        type(screen, R.id.input_email, email);
        type(screen, R.id.input_password, password);
        type(screen, R.id.input_repeat_password, repeat);
        type(screen, R.id.input_phone, phone);
    }

    /** Signs up a new account with a phone and returns the screen that sign-up opens next. */
    static Intent signUp(final String email) {
        final SignUpActivity screen = openSignUp();
        // Phone 8129990000 goes with the default +62 code, and the same password typed twice
        // passes the screen's own checks.
        fill(screen, email, "rahasia9", "rahasia9", "8129990000");
        screen.findViewById(R.id.button_sign_up).performClick();
        // The next screen starts only after the server answers, so the wait polls for a started
        // activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return nextStarted(screen);
    }

    @Test
    public void signUpWithAPickedCountryCodeMakesAnAccountAndOpensConfirmationCode() {
        final SignUpActivity screen = openSignUp();
        // +62 is the default, and item 1 of the picker dialog gives +61. The looper idles let the
        // dialog show and let its click apply.
        assertEquals("+62", text(screen, R.id.button_country_code));
        screen.findViewById(R.id.button_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+61", text(screen, R.id.button_country_code));

        final String email = freshEmail();
        fill(screen, email, "rahasia9", "rahasia9", "412345678");
        screen.findViewById(R.id.button_sign_up).performClick();
        waitFor(screen::isFinishing);
        final Intent next = nextStarted(screen);
        assertEquals(ConfirmationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("email"));
        // The stored phone joins the picked code and the typed number: +61 and 412345678 make
        // +61412345678.
        assertTrue(ProfileTest.profile(next.getStringExtra("id")).contains("\"phone\":\"+61412345678\""));
        // The server now holds a code for the new e-mail, which the confirmation tests type in.
        assertNotNull(ApiServer.confirmationCode(email));
    }

    @Test
    public void signUpRefusesIncompleteInputAndShowsTheServersMessage() {
        final SignUpActivity screen = openSignUp();
        final String refused = screen.getString(R.string.text_input_uncorrect);
        fill(screen, freshEmail(), "rahasia9", "rahasia8", "8129990000");
        screen.findViewById(R.id.button_sign_up).performClick();
        // Mismatched passwords are refused by a toast asserted right after the click with no wait,
        // so the refusal comes before any server answer could.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Clearing the latest toast makes the next assertion see the toast from the empty-phone
        // case, not the one above.
        ShadowToast.reset();
        fill(screen, freshEmail(), "rahasia9", "rahasia9", "");
        screen.findViewById(R.id.button_sign_up).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // A registered e-mail passes the screen's checks, but the server refuses it. Its message
        // shows as a toast and the screen stays open.
        fill(screen, "rina@example.com", "rahasia9", "rahasia9", "8129990000");
        screen.findViewById(R.id.button_sign_up).performClick();
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resendGivesANewCodeAndTheRightCodeOpensCreateProfile() {
        final String email = freshEmail();
        final Intent opened = signUp(email);
        final ConfirmationCodeActivity screen = launch(ConfirmationCodeActivity.class, opened);
        final String first = ApiServer.confirmationCode(email);
        screen.findViewById(R.id.text_resend).performClick();
        // Resend counts as done once the server's code differs from the first code and a toast has
        // been shown.
        waitFor(() -> !first.equals(ApiServer.confirmationCode(email)) && ShadowToast.getTextOfLatestToast() != null);

        // Typing the current code opens CreateProfile with the same id, e-mail and token the
        // confirmation screen was opened with.
        type(screen, R.id.input_verify_code, ApiServer.confirmationCode(email));
        screen.findViewById(R.id.button_send).performClick();
        waitFor(screen::isFinishing);
        final Intent next = nextStarted(screen);
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(opened.getStringExtra("id"), next.getStringExtra("id"));
        assertEquals(email, next.getStringExtra("email"));
        assertEquals(opened.getStringExtra("token"), next.getStringExtra("token"));
    }

    @Test
    public void anEmptyOrWrongCodeKeepsTheScreen() {
        final ConfirmationCodeActivity screen = launch(ConfirmationCodeActivity.class, signUp(freshEmail()));
        // An empty code is refused at once. A wrong code gets the server's message, the screen
        // stays, and nothing is started.
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(screen.getString(R.string.text_input_uncorrect), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.input_verify_code, "wrong");
        screen.findViewById(R.id.button_send).performClick();
        waitFor(() -> "The confirmation code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(nextStarted(screen));
    }

    private static Intent pressBack(final Activity screen) {
        // Only a key-down event is sent, and the screen must finish on it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        return nextStarted(screen);
    }

    @Test
    public void backReturnsToTheScreenBeforeWithWhatWasTyped() {
        final String email = freshEmail();
        final Intent opened = signUp(email);
        // Back from confirmation goes to sign-up, and back from sign-up goes to sign-in with the
        // e-mail and password typed at the start.
        final Intent toSignUp = pressBack(launch(ConfirmationCodeActivity.class, opened));
        assertEquals(SignUpActivity.class.getName(), toSignUp.getComponent().getClassName());
        final Intent toSignIn = pressBack(launch(SignUpActivity.class, toSignUp));
        final SignInActivity signIn = launch(SignInActivity.class, toSignIn);
        assertEquals(email, text(signIn, R.id.input_email));
        assertEquals("rahasia9", text(signIn, R.id.input_password));

        final Intent profile = new Intent().putExtra("id", opened.getStringExtra("id"))
                .putExtra("email", email).putExtra("token", opened.getStringExtra("token"));
        // Back from CreateProfile reopens confirmation with the same id, e-mail and token.
        final Intent toConfirm = pressBack(launch(CreateProfileActivity.class, profile));
        assertEquals(ConfirmationCodeActivity.class.getName(), toConfirm.getComponent().getClassName());
        assertEquals(opened.getStringExtra("id"), toConfirm.getStringExtra("id"));
        assertEquals(email, toConfirm.getStringExtra("email"));
        assertEquals(opened.getStringExtra("token"), toConfirm.getStringExtra("token"));
    }

    /** Opens the screen with the extras its opener gives, taps the action bar's back button, returns what opens. */
    private static Intent barBack(final Class<? extends AppCompatActivity> screen, final Intent extras) {
        final AppCompatActivity activity = launch(screen, extras);
        ((ActionBarView) activity.getSupportActionBar().getCustomView()).getButtonBack().performClick();
        assertTrue(activity.isFinishing());
        return nextStarted(activity);
    }

    @Test
    public void theActionBarsBackButtonLeavesEachScreen() {
        // input_username and input_password carry what was typed on sign-in, and the back button
        // hands them back to sign-in.
        final Intent typed = new Intent().putExtra("id", "3").putExtra("name", "sari@example.com").putExtra("token", "t")
                .putExtra("input_username", "sari@example.com").putExtra("input_password", "rahasia3");
        for (final Class<? extends AppCompatActivity> screen : java.util.List.of(SignUpActivity.class, ChangePhoneActivity.class)) {
            final Intent back = barBack(screen, new Intent(typed));
            assertEquals(SignInActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("sari@example.com", back.getStringExtra("input_username"));
        }
        // With only id, e-mail and token, CreateProfile's back still starts a screen with id 3,
        // while confirmation starts nothing.
        final Intent account = new Intent().putExtra("id", "3").putExtra("email", "sari@example.com").putExtra("token", "t");
        assertEquals("3", barBack(CreateProfileActivity.class, new Intent(account)).getStringExtra("id"));
        assertNull(barBack(ConfirmationCodeActivity.class, new Intent(account)));
        // Sign-up opened without extras still goes back to sign-in.
        assertEquals(SignInActivity.class.getName(), barBack(SignUpActivity.class, new Intent()).getComponent().getClassName());
    }

    @Test
    public void backFromAStepAfterSignUpReopensSignUpWhichGoesOnToThatStep() {
        final Intent typed = new Intent().putExtra("id", "3").putExtra("email", "sari@example.com").putExtra("token", "t")
                .putExtra("input_username", "sari@example.com").putExtra("input_password", "rahasia3")
                .putExtra("input_country_code", "+61").putExtra("input_phone", "412345678");
        for (final Class<? extends AppCompatActivity> step : java.util.List.of(ConfirmationCodeActivity.class, ChangePhoneActivity.class)) {
            // Each step is left both by the action bar button and by the back key. Either way
            // sign-up reopens with the typed phone, and its button starts that step again with id
            // 3; this is asserted without a wait, so no server answer is awaited.
            for (final Intent back : java.util.List.of(barBack(step, new Intent(typed)), pressBack(launch(step, new Intent(typed))))) {
                final SignUpActivity signUp = launch(SignUpActivity.class, back);
                assertEquals("412345678", text(signUp, R.id.input_phone));
                signUp.findViewById(R.id.button_sign_up).performClick();
                final Intent next = nextStarted(signUp);
                assertEquals(step.getName(), next.getComponent().getClassName());
                assertEquals("3", next.getStringExtra("id"));
            }
        }
    }

    @Test
    public void theCountryCodePickerOutlivesARotation() {
        for (final Class<? extends Activity> screen : java.util.List.of(SignUpActivity.class, ChangePhoneActivity.class)) {
            final ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", "3")).setup();
            shown.get().findViewById(R.id.button_country_code).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the activity while the picker is open, and item 1 must still set
            // +61 on the new instance.
            shown.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("+61", text(shown.get(), R.id.button_country_code));
        }
    }
}
