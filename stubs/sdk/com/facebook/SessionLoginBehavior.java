package com.facebook;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): how a login is done. SUPPRESS_SSO logs in
 * within the app instead of through the installed Facebook app.
 */
public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
