package com.facebook;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): the states a session reports.
 */
public enum SessionState {
    OPENED,
    CLOSED
}
