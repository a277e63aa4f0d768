package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for Google Cloud Messaging (com.google.android.gms.gcm): registration gives this
 * install one id, made on the first registration and kept in the app's SharedPreferences.
 */
public class GoogleCloudMessaging {

    private static final String PREFERENCES = "gcm";
    private static final String PROPERTY_REG_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        // As the real service does, a registration without a sender fails.
        if (TextUtils.isEmpty(TextUtils.join(",", senderIds)))
            throw new IOException("INVALID_SENDER");

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(PROPERTY_REG_ID, null);

        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
        }

        return registrationId;
    }
}
