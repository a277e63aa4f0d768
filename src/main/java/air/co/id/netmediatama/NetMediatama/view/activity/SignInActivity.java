/*
 * Runs sign-in by email and password, by Facebook, or through ConnectTwitterActivity. The email
 * route runs SignInRequestTask. An activated account then goes through LinkToGCMTask, which binds
 * the device's GCM id before the session is saved and the screen closes. The Facebook route is
 * driven by the SDK's session callback, which stores the access token and asks the Graph API for
 * the user; onCompleted then runs RequestConnectFacebookTask. A non-activated account is sent to
 * ConfirmationCodeActivity or ChangePhoneActivity, depending on have_phone. The typed email and
 * password travel between these screens as the extras input_username and input_password.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;

public class SignInActivity extends BaseActivity implements View.OnClickListener, Request.GraphUserCallback {

    /**
     * Request code for ConnectTwitterActivity, matched in onActivityResult.
     */
    private final static int REQUEST_TWITTER = 1;

    /**
     * Receives this activity's lifecycle calls and forwards them to the Facebook session; the
     * onCreate, onPause, onSaveInstanceState, onActivityResult and onDestroy overrides below exist
     * for that.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Set on the main thread when a Facebook session opens and read later by
     * RequestConnectFacebookTask in the background. It stays empty until a session opens.
     */
    protected String accessToken = "";

    private EditText inputEmail;
    private EditText inputPassword;

    private Button buttonSignIn;

    private LoginButton buttonFacebook;
    private Button buttonTwitter;

    private TextView textForgotPassword;
    private TextView textSignUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        // callback is a field initialised at its declaration, and field initialisers run before
        // onCreate, so it is non-null when passed here.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(new ActionBarView(this));

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);

        buttonSignIn = (Button) findViewById(R.id.button_sign_in);

        textForgotPassword = (TextView) findViewById(R.id.text_forgot_password);
        textSignUp = (TextView) findViewById(R.id.text_sign_up);

        buttonFacebook = (LoginButton) findViewById(R.id.button_facebook);
        buttonTwitter = (Button) findViewById(R.id.button_twitter);

        // OR-ing the underline flag into the current flags keeps the other paint flags that are
        // already set.
        textSignUp.setPaintFlags(textSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The SDK button's own icon is removed and the background replaced. SUPPRESS_SSO makes
        // login use the SDK's web dialog instead of the installed Facebook app. The button reports
        // to the same callback as uiHelper.
        buttonFacebook.setBackgroundResource(R.drawable.ic_button_facebook_connect);
        buttonFacebook.setCompoundDrawables(null, null, null, null);
        buttonFacebook.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        buttonFacebook.setReadPermissions(Arrays.asList("basic_info", "email", "user_birthday"));
        buttonFacebook.setSessionStatusCallback(callback);

        buttonSignIn.setOnClickListener(this);

        textForgotPassword.setOnClickListener(this);
        textSignUp.setOnClickListener(this);

        buttonTwitter.setOnClickListener(this);

        // Once a field has text, these watchers restore its normal icon, background and hint
        // colour after SignInRequestTask marked it as wrong. Clearing the field does not bring the
        // error style back.
        inputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!inputEmail.getText().toString().equals("")) {
                    inputEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_email, 0, 0, 0);
                    inputEmail.setBackgroundResource(R.drawable.bg_input_default);
                    inputEmail.setHintTextColor(Color.WHITE);
                }
            }
        });

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!inputPassword.getText().toString().equals("")) {
                    inputPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_password, 0, 0, 0);
                    inputPassword.setBackgroundResource(R.drawable.bg_input_default);
                    inputPassword.setHintTextColor(Color.WHITE);
                }
            }
        });

        // The fields are restored only when both keys are present. Another screen that finishes
        // back here can pass them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("input_username") && bundle.containsKey("input_password")) {
                inputEmail.setText(bundle.getString("input_username"));
                inputPassword.setText(bundle.getString("input_password"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sign_in:

                // Both fields must be non-empty before a request is sent; otherwise only a toast
                // appears.
                if (!inputEmail.getText().toString().equals("") && !inputPassword.getText().toString().equals("")) {
                    new SignInRequestTask().execute();
                } else {
                    Toast.makeText(this, R.string.text_input_uncorrect, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.text_forgot_password:

                // finish() runs first so that this screen leaves the back stack, and the typed
                // values are forwarded so that the next screen can prefill them.
                finish();

                Intent intentForgotPassword = new Intent(this, ForgotPasswordActivity.class);
                intentForgotPassword.putExtra("input_username", inputEmail.getText().toString());
                intentForgotPassword.putExtra("input_password", inputPassword.getText().toString());

                startActivity(intentForgotPassword);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;
            case R.id.text_sign_up:

                finish();

                Intent intentSignUp = new Intent(this, SignUpActivity.class);
                intentSignUp.putExtra("input_username", inputEmail.getText().toString());
                intentSignUp.putExtra("input_password", inputPassword.getText().toString());

                startActivity(intentSignUp);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;
            case R.id.button_twitter:
                // The reply is handled in onActivityResult with REQUEST_TWITTER.
                startActivityForResult(new Intent(this, ConnectTwitterActivity.class), REQUEST_TWITTER);
                break;
        }
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        // If the Graph request returns no user, nothing happens and no message is shown.
        if (graphUser != null) {
            new RequestConnectFacebookTask().execute();
        }
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Only an opened session continues; closed or failed states and the exception are ignored.
     * Each opened-state callback stores the token and starts a new Graph "me" request, whose reply
     * comes to onCompleted.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();

            Request.executeMeRequestAsync(session, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // Twitter's reply was handled there; this screen then closes as after a Facebook reply.
        if (requestCode == REQUEST_TWITTER && resultCode == RESULT_OK)
            finish();
    }

    /**
     * Posts the Facebook access token to the server. Unlike the email route, no progress dialog is
     * shown, and any exception becomes null, which gives the network-error toast.
     */
    private class RequestConnectFacebookTask extends AsyncTask<String, String, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... param) {
            HashMap<String, String> result = null;

            try {
                result = new PostService().connectFacebook(accessToken);
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            if (result == null) {
                Toast.makeText(SignInActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Any status other than "1" closes this screen and opens SignUpActivity with the typed
            // fields.
            if (result.get("status").equals("1")) {
                if (result.get("activate").equals("1")) {
                    // The session is saved straight from the reply; this route does not run
                    // LinkToGCMTask.
                    new SessionHelper(SignInActivity.this).login(result.get("id"), result.get("name"), result.get("token"));

                    finish();
                } else {
                    finish();

                    Intent intent;
                    // have_phone "1" goes to code confirmation; any other value goes to the
                    // phone-change screen. In both cases the reply's id, name and token are passed
                    // along.
                    if (result.get("have_phone").equals("1")) {
                        intent = new Intent(SignInActivity.this, ConfirmationCodeActivity.class);
                    } else {
                        intent = new Intent(SignInActivity.this, ChangePhoneActivity.class);
                    }

                    intent.putExtra("id", result.get("id"));
                    intent.putExtra("name", result.get("name"));
                    intent.putExtra("token", result.get("token"));
                    intent.putExtra("input_username", inputEmail.getText().toString());
                    intent.putExtra("input_password", inputPassword.getText().toString());

                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            } else {
                finish();

                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                intent.putExtra("input_username", inputEmail.getText().toString());
                intent.putExtra("input_password", inputPassword.getText().toString());

                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    }

    /**
     * Shows a progress dialog, posts the typed email and password, and turns any exception into
     * null so that onPostExecute shows the network-error toast.
     */
    private class SignInRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new BaseProgressDialog(SignInActivity.this);
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result = null;
            try {
                result = new PostService().signIn(inputEmail.getText().toString(), inputPassword.getText().toString());
            } catch (Exception exception) {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            uiHelper.onDestroy();

            dialog.dismiss();

            if (result != null) {
                // "success" decides the outcome; on failure the server's "status" text is shown
                // and also searched for a field name. For example, "Wrong password" contains
                // "password", so only the password is cleared and marked red while the email is
                // reset to normal. A text containing both words matches the email branch first,
                // which clears both fields. A text with neither word only gives the toast.
                if (result.get("success").equals("1")) {
                    // An activated account still goes through LinkToGCMTask before any session is
                    // saved.
                    if (result.get("activate").equals("1")) {
                        new LinkToGCMTask(result).execute();
                    } else {
                        finish();

                        Intent intent;
                        if (result.get("have_phone").equals("1")) {
                            intent = new Intent(SignInActivity.this, ConfirmationCodeActivity.class);
                        } else {
                            intent = new Intent(SignInActivity.this, ChangePhoneActivity.class);
                        }

                        intent.putExtra("id", result.get("id"));
                        intent.putExtra("name", result.get("name"));
                        intent.putExtra("token", result.get("token"));
                        intent.putExtra("input_username", inputEmail.getText().toString());
                        intent.putExtra("input_password", inputPassword.getText().toString());

                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                } else {
                    Toast.makeText(SignInActivity.this, result.get("status"), Toast.LENGTH_SHORT).show();

                    if (result.get("status").contains("email")) {
                        inputEmail.getText().clear();
                        inputPassword.getText().clear();

                        inputEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_email, 0, R.drawable.ic_input_error, 0);
                        inputEmail.setBackgroundResource(R.drawable.bg_input_wrong);
                        inputEmail.setHintTextColor(Color.RED);

                        inputPassword.setBackgroundResource(R.drawable.bg_input_default);
                        inputPassword.setHintTextColor(Color.WHITE);
                    } else if (result.get("status").contains("password")) {
                        inputEmail.setBackgroundResource(R.drawable.bg_input_default);
                        inputEmail.setHintTextColor(Color.WHITE);

                        inputPassword.getText().clear();
                        inputPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_password, 0, R.drawable.ic_input_error, 0);
                        inputPassword.setBackgroundResource(R.drawable.bg_input_wrong);
                        inputPassword.setHintTextColor(Color.RED);
                    }
                }
            } else {
                Toast.makeText(SignInActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the sign-in reply until the device's GCM id is linked to that user id. The session is
     * saved and the screen closed only when the link call returns a non-null reply; otherwise the
     * user stays here with a toast and no session.
     */
    private class LinkToGCMTask extends AsyncTask<String, Void, HashMap<String, String>> {
        private HashMap<String, String> signInResult;

        private ProgressDialog dialog;

        public LinkToGCMTask(HashMap<String, String> result) {
            signInResult = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new BaseProgressDialog(SignInActivity.this);
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result = null;
            try {
                // signInResult is the sign-in reply; its "id" is sent as the user id.
                result = new PostService().linkToGCM(new SessionHelper(SignInActivity.this).getIdGCM().get("id_gcm"), String.valueOf(signInResult.get("id")));
            } catch (Exception exception) {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            dialog.dismiss();

            // Any non-null reply counts as success; its content is not checked.
            if (result != null) {
                new SessionHelper(SignInActivity.this).login(signInResult.get("id"), signInResult.get("name"), signInResult.get("token"));

                finish();
            } else {
                Toast.makeText(SignInActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
