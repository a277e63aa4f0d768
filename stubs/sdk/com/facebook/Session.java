package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): the login session. There is no Facebook
 * here, so opening a session signs in at once as this install's one user, whose access token is
 * made on the first login and kept in the app's SharedPreferences.
 */
public class Session {

    private static Session activeSession;

    private final String accessToken;
    private final SessionState state;

    private Session(String accessToken, SessionState state) {
        this.accessToken = accessToken;
        this.state = state;
    }

    /**
     * Opens a new session with this install's access token, makes it the active one and reports it
     * OPENED to the callback.
     */
    public static Session openActiveSession(Context context, StatusCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", null);

        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
            preferences.edit().putString("access_token", accessToken).commit();
        }

        activeSession = new Session(accessToken, SessionState.OPENED);
        callback.call(activeSession, activeSession.state, null);
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
