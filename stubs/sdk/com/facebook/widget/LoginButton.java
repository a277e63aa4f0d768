package com.facebook.widget;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook.widget): the login button. A click opens a
 * new session for this install's user, which reports itself OPENED to the status callback.
 */
public class LoginButton extends Button {

    private Session.StatusCallback sessionStatusCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (TextUtils.isEmpty(getText()))
            setText("Facebook");
    }

    /**
     * There is no Facebook app here to sign on with: every login is the in-app kind that
     * SUPPRESS_SSO asks for.
     */
    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
    }

    /**
     * There is no user here to refuse a permission: every permission asked for is granted.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }

    @Override
    public boolean performClick() {
        Session.openActiveSession(getContext(), sessionStatusCallback);
        return super.performClick();
    }
}
