/*
 * Exercises the profile screens against ApiServer through PostService and the activities' own
 * network calls. Each test signs up and confirms a new account, drives a screen by clicks and
 * typing, then fetches the stored account over HTTP with profile() to see what the server kept.
 * Screen changes are followed through nextStarted and launched by hand, and the main looper is
 * idled before dialogs are answered so they exist when read. Photo picking answers the camera or
 * gallery request itself and registers a "media" content provider, so the screen can resolve the
 * returned Uri to a real image file.
 */
package air.co.id.netmediatama.NetMediatama;

import static air.co.id.netmediatama.NetMediatama.SignUpTest.text;
import static air.co.id.netmediatama.NetMediatama.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.ChangePhoneActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.CreateProfileActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.UpdateProfileActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** Change phone, create profile and update profile. */
public class ProfileTest extends AppTest {

    /** The account as the web API returns it to updateprofile/items. */
    static String profile(final String id) {
        // Reads the raw JSON text with a plain URL request, bypassing the app's parsing; callers
        // search it for exact "key":"value" substrings.
        try (InputStream in = new URL(JsonService.URL_PROFILE + "?userid=" + id).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Any I/O or HTTP failure becomes an unchecked AssertionError, so callers, including
            // the waitFor lambdas, need not declare exceptions.
            throw new AssertionError(e);
        }
    }

    /** A new account, signed up with a phone and confirmed: id, email, token. */
    private static String[] account() throws Exception {
        final String email = SignUpTest.freshEmail();
        // Signing up and confirming through PostService skips the sign-up screens; the
        // confirmation code for this email is read back from ApiServer.
        final HashMap<String, String> made = new PostService().signUp(email, "rahasia9", "+628129990000");
        new PostService().verifyConfirmationCode(made.get("id"), ApiServer.confirmationCode(email));
        // Callers read [0] as id, [1] as email and [2] as token, the same order
        // SessionHelper.login takes them in openUpdateProfile.
        return new String[] {made.get("id"), email, made.get("token")};
    }

    private static String birthday(final Activity screen) {
        // Joins the three date buttons with spaces; a date of 7 March 1995 gives "7 March 1995",
        // the form the tests compare against.
        return text(screen, R.id.button_day) + " " + text(screen, R.id.button_month) + " " + text(screen, R.id.button_year);
    }

    private static UpdateProfileActivity openUpdateProfile(final String[] account) {
        // The session is stored before launch because the intent carries no extras for the screen
        // to load an account from.
        new SessionHelper(RuntimeEnvironment.getApplication()).login(account[0], account[1], account[2]);
        return launch(UpdateProfileActivity.class, new Intent());
    }

    /**
     * Taps the photo and takes one with the camera (0) or picks one from the gallery (1), answering as those apps
     * would; waits until it is uploaded for the account and shown.
     */
    private static void pickPhoto(final Activity screen, final int which, final String id) throws Exception {
        // The camera branch writes to temp.jpg in external storage and the gallery branch to a new
        // temp file; both hold PNG data.
        final File picture = which == 0 ? new File(Environment.getExternalStorageDirectory(), "temp.jpg")
                : File.createTempFile("photo", ".png");
        // Creates the parent directories if they are absent, so the FileOutputStream below can
        // open the file.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 bitmap gives the final wait a height to look for: the ImageView reaches
            // height 30 only once this picture is displayed.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Any query on the "media" authority returns one row holding the file's path in its first
        // column, whatever columns were asked for, so the screen resolves the picked Uri to this
        // file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                final MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {picture.getAbsolutePath()});
                return cursor;
            }
            public String getType(Uri uri) { return "image/png"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        screen.findViewById(R.id.image_profile).performClick();
        // Idling runs the click's posted work, so the chooser dialog exists before
        // getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The picker intent the screen started; its action shows which source the chosen item
        // opened.
        final Intent asked = nextStarted(screen);
        assertEquals(which == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        // Both sources get the same result, a MediaStore image Uri that the provider above answers
        // for.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        final ImageView photo = (ImageView) screen.findViewById(R.id.image_profile);
        // Waits until the server holds an image path under /images/user/ for the account and the
        // view shows the 30-pixel-high bitmap, so the upload and the display are both complete.
        waitFor(() -> profile(id).contains("/images/user/") && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 30);
    }

    @Test
    public void changePhoneSendsTheNumberWithThePickedCountryCode() throws Exception {
        final String[] account = account();
        final UpdateProfileActivity update = openUpdateProfile(account);
        update.findViewById(R.id.input_phone).performClick();
        // The click only starts an intent; launching ChangePhoneActivity from that intent hands it
        // the extras the update screen set.
        final ChangePhoneActivity screen = launch(ChangePhoneActivity.class, nextStarted(update));
        screen.findViewById(R.id.button_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Chooses item 1 of the country list; the final check expects its code, +61, to be
        // prefixed to the typed 412345678.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.input_phone, "412345678");
        screen.findViewById(R.id.button_done).performClick();
        // The save is asynchronous, so the test waits for the screen to finish before reading the
        // toast and the server.
        waitFor(screen::isFinishing);
        assertEquals("Your phone number has been changed", ShadowToast.getTextOfLatestToast());
        assertTrue(profile(account[0]).contains("\"phone\":\"+61412345678\""));
    }

    @Test
    public void createProfileFillsTheFormUploadsAPhotoSignsInAndOpensHome() throws Exception {
        final String[] account = account();
        // CreateProfileActivity takes the account as extras, not from a stored session.
        final CreateProfileActivity screen = launch(CreateProfileActivity.class, new Intent()
                .putExtra("id", account[0]).putExtra("email", account[1]).putExtra("token", account[2]));
        final AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.input_city);
        // City suggestions load over the network, so the adapter is polled until it is set.
        waitFor(() -> city.getAdapter() != null);
        assertEquals("Bandung", city.getAdapter().getItem(1));
        type(screen, R.id.input_city, "Bandung");
        type(screen, R.id.input_fullname, "Dewi Lestari");
        screen.findViewById(R.id.radio_female).performClick();

        screen.findViewById(R.id.button_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 2 is March; the buttons then read "7 March
        // 1995" and the server stores 1995-03-07.
        date.updateDate(1995, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 March 1995", birthday(screen));

        pickPhoto(screen, 1, account[0]);

        screen.findViewById(R.id.button_done).performClick();
        waitFor(screen::isFinishing);
        // When it finishes, the screen starts HomeActivity and stores a login session for this
        // account.
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        final SessionHelper session = new SessionHelper(screen);
        assertTrue(session.isLogin());
        assertEquals(account[0], session.getId());
        final String saved = profile(account[0]);
        for (final String field : new String[] {"\"name\":\"Dewi Lestari\"", "\"address\":\"Bandung\"",
                "\"birthday\":\"1995-03-07\"", "\"gender\":\"1\""}) {
            assertTrue(saved, saved.contains(field));
        }
    }

    @Test
    public void updateProfileFillsFromTheServerOpensChangePhoneUploadsAndSaves() throws Exception {
        final String[] account = account();
        // A day-month-year birthday of "17-3-1995" is expected back as "17 March 1995" on screen
        // and 1995-03-17 on the server.
        new PostService().createProfile(account[0], "Dewi Lestari", "Bandung", "17-3-1995", "1");
        final UpdateProfileActivity screen = openUpdateProfile(account);
        // The loader disappears only after the profile fetch has filled the form.
        waitFor(() -> screen.findViewById(R.id.view_loader).getVisibility() == View.GONE);
        assertEquals("Dewi Lestari", text(screen, R.id.input_fullname));
        assertEquals(account[1], text(screen, R.id.input_email));
        assertEquals("+628129990000", text(screen, R.id.input_phone));
        assertEquals("Bandung", text(screen, R.id.input_city));
        assertEquals("17 March 1995", birthday(screen));
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_female)).isChecked());

        screen.findViewById(R.id.input_phone).performClick();
        final Intent phone = nextStarted(screen);
        assertEquals(ChangePhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(account[0], phone.getStringExtra("id"));

        pickPhoto(screen, 0, account[0]);

        type(screen, R.id.input_fullname, "Dewi Kartika");
        screen.findViewById(R.id.button_done).performClick();
        waitFor(screen::isFinishing);
        final String saved = profile(account[0]);
        // The unchanged birthday shows that saving resends the loaded date along with the new
        // name.
        assertTrue(saved, saved.contains("\"name\":\"Dewi Kartika\"") && saved.contains("\"birthday\":\"1995-03-17\""));
    }

    @Test
    public void aFailedProfileLoadShowsReloadAndATapLoadsAgain() throws Exception {
        final String[] account = account();
        // Only the first load fails, so the reload tap's request succeeds and fills the form.
        ApiServer.fail("updateprofile/items", 1);
        final UpdateProfileActivity screen = openUpdateProfile(account);
        final View reload = screen.findViewById(R.id.layout_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        reload.performClick();
        waitFor(() -> screen.findViewById(R.id.view_loader).getVisibility() == View.GONE);
        assertEquals(account[1], text(screen, R.id.input_email));
    }

    @Test
    public void anEmptyPhoneIsRefusedAndAFailedSaveKeepsTheProfileForm() throws Exception {
        final String[] account = account();
        final ChangePhoneActivity phone = launch(ChangePhoneActivity.class, new Intent().putExtra("id", account[0]));
        // With the phone field empty the screen refuses locally: it shows a toast and stays open.
        phone.findViewById(R.id.button_done).performClick();
        assertEquals(phone.getString(R.string.text_input_uncorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());

        final CreateProfileActivity screen = launch(CreateProfileActivity.class, new Intent()
                .putExtra("id", account[0]).putExtra("email", account[1]).putExtra("token", account[2]));
        // The failure is set after the screen opens, so the request that fails is the one the Done
        // tap sends.
        ApiServer.fail("updateprofile/items", 1);
        screen.findViewById(R.id.button_done).performClick();
        waitFor(() -> screen.getString(R.string.text_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed save stores no session.
        assertFalse(new SessionHelper(screen).isLogin());
    }
}
