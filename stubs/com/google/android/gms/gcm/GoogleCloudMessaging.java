/*
 * Stand-in for Play services' com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm
 * is served by no registry this build reaches). Registration makes its token locally; nothing
 * leaves the machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * One instance per process. {@link #register} hands out a token made here from a random UUID,
 * the same token for every call on the instance.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mToken;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * @param senderIds the project numbers allowed to send to this device (not checked here).
     * @return the registration token of this instance.
     */
    public synchronized String register(String... senderIds) throws IOException {
        // Never throws here, not even for no sender IDs, unlike the real call.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
