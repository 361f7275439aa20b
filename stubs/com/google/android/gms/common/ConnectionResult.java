/*
 * Stand-in for Play services' com.google.android.gms.common.ConnectionResult (play-services-base
 * is served by no registry this build reaches). Only the result code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
