/*
 * Drives LiveTvActivity under Robolectric, choosing the stream ApiServer recommends before each
 * launch and then polling the screen's own views until loading has settled. The first test
 * launches twice, once per recommendation, so the YouTube fragment path and the VideoView path
 * each run on a fresh activity. The second test makes the first stream-info request fail and
 * relies on the reload row to make the next one. The @After hook clears the recommendation so no
 * later test inherits it.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.view.activity.LiveTvActivity;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.After;
import org.junit.Test;

import apistub.ApiServer;

/** Live TV: the stand-in's stream info picks the YouTube player or the VideoView; a failure offers a reload. */
public class LiveTvTest extends AppTest {

    /**
     * Runs after every test, failed ones included, so a recommendation set here never carries into
     * another test.
     */
    @After
    public void recommendTheDataFilesStream() {
        ApiServer.recommendLive(null);
    }

    @Test
    public void youtubeStreamPlaysItsIdAndOtherStreamsPlayInTheVideoView() {
        ApiServer.recommendLive("youtube");
        final LiveTvActivity youtube = launch(LiveTvActivity.class, new Intent());
        final YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment) youtube.getSupportFragmentManager()
                .findFragmentById(R.id.video_youtube);
        // The player receives its video id only after the info request returns, so the test polls
        // instead of asserting straight after launch.
        waitFor(() -> player.getVideoId() != null);
        assertEquals("netLive0001", player.getVideoId());
        assertTrue(youtube.findViewById(R.id.video_youtube_holder).isShown());
        assertEquals(View.GONE, youtube.findViewById(R.id.view_loader).getVisibility());

        ApiServer.recommendLive("hls");
        final LiveTvActivity stream = launch(LiveTvActivity.class, new Intent());
        final VideoView video = stream.findViewById(R.id.video_live);
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        // Only the path suffix is compared, so the check holds whatever scheme and host precede
        // it.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/live/nettv/playlist.m3u8"));
        assertEquals(View.GONE, stream.findViewById(R.id.video_youtube_holder).getVisibility());
    }

    @Test
    public void failedStreamInfoShowsTheReloadRowWhoseTapLoadsAgain() {
        // Only one request fails, because the reload tap below expects the next request to
        // succeed.
        ApiServer.fail("/livetv/info", 1);
        final LiveTvActivity live = launch(LiveTvActivity.class, new Intent());
        final View reload = live.findViewById(R.id.layout_reload);
        waitFor(reload::isShown);

        reload.performClick();
        final YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment) live.getSupportFragmentManager()
                .findFragmentById(R.id.video_youtube);
        // No stream was recommended in this test, so the check passes only if ApiServer's unchosen
        // answer is a YouTube stream.
        waitFor(() -> player.getVideoId() != null);
        assertEquals(View.GONE, live.findViewById(R.id.view_loader).getVisibility());
    }
}
