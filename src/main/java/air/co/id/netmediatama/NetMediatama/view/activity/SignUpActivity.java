/*
 * Sign-up screen that collects an email, a password typed twice, a country code and a phone
 * number, then either posts them to the server or forwards straight to a follow-up screen. The
 * launching intent decides which, through the page it carries. A background task picks the next
 * screen from the server's flags, and a picker fragment writes the chosen code back into the
 * country-code button. Both the toolbar back button and the hardware back key finish this screen
 * and reopen sign-in with the incoming username and password.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class SignUpActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText inputEmail;
	private EditText inputPassword;
	private EditText inputRepeatPassword;
	private Button inputCountryCode;
	private EditText inputPhone;
	private Button buttonSignUp;
	private DialogFragment countryCodePicker;
	
	/**
	 * Zero means submit a sign-up request; 1 goes to ConfirmationCodeActivity, 2 to
	 * ChangePhoneActivity and any other nonzero value to CreateProfileActivity. Only onCreate sets
	 * it.
	 */
	private int nextPage = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(new ActionBarView(this));
		
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputRepeatPassword = (EditText) findViewById(R.id.input_repeat_password);
        inputCountryCode = (Button) findViewById(R.id.button_country_code);
        inputPhone = (EditText) findViewById(R.id.input_phone);
        buttonSignUp = (Button) findViewById(R.id.button_sign_up);
        
        // A single picker instance is built per activity and reused on every tap of the
        // country-code button.
        countryCodePicker = new CountryCodePickerFragment(this);
        
        ((ActionBarView)(getSupportActionBar().getCustomView())).getButtonBack().setOnClickListener(this);
        inputCountryCode.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);
        
        Bundle bundle = getIntent().getExtras();
        
        if(bundle!=null){
        	// All four keys must be present or nothing is prefilled. getInt returns 0 when "page"
        	// is absent, so such an intent only prefills and still submits. The repeat field gets
        	// the same password, so the match check passes.
        	if(bundle.containsKey("input_username")&&bundle.containsKey("input_password")&&bundle.containsKey("input_country_code")&&bundle.containsKey("input_phone")){
				nextPage = bundle.getInt("page");
				inputEmail.setText(bundle.getString("input_username"));
		        inputPassword.setText(bundle.getString("input_password"));
		        inputRepeatPassword.setText(bundle.getString("input_password"));
		        inputCountryCode.setText(bundle.getString("input_country_code"));
		        inputPhone.setText(bundle.getString("input_phone"));
        	}
        	
        }
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_country_code:
			countryCodePicker.show(this.getSupportFragmentManager(), "countryCodePicker");
			break;
		case R.id.button_back: {
			Bundle bundle = getIntent().getExtras();
			// The username and password sent back come from the incoming extras, not from the
			// current fields, so edits made here are not carried back to sign-in.
			finish();
			Intent i = new Intent(SignUpActivity.this, SignInActivity.class);
			if(bundle!=null){
				i.putExtra("input_username", bundle.getString("input_username"));
				i.putExtra("input_password", bundle.getString("input_password"));
			}
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right );
			break;
		}
		case R.id.button_sign_up:
			if(nextPage==0){
				// Rejects input when email, password, repeat or phone is empty, or when the two
				// passwords differ, for example "abc" against "abd". The country code is not
				// checked.
				if(inputEmail.getText().toString().equals("")||inputPassword.getText().toString().equals("")||inputRepeatPassword.getText().toString().equals("")||inputPhone.getText().toString().equals("")||!inputPassword.getText().toString().equals(inputRepeatPassword.getText().toString())){
					Toast.makeText(SignUpActivity.this, R.string.text_input_uncorrect, Toast.LENGTH_SHORT).show();
				} else {
					new SignUpRequestTask().execute();
				}
			} else {
				// The bundle is non-null here, because nextPage only becomes nonzero inside the
				// bundle!=null branch of onCreate.
				Bundle bundle = getIntent().getExtras();
				Intent i;
				if(nextPage==1){
					i = new Intent(SignUpActivity.this, ConfirmationCodeActivity.class);
				} else if(nextPage==2){
					i = new Intent(SignUpActivity.this, ChangePhoneActivity.class);
				} else {
					i = new Intent(SignUpActivity.this, CreateProfileActivity.class);
				}
				// The id, email and token extras come from the incoming intent, not from a new request.
				i.putExtra("id", bundle.getString("id"));
				i.putExtra("email", bundle.getString("email"));
				i.putExtra("token", bundle.getString("token"));
				// The current field values are forwarded so that a later screen can return here
				// with the form filled.
				i.putExtra("input_username", inputEmail.getText().toString());
				i.putExtra("input_password", inputPassword.getText().toString());
				i.putExtra("input_country_code", inputCountryCode.getText().toString());
				i.putExtra("input_phone", inputPhone.getText().toString());
				startActivity(i);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Runs the sign-up call off the UI thread and shows a progress dialog from start to finish.
	 * doInBackground reads the EditText fields directly.
	 */
	private class SignUpRequestTask extends AsyncTask<String, String, HashMap<String,String>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new BaseProgressDialog(SignUpActivity.this);
			dialog.show();
		}

		@Override
		protected HashMap<String,String> doInBackground(String... params) {
			
			HashMap<String,String> result = null;
			try {
				// The phone sent is the country-code button text joined straight onto the phone
				// digits; "+62" and "8123" become "+628123".
				result = new PostService().signUp(inputEmail.getText().toString(), inputPassword.getText().toString(), inputCountryCode.getText().toString()+inputPhone.getText().toString());
			} catch (Exception e) {
				// Any failure is only logged and leaves result null, which onPostExecute reports
				// as a network error.
				Log.e("error", String.valueOf(e.getMessage()));
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String,String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			if(result!=null){
				// "1" means success. The flags are checked in order, so activate="1" leads to
				// profile creation whatever have_phone says.
				if(result.get("status").equals("1")){
					SignUpActivity.this.finish();
					
					Intent i;
					if(result.get("activate").equals("1")){
						i = new Intent(SignUpActivity.this, CreateProfileActivity.class);
					} else if(result.get("have_phone").equals("1")){
						i = new Intent(SignUpActivity.this, ConfirmationCodeActivity.class);
					} else {
						i = new Intent(SignUpActivity.this, ChangePhoneActivity.class);
					}
					i.putExtra("id", result.get("id"));
					i.putExtra("email", result.get("email"));
					i.putExtra("token", result.get("token"));
					i.putExtra("input_username", inputEmail.getText().toString());
					i.putExtra("input_password", inputPassword.getText().toString());
					i.putExtra("input_country_code", inputCountryCode.getText().toString());
					i.putExtra("input_phone", inputPhone.getText().toString());
					SignUpActivity.this.startActivity(i);
					SignUpActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left );
				} else {
					// On a failed status, the server's own error_message is shown rather than a
					// local string.
					Toast.makeText(SignUpActivity.this, result.get("error_message"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SignUpActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The empty constructor lets the framework recreate the fragment; the activity uses the
	 * Context one. Both callbacks cast getActivity() to SignUpActivity, so the fragment works only
	 * when this screen hosts it, and both write the chosen code into the button.
	 */
	@SuppressLint("ValidFragment")
	public static class CountryCodePickerFragment extends BaseCountryCodePickerFragment{

		public CountryCodePickerFragment() {
		}

		public CountryCodePickerFragment(Context context) {
			super(context);
		}

		@Override
		protected void onFinished(String result) {
			((SignUpActivity) getActivity()).inputCountryCode.setText(result);
		}

		@Override
		protected void onSelected(String result) {
			((SignUpActivity) getActivity()).inputCountryCode.setText(result);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Mirrors the toolbar back button. When there are no extras, bundle is null, the first
		// putExtra throws, and the exception is swallowed, so sign-in opens with empty extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = getIntent().getExtras();
			finish();
			Intent i = new Intent(SignUpActivity.this, SignInActivity.class);
			try {
				i.putExtra("input_username", bundle.getString("input_username"));
				i.putExtra("input_password", bundle.getString("input_password"));
			} catch (Exception e) {
				
			}
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right );
		}
		
        return false; //override back button 
    }
}
