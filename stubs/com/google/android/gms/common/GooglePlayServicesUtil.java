/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil
 * (play-services-base is served by no registry this build reaches). The stand-in services are
 * always there.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * @return always {@link ConnectionResult#SUCCESS}: the stand-in maps and messaging need
     * nothing installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code; the request code is not used, as the dialog offers no
     * resolution to come back from.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services error " + errorCode);
        return dialog;
    }
}
