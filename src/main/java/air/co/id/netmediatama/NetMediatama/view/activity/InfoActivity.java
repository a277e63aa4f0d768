/*
 * Shows a static page's HTML, fetched by id, in a WebView, with the page title in a custom action
 * bar. onCreate reads the id and title from the launching intent and wires up the views. Each
 * onResume starts loadDataStatic, which fetches JSON on a background thread and passes the first
 * item's "content" to the UI thread. On success the empty view is hidden and the HTML is rendered;
 * on failure the reload view appears, and tapping the empty view retries.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

    /**
     * Intent extra keys the caller must supply; onCreate reads the extras bundle without a null
     * check.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";

    private String id;
    private View viewEmpty;
    private WebView webView;
    private View viewReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle bundle = getIntent().getExtras();
        id = bundle.getString(TAG_ID);
        String name = bundle.getString(TAG_TITLE);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBarView actionBar = new ActionBarView(this);
        getSupportActionBar().setCustomView(actionBar);
        actionBar.getTextTitle().setText(name);

        viewEmpty = findViewById(R.id.view_empty);
        // Only a successful load hides the empty view, so it stays tappable after a failure; a tap
        // hides the reload prompt and runs the request again.
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewReload.setVisibility(View.GONE);
                loadDataStatic();
            }
        });

        viewReload = findViewById(R.id.view_reload);

        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches the page again.
        loadDataStatic();
    }

    private void loadDataStatic() {

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String result = "";
                String url_select = JsonService.URL_STATIC_PAGE + id;
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(url_select);

                    String authorization = "API_USER:API_PASSWORD";
                    // NO_WRAP stops Base64 from adding a line break, which would otherwise end up
                    // inside the header value.
                    String encoded = "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
                    httpGet.setHeader("Authorization", encoded);

                    HttpResponse httpResponse = null;
                    try {
                        httpResponse = httpClient.execute(httpGet);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        result = EntityUtils.toString(httpEntity);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If the request threw, result is still the empty string, so this parse throws
                    // and the outer catch returns null. A missing or empty "item" array ends the
                    // same way.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("item");
                    JSONObject jsonChildNode = jsonArray.getJSONObject(0);
                    result = jsonChildNode.getString("content");

                } catch (Exception e) {
                    Log.i("error", e.getMessage());
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    viewEmpty.setVisibility(View.GONE);
                    // A null base URL leaves relative links in the HTML with nothing to resolve
                    // against; the content is passed as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                } else {
                    // The empty view stays visible beneath the reload view, and its click handler
                    // does the retry.
                    viewReload.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
}
