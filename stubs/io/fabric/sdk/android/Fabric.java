/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is served by no registry this
 * build reaches). It starts no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

/** Process-wide Fabric instance: the first call to {@link #with} sets it up; later calls return it. */
public class Fabric {

    private static Fabric sSingleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric();
        }
        return sSingleton;
    }
}
