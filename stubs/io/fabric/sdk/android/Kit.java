/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is served by no registry this
 * build reaches). A kit is only something Fabric.with records.
 */
package io.fabric.sdk.android;

/**
 * Base of the kits handed to {@link Fabric#with}.
 */
public abstract class Kit {
}
