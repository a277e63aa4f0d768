package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;

/**
 * Twitter sign-in: a request token is fetched and its authorization page opened in the browser,
 * which calls back here (singleTop, so onNewIntent) with the verifier. The access token then goes
 * to the server, whose reply is handled as SignInActivity handles the Facebook one. The OAuth
 * addresses and the consumer key and secret come from twitter4j's own twitter4j.oauth.*
 * properties.
 */
public class ConnectTwitterActivity extends BaseActivity {

    private static final String CALLBACK_URL = "netmediatama://twitter-callback";

    private OAuthAuthorization oAuth;
    private RequestToken requestToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oAuth = OAuthAuthorization.getInstance();

        new RequestTokenTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A refused authorization comes back without a verifier, and the access token request
        // then fails as a network error.
        Uri uri = intent.getData();
        new RequestConnectTwitterTask().execute(uri.getQueryParameter("oauth_verifier"));
    }

    private void onNetworkError() {
        Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    private class RequestTokenTask extends AsyncTask<String, String, RequestToken> {
        @Override
        protected RequestToken doInBackground(String... params) {
            RequestToken token = null;

            try {
                token = oAuth.getOAuthRequestToken(CALLBACK_URL);
            } catch (Exception e) {

            }

            return token;
        }

        @Override
        protected void onPostExecute(RequestToken result) {
            if (result == null) {
                onNetworkError();
                return;
            }

            requestToken = result;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAuthorizationURL())));
        }
    }

    /**
     * Trades the verifier for the access token and sends that to the server. Exceptions are
     * swallowed and the null result shows as a network error.
     */
    private class RequestConnectTwitterTask extends AsyncTask<String, String, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... verifier) {
            HashMap<String, String> result = null;

            try {
                AccessToken accessToken = oAuth.getOAuthAccessToken(requestToken, verifier[0]);
                result = new PostService().connectTwitter(accessToken.getToken(), accessToken.getTokenSecret());
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            if (result == null) {
                onNetworkError();
                return;
            }

            // Tells SignInActivity to close, as it does after a Facebook reply.
            setResult(RESULT_OK);

            // As for Facebook in SignInActivity; there are no typed fields here, so the
            // input_username and input_password extras are empty.
            if (result.get("status").equals("1")) {
                if (result.get("activate").equals("1")) {
                    new SessionHelper(ConnectTwitterActivity.this).login(result.get("id"), result.get("name"), result.get("token"));

                    finish();
                } else {
                    finish();

                    Intent intent;
                    if (result.get("have_phone").equals("1")) {
                        intent = new Intent(ConnectTwitterActivity.this, ConfirmationCodeActivity.class);
                    } else {
                        intent = new Intent(ConnectTwitterActivity.this, ChangePhoneActivity.class);
                    }

                    intent.putExtra("id", result.get("id"));
                    intent.putExtra("name", result.get("name"));
                    intent.putExtra("token", result.get("token"));
                    intent.putExtra("input_username", "");
                    intent.putExtra("input_password", "");

                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            } else {
                finish();

                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                intent.putExtra("input_username", "");
                intent.putExtra("input_password", "");

                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    }
}
