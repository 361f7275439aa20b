/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is served by no registry this
 * build reaches). It records the kits the app starts and does nothing else.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide Fabric instance. The first call to {@link #with} sets it up with its kits; later
 * calls return the same instance unchanged.
 */
public class Fabric {

    private static Fabric sSingleton;

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Collections.unmodifiableList(new ArrayList<Kit>(Arrays.asList(kits)));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(kits);
        }
        return sSingleton;
    }

    /**
     * @return the kits recorded by the first {@link #with} call, empty before it.
     */
    public static synchronized List<Kit> getKits() {
        return sSingleton == null ? Collections.<Kit>emptyList() : sSingleton.mKits;
    }
}
