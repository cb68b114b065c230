/*
 * Stand-in for Google Cloud Messaging in Google Play services (a device service):
 * com.google.android.gms.gcm.GoogleCloudMessaging. Only the members the app calls. No network:
 * registering hands out a new random registration id, as GCM would for a new install.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Ignores the sender ids, and allows the main thread, where the library throws.
     */
    public String register(String... senderIds) throws IOException {
        return "stand-in-gcm-" + UUID.randomUUID().toString();
    }
}
