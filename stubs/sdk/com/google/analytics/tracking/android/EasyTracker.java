package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the app's one
 * tracker. Hits are kept in a list and logged instead of being sent anywhere.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();

        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(params);
        Log.i(TAG, "hit " + hits.size() + ": " + params);
    }
}
