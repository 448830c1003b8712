/*
 * Prepares the device, the session and the ApiStandIn backend for SplashPage, then lets a test
 * drive the main looper and inspect what the app did. Call standIn() first so the backend record
 * is fresh. Call prepareDevice and optionally logIn before startSplash or startWithFix, so their
 * effects already hold when the activity is created. The await methods poll through runUntil and
 * consume what they find, and the static ApiStandIn is shared by every test in the JVM.
 */
package com.bradelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelia.utils.SessionManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * The host's part in running the app under Robolectric: what a device and the app's other screens
 * would have done before the splash starts, and the backend stand-in it talks to.
 */
final class AppHost {
    private static final String REPLIES = "stubs/replies";
    /**
     * Null until the first standIn() call; requests() reads it without a check, so that call must
     * come first.
     */
    private static ApiStandIn standIn;

    private AppHost() {
    }

    /** The stand-in, started once for the whole JVM; each call clears its record and sets the shipped replies. */
    static synchronized ApiStandIn standIn() throws Exception {
        if (standIn == null) {
            // Created only once; later calls reuse the same running instance.
            standIn = new ApiStandIn("target/api-standin.p12");
        }
        // Clearing the record keeps requests() from returning calls made by an earlier test. The
        // replies are then reloaded from stubs/replies, so each run starts from the shipped set.
        standIn.calls().clear();
        standIn.loadReplies(Paths.get(REPLIES));
        return standIn;
    }

    /** The shipped get-app-info reply with these info keys set (a null value removes the key). */
    static String appInfo(Object... keyValues) throws Exception {
        // Re-reads the file on every call, so changes made by one call never carry into the next.
        JSONObject reply = new JSONObject(new String(Files.readAllBytes(Paths.get(REPLIES, "get-app-info.json")), StandardCharsets.UTF_8));
        JSONObject info = reply.getJSONObject("response").getJSONObject("info");
        // Arguments come in key, value pairs: appInfo("a", 1, "b", null) sets a to 1 and removes
        // b. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) info.remove((String) keyValues[i]);
            else info.put((String) keyValues[i], keyValues[i + 1]);
        }
        return reply.toString();
    }

    /** The form fields of each request that the stand-in got for the endpoint, in order. */
    static List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> requests = new ArrayList<>();
        for (ApiStandIn.Call call : standIn.calls()) {
            // The path must equal ApiStandIn.PREFIX plus the endpoint exactly; other calls are
            // skipped, and the list keeps the order in which calls were recorded.
            if (call.path.equals(ApiStandIn.PREFIX + endpoint)) requests.add(call.fields);
        }
        return requests;
    }

    /** Grants location permission and gives the package a signature, as a device would. */
    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // With both grants in place, checkSelfPermission reports granted, so a
        // Locationextends_activity starts listening in onStart without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Replaces the package's signature list with one fixed Signature, so signature lookups on
        // the package find exactly one entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
    }

    /** Stores a user the way the login screen does. */
    static void logIn(String userId, String userName) {
        // Mode 0 is MODE_PRIVATE, and this is the same file and keys SessionManager reads, so
        // isLoggedIn then returns true and getUserDetails returns these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, 0).edit()
                .putBoolean(SessionManager.IS_LOGIN, true)
                .putString(SessionManager.KEY_ID, userId)
                .putString(SessionManager.KEY_USERNAME, userName)
                .commit();
    }

    static ActivityController<SplashPage> startSplash(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning the controller.
        return Robolectric.buildActivity(SplashPage.class, intent).setup();
    }

    /** Starts SplashPage with these notification extras (name, value, ...) and delivers a fix at 12.5, 77.25. */
    static SplashPage startWithFix(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashPage.class);
        // Extras come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        SplashPage splash = startSplash(intent).get();
        // The fix comes after setup, so listeners registered while the activity started receive
        // it.
        deliverFix(12.5, 77.25);
        return splash;
    }

    /** Waits for the next screen that the app opens and takes it. */
    static Intent awaitOpened() {
        // The condition only peeks and leaves the intent queued. The following get removes it, so
        // the next call waits for a newer screen.
        assertTrue("no screen opened", runUntil(() -> nextStartedActivity() != null, 15000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a dialog other than the one given (null for any) to be the latest shown. */
    static Dialog awaitDialog(Dialog previous) {
        // Dialogs are compared by identity, so passing the dialog already on screen makes the wait
        // skip it.
        assertTrue("no dialog shown", runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous, 15000));
        return ShadowDialog.getLatestDialog();
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        // Reads the explicit component, so an intent without one fails with NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Delivers one GPS fix to the registered listeners; it also becomes the last known location. */
    static void deliverFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamping the current time makes this the newest fix, so GPSTracker picks it over any
        // older last-known location.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds or the time runs out; true when it holds. */
    static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling the main looper runs posted work, such as Volley deliveries and lifecycle
            // callbacks, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that holds on the final pass
            // still returns true.
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // Pausing 20 ms lets background threads such as network requests make progress
                // between passes; 15000 ms allows roughly 750 passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The texts of a dialog's shown TextViews (buttons too), one a line. */
    static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels are collected; text is gathered depth-first in
        // child order.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
