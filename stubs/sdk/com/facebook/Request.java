package com.facebook;

import com.facebook.model.GraphUser;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): the Graph API "me" request. Its answer
 * comes on the main looper: the user of an opened session, or no user otherwise.
 */
public class Request {

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(session.isOpened() ? new GraphUser() {
                } : null, new Response());
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
