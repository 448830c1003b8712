/*
 * Ties location updates to the started state of an Activity. onStart either begins listening
 * through a Getlocation or asks for permission, onRequestPermissionsResult begins listening once
 * the answer is a grant, and onStop ends it. Subclasses supply updateClient, which Getlocation
 * calls for each fix, and getlocation is null whenever no listener is registered.
 */
package com.bradelia.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradelia.mylibrary.gps.Getlocation;

/**
 * An Activity that receives location fixes through its own updateClient while it is started. It
 * asks for location permission when it is missing and starts listening once it is granted.
 */
public abstract class Locationextends_activity extends Activity implements Getlocation.Callbacks {
    /**
     * Marks this class's own permission request, so answers to other requests made by a subclass
     * never start updates.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 112;
    private Getlocation getlocation;

    @Override
    protected void onStart() {
        super.onStart();
        // Only the fine-location grant is checked; when it is held, listening starts at once and
        // no prompt appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            // Asks for fine and coarse together and gets the answer later in
            // onRequestPermissionsResult. After a refusal nothing starts until the next onStart
            // asks again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] answers ACCESS_FINE_LOCATION, the first name requested. An empty array,
        // as when the request is interrupted, starts nothing.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getlocation != null) {
            getlocation.stop();
            // Clearing the field lets the next onStart build and register a fresh Getlocation.
            getlocation = null;
        }
    }

    private void startLocationUpdates() {
        // The null check keeps one Getlocation at a time, so a grant arriving while one already
        // listens does not register a second.
        if (getlocation == null) {
            getlocation = new Getlocation(this, this);
            getlocation.start();
        }
    }
}
