package com.facebook;

import java.util.UUID;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): the login session. There is no Facebook
 * here, so opening a session signs in at once with an access token made for it.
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
     * Opens a new session with a generated access token, makes it the active one and reports it
     * OPENED to the callback.
     */
    public static Session openActiveSession(StatusCallback callback) {
        activeSession = new Session(UUID.randomUUID().toString(), SessionState.OPENED);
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
