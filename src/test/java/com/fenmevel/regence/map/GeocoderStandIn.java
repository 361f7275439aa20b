/*
 * Stand-in for the device's geocoding service (android.location.Geocoder's name lookup). Under
 * Robolectric the blocking getFromLocationName(String, int) that the pharmacy map calls reaches
 * no service and times out; this shadow answers it from the places a run has put here, as the
 * service would: the matching place, or no match.
 */
package com.fenmevel.regence.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    /**
     * Static, so every Geocoder instance sees the same places. Guarded by the class lock, and
     * cleared by reset between tests.
     */
    private static final Map<String, double[]> PLACES = new HashMap<String, double[]>();

    /** Puts a place that a lookup of exactly this name finds. */
    public static synchronized void put(String name, double latitude, double longitude) {
        PLACES.put(name, new double[]{latitude, longitude});
    }

    public static synchronized void reset() {
        PLACES.clear();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        synchronized (GeocoderStandIn.class) {
            double[] place = PLACES.get(locationName);
            if (place != null && maxResults > 0) {
                Address address = new Address(Locale.US);
                // The address line is the name that was looked up.
                address.setAddressLine(0, locationName);
                address.setLatitude(place[0]);
                address.setLongitude(place[1]);
                found.add(address);
            }
        }
        return found;
    }
}
