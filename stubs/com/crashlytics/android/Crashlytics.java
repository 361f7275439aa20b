/*
 * Stand-in for com.crashlytics.android.Crashlytics (the Crashlytics SDK is served by no registry
 * this build reaches). A plain Fabric kit; it reports nothing anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
