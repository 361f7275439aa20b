/*
 * Stand-in for Play services' com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm
 * is served by no registry this build reaches). Registration makes its token locally; nothing
 * leaves the machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

/**
 * One instance per process. {@link #register} hands out a token made here from a random UUID,
 * the same token for every call on the instance; with no connected network it throws
 * IOException("SERVICE_NOT_AVAILABLE"), as Play services does offline.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mToken;

    private Context mContext;

    private GoogleCloudMessaging() {
    }

    /** The instance, holding the application context of the latest caller. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * @param senderIds the project numbers allowed to send to this device (not checked here).
     * @return the registration token of this instance.
     * @throws IOException SERVICE_NOT_AVAILABLE when the device has no connected network.
     */
    public synchronized String register(String... senderIds) throws IOException {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
