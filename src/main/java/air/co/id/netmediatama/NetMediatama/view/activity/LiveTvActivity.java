/*
 * Plays the live channel either through the YouTube player or through a VideoView, whichever a
 * remote JSON config recommends. onCreate and the reload tap both start getRecomendationTask. The
 * task shows the loader, downloads the config and reduces it to a small map: "recommended_usage"
 * plus either "youtube_id" or "codigo_stream". onPostExecute then reveals the matching player and
 * hides the loader view. When the task returns null, it swaps the loader for the reload layout so
 * the user can tap to try again.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LiveTvActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout layoutLoader, viewLoader, layoutReload;

    private LinearLayout videoYoutubeHolder;
    private YouTubePlayerSupportFragment videoYoutube;
    private VideoView videoLive;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);

        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);

        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
        // The reload layout is the only view this activity listens to; onClick handles it.
        layoutReload.setOnClickListener(this);

        new getRecomendationTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_reload:
                new getRecomendationTask().execute();
                layoutLoader.setVisibility(View.VISIBLE);
                layoutReload.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with the slide-right pair when leaving.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The result map is null on any failure, and onPostExecute treats null as the signal to show
     * the reload layout.
     */
    private class getRecomendationTask extends AsyncTask<String, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layoutLoader.setVisibility(View.VISIBLE);
            layoutReload.setVisibility(View.GONE);
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(JsonService.URL_LIVE_TV);
                // The agent is the platform's http.agent system property with "/Apps tvchannel"
                // appended, so the server sees the device's default agent plus this marker.
                String user_agent = System.getProperty("http.agent") + "/Apps tvchannel";
                httpGet.setHeader("User-Agent", user_agent);
                Log.e("User Agent", httpGet.getHeaders("User-Agent").toString());

                String json = "";
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // The reader's buffer holds 8 chars. Each line is re-joined with "\n", so the
                    // text keeps its line structure whatever line endings the server sent.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    json = sb.toString();
                    reader.close();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // releases the connection also when reading failed
                httpClient.getConnectionManager().shutdown();
                Log.e("json", json);

                // When the request failed, json is still "", so this throws and the catch below
                // returns null. A missing "result" object or key does the same.
                JSONObject jObjResponse = new JSONObject(json);
                JSONObject jObjResult = jObjResponse.getJSONObject("result");

                result = new HashMap<>();
                result.put("recommended_usage", jObjResult.getString("recommended_usage"));
                if (result.get("recommended_usage").equals("youtube")) {
                    result.put("youtube_id", jObjResult.getString("youtube_id"));
                } else {
                    // The recommended_usage value doubles as the name of the field that holds the
                    // stream address. For example, if it is "rtmp", the address is read from
                    // result.rtmp and stored under "codigo_stream".
                    result.put("codigo_stream", jObjResult.getString(result.get("recommended_usage")));
                }

            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final HashMap<String, String> result) {
            if (result != null) {
                // Branches on the same test doInBackground used, so the map always holds the key
                // this branch reads.
                if (result.get("recommended_usage").equals("youtube")) {

                    // The holder and the fragment are looked up only here, so both stay null on
                    // the VideoView path.
                    videoYoutubeHolder = (LinearLayout) findViewById(R.id.video_youtube_holder);
                    videoYoutube = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.video_youtube);

                    videoYoutubeHolder.setVisibility(View.VISIBLE);
                    // The API key comes from string resources. The listener captures result, so
                    // the video id is still reachable when initialization finishes asynchronously.
                    videoYoutube.initialize(getString(R.string.api_youtube_key), new YouTubePlayer.OnInitializedListener() {

                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                            // On a restored player the video and its settings are already in
                            // place, so nothing is reloaded.
                            if (!wasRestored) {
                                player.setShowFullscreenButton(false);
                                player.setFullscreen(true);
                                player.loadVideo(result.get("youtube_id"));
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                            if (errorReason.isUserRecoverableError()) {
                                // Recoverable errors get the library's own dialog, started with
                                // request code 1. Other errors are formatted into the
                                // network-error string and shown as a long toast.
                                errorReason.getErrorDialog(LiveTvActivity.this, RECOVERY_DIALOG_REQUEST).show();
                            } else {
                                String errorMessage = String.format(getString(R.string.text_network_error), errorReason.toString());
                                Toast.makeText(LiveTvActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }

                        // A compile-time constant, so Java allows it as a static member of this
                        // anonymous class.
                        private static final int RECOVERY_DIALOG_REQUEST = 1;
                    });
                } else {
                    videoLive = (VideoView) findViewById(R.id.video_live);
                    videoLive.setVisibility(View.VISIBLE);
                    videoLive.setVideoPath(result.get("codigo_stream"));
                    MediaController mediaController = new MediaController(LiveTvActivity.this);
                    mediaController.setAnchorView(videoLive);
                    videoLive.setMediaController(mediaController);
                    // The MediaController anchored to the video gives play and pause controls over
                    // the stream.
                    videoLive.start();
                }

                // Hides the outer loader view once a player has been revealed.
                viewLoader.setVisibility(View.GONE);
            } else {
                // Swaps the loading layout for the reload layout that onClick listens to.
                layoutLoader.setVisibility(View.GONE);
                layoutReload.setVisibility(View.VISIBLE);
            }
        }
    }
}
