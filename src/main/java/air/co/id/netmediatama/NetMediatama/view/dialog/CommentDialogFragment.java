/*
 * Shows an alert dialog with a text field for commenting on a content item, with parentId passed
 * along as the reply target. The positive button posts the comment in a background task when the
 * session is logged in, and otherwise opens sign-in. The task sends the session user id, content
 * id, typed text and parent id through PostService. On success it refreshes the comment count on
 * the hosting detail activity and toasts the returned status.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentPictureDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class CommentDialogFragment extends DialogFragment {
    private Activity activity;
    private ContentVideoDetailActivity videoActivity;
    private ContentPictureDetailActivity pictureActivity;
    private String contentId;
    private String parentId;
    private EditText inputComment;
    private SessionHelper session;

    @SuppressWarnings("deprecation")
	public CommentDialogFragment(Activity activity, String contentId, String parentId) {
        this.activity = activity;
        // If the cast to the video activity succeeds, pictureActivity stays null. Otherwise the
        // ClassCastException leads to the picture cast, and an activity of any other type makes
        // that cast throw out of the constructor.
        try{
            videoActivity = (ContentVideoDetailActivity) this.activity;
        }catch (Exception e){
            pictureActivity = (ContentPictureDetailActivity) this.activity;
        }
        this.contentId = contentId;
        this.parentId = parentId;
        // One session serves both the login check on click and the user id sent with the comment.
        session = new SessionHelper(this.activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is kept so the background task can read the typed text when it runs.
        inputComment = new EditText(getActivity());
        inputComment.setHint(R.string.hint_input_comment);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_dialog_comment)
                .setView(inputComment)
                .setPositiveButton(R.string.button_comment, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Login is checked at click time, so signing in after the dialog opens
                        // still counts.
                        if (session.isLogin()) {
                            new CommentRequestTask().execute();
                        } else {
                            startActivity(new Intent(getActivity(), SignInActivity.class));
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });

        return builder.create();
    }
    
    /**
     * Execute parameters are unused; all inputs come from the fragment's fields.
     */
    private class CommentRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog dialog;
        
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request and dismissed in onPostExecute on every
            // outcome.
            dialog = new BaseProgressDialog(getActivity());
            dialog.show();
        }
        
        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result = null;
            
            try {
                String userId = session.getId();
                String comment = inputComment.getText().toString();
                
                PostService service = new PostService();
                result = service.commentContent(userId, contentId, comment, parentId);
            } catch (Exception e) {
            }
            
            // Any exception from the session, text or service leaves result null, which
            // onPostExecute reports as a network error.
            return result;
        }
        
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            
            // Non-null means the call returned; the count is refreshed on whichever host reference
            // the constructor set, and the map's "status" value is toasted.
            if (result != null) {
                if(videoActivity != null){
                    videoActivity.setTotalTextComment();
                }else{
                    pictureActivity.setTotalTextComment();
                }
                Toast.makeText(activity, result.get("status"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
