package com.google.android.youtube.player;

/**
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
 * player that a provider hands out once initialized.
 */
public interface YouTubePlayer {

    void setShowFullscreenButton(boolean show);

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
