/*
 * Starts SplashPage once, with the device, the login and the notification extras taken from system
 * properties, delivers one location fix and waits up to 30 s for the app to react. When the wait
 * ends it prints each result that is present: the opened screen with its extras, the latest
 * dialog's texts and the latest toast.
 */
package com.bradelia.app;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host, Robolectric, against the backend stand-in that is already running:
 *   mvn -q test -Dtest=RunApp -Dlat=12.97 -Dlon=77.59 [-Dlogin=USERID] [-Dextras=page=track,rideId=R1]
 * It does only the host's part, then prints the screen that SplashPage opens, the dialog it shows or
 * the text it toasts, whichever comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        AppHost.prepareDevice();
        String login = System.getProperty("login", "");
        // An empty login property skips logIn, so the app starts logged out; username defaults to
        // Rider.
        if (!login.isEmpty()) AppHost.logIn(login, System.getProperty("username", "Rider"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashPage.class);
        // -Dextras=page=track,rideId=R1 gives the extras page=track and rideId=R1. Only the first
        // '=' splits, so a value may itself contain '='.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            // eq > 0 skips entries with no '=' or with an empty name, including the single empty
            // entry produced when extras is unset.
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        AppHost.startSplash(intent);
        // Coordinates default to 0, and a value that is not a number throws NumberFormatException
        // before any waiting starts.
        AppHost.deliverFix(Double.parseDouble(System.getProperty("lat", "0")), Double.parseDouble(System.getProperty("lon", "0")));
        assertTrue("SplashPage opened, showed and toasted nothing within 30 s", AppHost.runUntil(() ->
                AppHost.nextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                        || ShadowToast.getTextOfLatestToast() != null, 30000));
        Intent opened = AppHost.nextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (opened != null) {
            // An implicit intent has no component, so its action is printed instead.
            System.out.println("Opened: " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction())
                    + (opened.getExtras() != null ? " " + opened.getExtras() : ""));
        }
        if (dialog != null) System.out.println("Showed:\n" + AppHost.texts(dialog));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toasted: " + ShadowToast.getTextOfLatestToast());
    }
}
