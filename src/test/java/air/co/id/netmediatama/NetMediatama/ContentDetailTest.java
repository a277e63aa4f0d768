/*
 * Drives the video and picture detail activities against the ApiServer that AppTest starts,
 * checking the texts on screen and the intents started. open launches a detail for an id and waits
 * until the load has either finished or failed, so each test starts from a settled screen.
 * popupList and tapRow act on popup menus and lists; comment fills in the comment dialog that is
 * showing. SessionHelper.login sets the signed-in state before an activity is opened,
 * ApiServer.fail stages a failed request and ApiServer.reports reads back the reports the server
 * received.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentPictureDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/**
 * Video and picture details: details from netapps/detail, the thumbnail, likes, comments (pager, list, post, reply,
 * report), share, related content and the reload row.
 */
public class ContentDetailTest extends AppTest {

    private static <T extends Activity> T open(final Class<T> type, final String id) {
        final T detail = launch(type, new Intent().putExtra("id", id).putExtra("title", "Detail"));
        // Holds either when the loader is gone or when the reload row shows, so open also returns
        // for a failed load.
        waitFor(() -> detail.findViewById(R.id.view_loader).getVisibility() == View.GONE
                || detail.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView popupList() {
        // The latest popup the app showed, read just after the tap that opened it; the share and
        // report menus both come through here.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.list_menu);
    }

    private static void tapRow(final ListView list, final int position) {
        // Builds a fresh row from the adapter, so rows not yet laid out can be tapped; the row id
        // passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void videoDetailShowsTheContentPlaysItSharesItAndOpensRelatedContent() {
        final ContentVideoDetailActivity detail = open(ContentVideoDetailActivity.class, "1008");

        assertEquals("Tasty Trails: Padang Rendang at Its Home", text(detail, R.id.text_title));
        assertEquals("2015-06-07 11:00:00", text(detail, R.id.text_publish_date));
        // Counts are matched by pattern, not by value.
        assertTrue(text(detail, R.id.text_total_view).matches("\\d+ Views"));
        assertTrue(text(detail, R.id.text_resume).contains("eight-hour rendang"));
        assertTrue(text(detail, R.id.text_total_like).matches("\\d+ Likes"));
        assertTrue(text(detail, R.id.text_total_comment).matches("\\d+ Comments"));

        detail.findViewById(R.id.image_thumbnail).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // intent started after the previous call.
        final Intent play = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("vnd.youtube:tTrail08i0j", play.getDataString());

        detail.findViewById(R.id.button_share).performClick();
        final ListView targets = popupList();
        assertEquals(4, targets.getAdapter().getCount());
        // Row 0 of the four targets shares the video's URI to the package checked below.
        tapRow(targets, 0);
        final Intent share = nextStarted(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("vnd.youtube:tTrail08i0j", share.getStringExtra(Intent.EXTRA_TEXT));

        final ListView related = detail.findViewById(R.id.list_content);
        tapRow(related, 0);
        final Intent next = nextStarted(detail);
        assertEquals(ContentVideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1009", next.getStringExtra("id"));
        // Opening the related id confirms that it loads a title of its own.
        assertEquals("Tasty Trails: Street Satay of Madura", text(open(ContentVideoDetailActivity.class,
                next.getStringExtra("id")), R.id.text_title));
    }

    @Test
    public void pictureThumbnailTurnsToLandscapeAndLikesNeedASignIn() {
        final ContentPictureDetailActivity signedOut = open(ContentPictureDetailActivity.class, "1024");
        signedOut.findViewById(R.id.image_thumbnail).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, signedOut.getRequestedOrientation());
        signedOut.findViewById(R.id.text_total_like).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());

        // The first activity was opened before this login and stays signed out; only the one
        // opened next sees the session.
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina", "token");
        final ContentPictureDetailActivity detail = open(ContentPictureDetailActivity.class, "1024");
        final int likes = Integer.parseInt(text(detail, R.id.text_total_like).replace(" Likes", ""));
        detail.findViewById(R.id.text_total_like).performClick();
        waitFor(() -> text(detail, R.id.text_total_like).equals((likes + 1) + " Likes"));
        // A second like must leave the count at likes + 1 and show the toast instead.
        detail.findViewById(R.id.text_total_like).performClick();
        waitFor(() -> "You already like this".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals((likes + 1) + " Likes", text(detail, R.id.text_total_like));
    }

    @Test
    public void commentPagerShowsOneCommentPerMemberAndSlidesRound() {
        final ContentPictureDetailActivity detail = open(ContentPictureDetailActivity.class, "1023");
        final ViewPager pager = detail.findViewById(R.id.pager_comment);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_comment).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());

        final int[] slides = new int[4];
        for (int i = 0; i < slides.length; i++) {
            // Each five-second idle moves the auto slide on by one page, wrapping from the last of
            // three pages to the first: 1, 2, 0, 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            slides[i] = pager.getCurrentItem();
        }
        assertEquals("[1, 2, 0, 1]", Arrays.toString(slides));

        // More hides the pager block and fills the full comment list.
        detail.findViewById(R.id.button_more).performClick();
        final ListView all = detail.findViewById(R.id.list_comment);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_comment).getVisibility());
        waitFor(() -> visibleTexts(all).contains("Who does the make-up for this show?"));
    }

    @Test
    public void postedCommentsAndRepliesShowAndCommentsCanBeReported() {
        new SessionHelper(RuntimeEnvironment.getApplication()).login("1", "Rina", "token");
        final ContentVideoDetailActivity detail = open(ContentVideoDetailActivity.class, "1011");
        final ListView all = detail.findViewById(R.id.list_comment);
        waitFor(() -> all.getAdapter() != null);
        final int comments = Integer.parseInt(text(detail, R.id.text_total_comment).replace(" Comments", ""));

        detail.findViewById(R.id.button_post).performClick();
        comment("The groom's face at the end!");
        waitFor(() -> text(detail, R.id.text_total_comment).equals((comments + 1) + " Comments"));
        // Both the total text and the list's adapter count must reach comments + 1.
        waitFor(() -> ((ListView) detail.findViewById(R.id.list_comment)).getAdapter().getCount() == comments + 1);

        detail.findViewById(R.id.text_join_the_conversation).performClick();
        waitFor(() -> visibleTexts(all).contains("The groom's face at the end!"));
        // The reply goes to whichever comment is in row 0.
        all.getChildAt(0).findViewById(R.id.text_reply).performClick();
        comment("Same here");
        waitFor(() -> visibleTexts(all.getChildAt(0)).contains("Same here"));
        // Binding row 0's view to position 1 checks that a recycled row drops the reply text it
        // showed.
        final View recycled = all.getAdapter().getView(1, all.getChildAt(0), all); // for a comment without replies
        assertFalse(visibleTexts(recycled).contains("Same here"));

        all.getChildAt(0).findViewById(R.id.button_report).performClick();
        tapRow(popupList(), 1);
        waitFor(() -> "Thank you, your report has been sent".equals(ShadowToast.getTextOfLatestToast()));
        final List<String[]> reports = ApiServer.reports();
        // ApiServer.reports lists reports in the order received, so the last entry is the one from
        // this tap.
        final String[] report = reports.get(reports.size() - 1);
        assertEquals("1", report[0]);
        assertEquals("2", report[2]);
    }

    /** Types a comment into the comment dialog that is showing and taps Comment. */
    private static void comment(final String text) {
        // The dialog is not looked up until it is showing, so text is never typed into a missing
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button is the dialog's Comment button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aFailedLoadShowsTheReloadRowWhoseTapLoadsAgain() {
        // The first detail load fails, so the screen lands on the reload row, and the tap on it
        // then loads successfully.
        ApiServer.fail("netapps/detail", 1);
        final ContentPictureDetailActivity detail = open(ContentPictureDetailActivity.class, "1025");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_reload).getVisibility());
        assertFalse(text(detail, R.id.text_title).length() > 0);

        detail.findViewById(R.id.layout_reload).performClick();
        waitFor(() -> detail.findViewById(R.id.view_loader).getVisibility() == View.GONE);
        assertEquals("Gallery: Newsroom Night Shift", text(detail, R.id.text_title));
    }
}
