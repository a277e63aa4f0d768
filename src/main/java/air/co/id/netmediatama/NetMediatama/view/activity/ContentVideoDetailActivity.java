package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

/**
 * Detail of a video content: the picture detail screen (details, like, comments, share, related
 * content), where tapping the thumbnail plays the video instead of turning the picture to full
 * screen.
 */
@SuppressWarnings("deprecation")
public class ContentVideoDetailActivity extends ContentPictureDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Detail Video " + Html.fromHtml(getIntent().getExtras().getString("title")));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.image_thumbnail) {
            super.onClick(v);
            return;
        }

        // The video opens in the app that handles its address: the YouTube link first, else the
        // 360, 144 or default stream.
        Video video = content.getVideo();
        String url = video.getYoutube();
        if (TextUtils.isEmpty(url))
            url = video.getUrl360();
        if (TextUtils.isEmpty(url))
            url = video.getUrl144();
        if (TextUtils.isEmpty(url))
            url = video.getUrlDefault();

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
