/*
 * Lets the user replace the phone number of the account whose id arrives as the "id" extra. The
 * country-code button opens a nested picker fragment that writes the chosen code back onto the
 * button. Done posts the code and number through PostService in an AsyncTask behind a progress
 * dialog. Back, from the action bar or the hardware key, closes this screen and reopens sign-in or
 * sign-up, rebuilding their inputs from this screen's own extras. A status "1" response closes the
 * screen, and any other result leaves it open.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseCountryCodePickerFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent in onCreate, which reads the extras without a null check and
     * so needs the intent to carry them.
     */
    private String id;
    private Button inputCountryCode;
    private EditText inputPhone;
    private Button buttonDone;
    /**
     * Created once in onCreate and shown again on every tap with the same fragment tag.
     */
    private DialogFragment countryCodePicker;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Set content view
        setContentView(R.layout.activity_change_phone);
        // Set action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // An ActionBarView is installed as the custom view so that its back button can be fetched
        // later through getCustomView.
        getSupportActionBar().setCustomView(new ActionBarView(this));
        // Set input country code
        inputCountryCode = (Button) findViewById(R.id.button_country_code);
        // Set input phone
        inputPhone = (EditText) findViewById(R.id.input_phone);
        // Set button done
        buttonDone = (Button) findViewById(R.id.button_done);
        // Set id
        id = getIntent().getExtras().getString("id");
        // Set country code picker
        countryCodePicker = new CountryCodePickerFragment(this);
        // Add event on click
        ((ActionBarView) getSupportActionBar().getCustomView()).getButtonBack().setOnClickListener(this);
        inputCountryCode.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                // finish() runs before the next screen starts so that back does not return here.
                // With only sign-in's username and password extras the user goes back to sign-in;
                // with sign-up's phone input as well, back to sign-up.
                Bundle backExtras = getIntent().getExtras();
                finish();
                // Example: extras holding only input_username and input_password reopen sign-in;
                // adding input_country_code and input_phone reopens sign-up; any other mix, such
                // as only "id", just closes the screen.
                if (backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && !backExtras.containsKey("input_phone")) {
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("input_username", backExtras.getString("input_username"));
                    intent.putExtra("input_password", backExtras.getString("input_password"));
                    startActivity(intent);
                } else {
                    if ((backExtras != null) && backExtras.containsKey("input_username") && backExtras.containsKey("input_password") && backExtras.containsKey("input_country_code") && backExtras.containsKey("input_phone")) {
                        Intent intent = new Intent(this, SignUpActivity.class);
                        // Page 2 makes sign-up's button reopen this screen, whereas
                        // ConfirmationCodeActivity gives page 1.
                        intent.putExtra("page", 2);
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
            case R.id.button_country_code:
                countryCodePicker.show(getSupportFragmentManager(), "countryCodePicker");
                break;
            case R.id.button_done:
                // Only an empty field is rejected; any other text, whitespace included, goes to
                // the server unchecked.
                if (!inputPhone.getText().toString().equals("")) {
                    // Change phone
                    new ChangePhoneRequestTask().execute();
                } else {
                    Toast.makeText(this, R.string.text_input_uncorrect, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes the hardware back key exactly as the back button case of onClick does; other keys do
     * nothing here, and false is returned for every key.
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
                    intent.putExtra("page", 2);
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
     * Runs the change request off the main thread; the progress dialog opened in onPreExecute
     * stays up until onPostExecute dismisses it.
     */
    private class ChangePhoneRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Init dialog
            dialog = new BaseProgressDialog(ChangePhoneActivity.this);
            // Show dialog
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg) {
            // Remains null when the service call throws, because the exception is caught;
            // onPostExecute shows null as a network error.
            HashMap<String, String> result = null;

            try {
                // Country code and number are joined with no separator, e.g. "+62" and "8123" are
                // sent as "+628123".
                result = new PostService().changePhone(id, inputCountryCode.getText().toString() + inputPhone.getText().toString());
            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // Dismiss dialog
            dialog.dismiss();

            // A response shows its error_message value as the toast text; only status "1" closes
            // the screen, so a rejected number can be corrected.
            if (result != null) {
                // The status is compared as the string "1", so this line needs the response to
                // contain a "status" key.
                if (result.get("status").equals("1")) {
                    finish();
                }
                Toast.makeText(ChangePhoneActivity.this, result.get("error_message"), Toast.LENGTH_SHORT).show();
            } else {
                // Reached for a null result, which covers every exception caught in
                // doInBackground.
                Toast.makeText(ChangePhoneActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Nested so that both callbacks can write to the activity's inputCountryCode; the ValidFragment
     * lint check is suppressed for its Context constructor.
     */
    @SuppressLint("ValidFragment")
    public static class CountryCodePickerFragment extends BaseCountryCodePickerFragment {
        /**
         * Fragments need a public no-argument constructor so the framework can recreate them, for
         * example after a configuration change.
         */
        public CountryCodePickerFragment() {
        }

        /**
         * Passes the context on to the base picker; onCreate uses this constructor.
         */
        public CountryCodePickerFragment(Context context) {
            super(context);
        }

        @Override
        protected void onFinished(String code) {
            ((ChangePhoneActivity) getActivity()).inputCountryCode.setText(code);
        }

        @Override
        protected void onSelected(String code) {
            ((ChangePhoneActivity) getActivity()).inputCountryCode.setText(code);
        }
    }
}
