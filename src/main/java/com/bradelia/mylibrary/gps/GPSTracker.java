/*
 * On every call, picks the most recent last-known location among the enabled providers and returns
 * one of its coordinates. Nothing is cached, so getLatitude and getLongitude each search again and
 * can read different fixes if one arrives in between.
 */
package com.bradelia.mylibrary.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last-known fix of the enabled providers on each call; 0.0 when there is none.
 */
public class GPSTracker {
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public double getLatitude() {
        Location location = newestFix();
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = newestFix();
        return location == null ? 0.0 : location.getLongitude();
    }

    private Location newestFix() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Only a strictly later time replaces the pick, so on equal times the provider listed
            // first wins; a gps fix at 1000 and a network fix at 2000 gives the network fix.
            // Providers with no stored fix are skipped.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
