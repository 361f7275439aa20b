package com.fenmevel.regence.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenmevel.regence.utility.LogQ;

/**
 * Current device location for the care team map. On creation it looks at the GPS and network
 * providers: if either is enabled the tracker can give a location, starts listening for updates
 * on the enabled providers and takes the last known location (GPS before network) as the
 * starting point. Later fixes replace it until stopUsingGPS. Must be created on a thread with a Looper (the main
 * thread), since the updates are delivered there.
 */
public class GpsTracker implements LocationListener {

    private static final String TAG = "GpsTracker";
    /** Shortest time between updates, in milliseconds. */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    /** Shortest distance between updates, in meters. */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager mLocationManager;
    private boolean mCanGetLocation;
    /** Null until a provider has given a location. */
    private Location mLocation;

    public GpsTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return;
        }
        boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogQ.d(TAG, "gps enabled: " + isGpsEnabled + ", network enabled: " + isNetworkEnabled);
        if (!isGpsEnabled && !isNetworkEnabled) {
            return;
        }
        mCanGetLocation = true;
        if (isGpsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (isNetworkEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (mLocation == null) {
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    /**
     * Stops the location updates; the screen that made the tracker calls it when destroyed.
     */
    public void stopUsingGPS() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    /**
     * Latitude of the latest location, 0 while none is known.
     */
    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    /**
     * Longitude of the latest location, 0 while none is known.
     */
    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
