/*
 * Lets a user ask for a password reset for the address in one field and reports the server's
 * answer. The field starts with the input_username extra from the sign-in screen. Both back routes
 * return to sign-in carrying input_username and input_password, so that screen can refill them.
 * ResetRequestTask posts the email off the UI thread and then shows either the reply's status
 * value or a network-error toast.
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
import android.widget.Toast;

import java.util.HashMap;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button buttonReset;
    private EditText inputEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(new ActionBarView(this));

        inputEmail = (EditText) findViewById(R.id.input_email);
        buttonReset = (Button) findViewById(R.id.button_reset);

        // getExtras() must be non-null here, so this screen has to be launched with extras.
        inputEmail.setText(getIntent().getExtras().getString("input_username"));

        ((ActionBarView) getSupportActionBar().getCustomView()).getButtonBack().setOnClickListener(this);
        buttonReset.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reset:
                new ResetRequestTask().execute();
            break;
            case R.id.button_back:
                // Extras are read before finish and forwarded back to sign-in; onKeyDown repeats
                // this routine.
                Bundle bundle = getIntent().getExtras();

                finish();

                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra("input_username", bundle.getString("input_username"));
                intent.putExtra("input_password", bundle.getString("input_password"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = getIntent().getExtras();

            finish();

            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("input_username", bundle.getString("input_username"));
            intent.putExtra("input_password", bundle.getString("input_password"));
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // Returns false for every key, so no key is reported as handled here.
        return false;
    }

    private class ResetRequestTask extends AsyncTask<String, String, HashMap<String, String>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new BaseProgressDialog(ForgotPasswordActivity.this);
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... strings) {
            HashMap<String, String> result = null;
            try {
                // Any exception leaves result null, which onPostExecute shows as a network error.
                result = new PostService().resetPassword(inputEmail.getText().toString());
            } catch (Exception ignored) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result!=null) {
                // The reply's status value is shown as it is, with no check of whether it means
                // success.
                Toast.makeText(ForgotPasswordActivity.this, result.get("status"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ForgotPasswordActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
