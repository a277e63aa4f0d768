package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): why a
 * player could not be initialized.
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID;

    /**
     * The key is fixed in the app, so the user cannot mend it.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
