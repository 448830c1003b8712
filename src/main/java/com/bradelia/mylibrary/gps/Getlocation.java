/*
 * Registers itself as the LocationListener for each enabled provider in start() and removes itself
 * from all of them in stop(). Between the two calls, onLocationChanged passes every fix to the
 * Callbacks given at construction.
 */
package com.bradelia.mylibrary.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Listens to every enabled provider of the platform LocationManager and hands each fix to its
 * Callbacks. The caller holds the location permission before start().
 */
public class Getlocation implements LocationListener {
    public interface Callbacks {
        void updateClient(Location location);
    }

    private final LocationManager locationManager;
    private final Callbacks callbacks;

    public Getlocation(Context context, Callbacks callbacks) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void start() {
        for (String provider : locationManager.getProviders(true)) {
            // Asks for a fix at most every 1000 ms, with no minimum distance. Only providers
            // enabled at this moment are covered, and updates arrive on the calling thread's
            // Looper.
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }

    public void stop() {
        // One call unregisters this listener from every provider it was added to.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callbacks.updateClient(location);
    }
}
