package com.google.android.youtube.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): a
 * fragment holding the player, shown as a plain view. It initializes with any developer key that
 * is not empty, and its player keeps the id of the video it is asked to load.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String videoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (TextUtils.isEmpty(developerKey))
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        else
            listener.onInitializationSuccess(this, new Player(), false);
    }

    /**
     * The id of the video last loaded, or null.
     */
    public String getVideoId() {
        return videoId;
    }

    private class Player implements YouTubePlayer {
        /**
         * The plain view draws no controls, so there is no button to show or hide.
         */
        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        /**
         * As the real player does, full screen turns the activity to landscape.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
            getActivity().setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        @Override
        public void loadVideo(String videoId) {
            YouTubePlayerSupportFragment.this.videoId = videoId;
        }
    }
}
