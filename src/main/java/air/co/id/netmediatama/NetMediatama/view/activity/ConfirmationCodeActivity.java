/*
 * Checks the confirmation code for the account named by the "id" extra, and keeps the "email" and
 * "token" extras to pass on. Send posts the typed code through PostService in an AsyncTask. On
 * status "1" this screen closes and CreateProfileActivity opens with the id, email and token;
 * otherwise the server's error_message is shown. The resend link asks PostService to resend a code
 * for the same id and shows the returned status. Back, from the action bar or the hardware key,
 * reopens sign-in, or sign-up at page 1, from this screen's extras.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class ConfirmationCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * id, email and token are copied from the extras in onCreate; only id reaches the server, and
     * all three are forwarded after a successful check.
     */
    private String id;
    private String email;
    private String token;
    private EditText inputConfirmationCode;
    private TextView textResend;
    private Button buttonSend;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Set content view
        setContentView(R.layout.activity_confirmation_code);
        // Set action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // An ActionBarView is installed as the custom view so that its back button can be fetched
        // through getCustomView below.
        getSupportActionBar().setCustomView(new ActionBarView(this));
        // Set input confirmation code
        inputConfirmationCode = (EditText) findViewById(R.id.input_verify_code);
        // Set text resend
        textResend = (TextView) findViewById(R.id.text_resend);
        // Set button send
        buttonSend = (Button) findViewById(R.id.button_send);
        // Set id
        id = getIntent().getExtras().getString("id");
        // Set email
        email = getIntent().getExtras().getString("email");
        // Set token
        token = getIntent().getExtras().getString("token");
        // Add event on click
        ((ActionBarView) getSupportActionBar().getCustomView()).getButtonBack().setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        textResend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish() runs first so that back does not return here. With only sign-in's username
            // and password extras the user goes back to sign-in; with sign-up's phone input as
            // well, back to sign-up.
            case R.id.button_back:
                Bundle backExtras = getIntent().getExtras();
                finish();
                // Example: input_username and input_password alone reopen sign-in; those plus
                // input_country_code and input_phone reopen sign-up; any other mix only closes
                // this screen.
                if (backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && !backExtras.containsKey("input_phone")) {
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("input_username", backExtras.getString("input_username"));
                    intent.putExtra("input_password", backExtras.getString("input_password"));
                    startActivity(intent);
                } else {
                    if ((backExtras != null) && backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && backExtras.containsKey("input_country_code") && backExtras.containsKey("input_phone")) {
                        Intent intent = new Intent(this, SignUpActivity.class);
                        // Page 1 makes sign-up's button reopen this screen, whereas
                        // ChangePhoneActivity gives page 2.
                        intent.putExtra("page", 1);
                        // getString returns null for an absent key, so a missing id, email or
                        // token is passed on as a null extra.
                        intent.putExtra("id", backExtras.getString("id"));
                        intent.putExtra("email", backExtras.getString("email"));
                        intent.putExtra("token", backExtras.getString("token"));
                        intent.putExtra("input_username", backExtras.getString("input_username"));
                        intent.putExtra("input_password", backExtras.getString("input_password"));
                        intent.putExtra("input_country_code", backExtras.getString("input_country_code"));
                        intent.putExtra("input_phone", backExtras.getString("input_phone"));
                        startActivity(intent);
                    }
                }
                // Replaces the default animation for this finish and the activity started above,
                // if any.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.text_resend:
                // Resend does not depend on the input field; each tap starts a new task with its
                // own progress dialog.
                new ResendConfirmationCodeRequestTask().execute();
                break;
            case R.id.button_send:
                // Only an empty field is rejected; any other text is sent to the server for
                // checking.
                if (!inputConfirmationCode.getText().toString().equals("")) {
                    new VerifyConfirmationCodeRequestTask().execute();
                } else {
                    Toast.makeText(this, R.string.text_input_uncorrect, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes the hardware back key exactly as the back button case of onClick does, again with
     * page 1; other keys do nothing here, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle backExtras = getIntent().getExtras();
            finish();
            if (backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && !backExtras.containsKey("input_phone")) {
                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra("input_username", backExtras.getString("input_username"));
                intent.putExtra("input_password", backExtras.getString("input_password"));
                startActivity(intent);
            } else {
                if ((backExtras != null) && backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && backExtras.containsKey("input_country_code") && backExtras.containsKey("input_phone")) {
                    Intent intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("page", 1);
                    intent.putExtra("id", backExtras.getString("id"));
                    intent.putExtra("email", backExtras.getString("email"));
                    intent.putExtra("token", backExtras.getString("token"));
                    intent.putExtra("input_username", backExtras.getString("input_username"));
                    intent.putExtra("input_password", backExtras.getString("input_password"));
                    intent.putExtra("input_country_code", backExtras.getString("input_country_code"));
                    intent.putExtra("input_phone", backExtras.getString("input_phone"));
                    startActivity(intent);
                }
            }
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        return false;
    }

    /**
     * Requests a new code off the main thread; the progress dialog covers the screen from
     * onPreExecute until onPostExecute.
     */
    private class ResendConfirmationCodeRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Init dialog
            dialog = new BaseProgressDialog(ConfirmationCodeActivity.this);
            // Show dialog
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg) {
            HashMap<String, String> result = null;

            try {
                // Only the account id is sent; an exception is caught and leaves result null.
                result = new PostService().resendConfirmationCode(id);
            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // Dismiss dialog
            dialog.dismiss();

            if (result != null) {
                // The toast text is the response's "status" value itself.
                Toast.makeText(ConfirmationCodeActivity.this, result.get("status"), Toast.LENGTH_SHORT).show();
            } else {
                // A null result, meaning the request threw, shows the generic network error.
                Toast.makeText(ConfirmationCodeActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the typed code for checking off the main thread, behind a progress dialog like the
     * resend task.
     */
    private class VerifyConfirmationCodeRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Init dialog
            dialog = new BaseProgressDialog(ConfirmationCodeActivity.this);
            // Show dialog
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg) {
            HashMap<String, String> result = null;

            try {
                // The code text is read at the moment the request runs, and the id comes from the
                // launching intent.
                result = new PostService().verifyConfirmationCode(id, inputConfirmationCode.getText().toString());
            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // Dismiss dialog
            dialog.dismiss();

            if (result != null) {
                // This screen finishes before CreateProfileActivity starts, so back from profile
                // creation does not return here; the response must contain a "status" key.
                if (result.get("status").equals("1")) {
                    finish();
                    Intent intent = new Intent(ConfirmationCodeActivity.this, CreateProfileActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("email", email);
                    intent.putExtra("token", token);
                    startActivity(intent);
                } else {
                    // Any status other than "1" shows the server's error_message and keeps the
                    // screen open so the code can be retyped.
                    Toast.makeText(ConfirmationCodeActivity.this, result.get("error_message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result, meaning the request threw, shows the generic network error.
                Toast.makeText(ConfirmationCodeActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
