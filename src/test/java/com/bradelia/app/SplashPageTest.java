/*
 * Drives SplashPage under Robolectric through each way it can route at start-up. The cases are the
 * key hash it logs, the first location fix that posts get-app-info, the location permission
 * prompt, the app-info reply saved into session preferences, and the screen opened next for
 * logged-out, logged-in, ongoing-ride and notification starts. Each test sets the JSON that
 * ApiStandIn answers for an endpoint before starting the splash, then checks the form fields sent
 * and the intent or dialog that follows. Offline, failure and maintenance cases instead check the
 * dialog shown and that no activity starts.
 */
package com.bradelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.bradelia.NewKotlin.Di.view.activity.KotlinTripPageActivity;
import com.bradelia.R;
import com.bradelia.utils.AppInfoSessionManager;
import com.bradelia.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {
    /**
     * Holds the JSON reply for each API path; a reply must be set before the splash starts,
     * because the fix delivered at start sends get-app-info straight away.
     */
    private ApiStandIn standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        standIn = AppHost.standIn();
        app = RuntimeEnvironment.getApplication();
        AppHost.prepareDevice();
    }

    @Test
    public void startsWithTheSplashLayoutAndHashesTheSignature() throws Exception {
        // No fix is delivered here, so only what start-up alone sets is checked: the layout and
        // the key hash.
        SplashPage splash = AppHost.startSplash(new Intent(app, SplashPage.class)).get();
        // Before any routing, the logo layout shows and the location text is gone; the logged-in
        // test expects the reverse once it routes.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.app_logo_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.location_text).getVisibility());
        // Recomputes the expected hash as the Base64 of a SHA-1 digest of these three bytes;
        // Base64.DEFAULT ends its output with a newline, so the field and the logged message must
        // keep that newline too.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[]{0x30, 0x01, 0x02}), Base64.DEFAULT);
        // Read by reflection, so renaming Str_HashKey breaks this test at run time, not at compile
        // time.
        assertEquals(hash, ReflectionHelpers.getField(splash, "Str_HashKey"));
        // Only the first message under the tag "KeyHash:" is compared, so nothing else may log
        // under that tag before the hash.
        assertEquals(hash, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void onlyTheFirstFixPostsAppInfo() {
        // The fix delivered here is 12.5, 77.25, which is why lat and lon below carry those
        // values.
        AppHost.startWithFix();
        AppHost.awaitOpened();
        Map<String, String> fields = AppHost.requests("get-app-info").get(0);
        // A logged-out user sends id as an empty string, not a missing field; after logIn the same
        // field carries u1.
        assertEquals("", fields.get("id"));
        assertEquals("12.5", fields.get("lat"));
        assertEquals("77.25", fields.get("lon"));

        // A second fix with other coordinates must not post again; runUntil with a condition that
        // never holds just lets the app run until its 500 limit before the count is checked.
        AppHost.deliverFix(13.0, 78.0);
        AppHost.runUntil(() -> false, 500);
        assertEquals(1, AppHost.requests("get-app-info").size());
    }

    @Test
    public void locationPermissionIsAskedAndTheFixWaitsForIt() {
        // With both location permissions denied, the activity has to ask before it may use a fix.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashPage splash = AppHost.startWithFix();
        // While the permission is pending, the fix is not used, so no get-app-info has been sent.
        assertTrue(AppHost.requests("get-app-info").isEmpty());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt

        // The grant goes to the shadow application first, so that any later permission check also
        // passes. The request code is copied from the activity's own last request, so it matches
        // whatever code the activity chose.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only this fix, delivered after the grant, leads to get-app-info and then to Mobilelogin
        // for the logged-out user.
        AppHost.deliverFix(12.5, 77.25);
        AppHost.assertOpened(Mobilelogin.class, AppHost.awaitOpened());
    }

    @Test
    public void appInfoIsStoredAndALoggedOutUserGoesToLogin() throws Exception {
        // Only these keys are set by the test; the XMPP host, agent name, address, share status
        // and emergency contacts checked below come from the rest of the AppHost.appInfo reply.
        standIn.reply("get-app-info", AppHost.appInfo("lang_code", "es", "pooling", null, "phone_masking_status", "Yes",
                "s3_bucket_name", "bucket", "s3_access_key", "access", "s3_secret_key", "secret"));
        AppHost.startWithFix();
        AppHost.assertOpened(Mobilelogin.class, AppHost.awaitOpened());

        // Values are read back from the SessionManager preference file, so the test checks what
        // the activity wrote, not what it keeps in memory.
        SharedPreferences session = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals("bucket", session.getString(SessionManager.KEY_S3_BUCKET_NAME, null));
        assertEquals("xmpp.rides.example", session.getString(SessionManager.KEY_XMPP_URL, null));
        assertEquals("Yes", session.getString(SessionManager.KEY_PHONE_MASKING_STATUS, null));
        // PHONEMASKINGSTATUS is static, so the value set here stays for any later test in the same
        // class loader.
        assertEquals("Yes", SplashPage.PHONEMASKINGSTATUS);
        assertEquals("Bradelia", session.getString(SessionManager.KEY_AGENT_NAME, null));
        assertEquals("1 Main Street", session.getString(SessionManager.KEY_CUSTOMER_ADDRESS, null));
        assertEquals("0", session.getString(SessionManager.KEY_SHARE_STATUS, null));
        // Emergency contacts are kept as the raw JSON array text, not as parsed entries.
        assertEquals("[{\"title\":\"Police\",\"number\":\"100\"}]", session.getString(SessionManager.KEY_EMERGENCY_CONTACTS, null));
        // lang_code es is both saved in the session and made the JVM's default Locale.
        assertEquals("es", session.getString(SessionManager.KEY_LANGUAGE, null));
        assertEquals("es", Locale.getDefault().getLanguage());
        // The site URL goes to a separate preference file, the one named by AppInfoSessionManager,
        // not to the session file.
        assertEquals("https://rides.example", app.getSharedPreferences(AppInfoSessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(AppInfoSessionManager.KEY_SITE_URL, null));
    }

    @Test
    public void aLoggedInUserUpdatesLocationThenGoesHome() {
        AppHost.logIn("u1", "Asha");
        SplashPage splash = AppHost.startWithFix();
        AppHost.assertOpened(NavigationDrawer.class, AppHost.awaitOpened());
        // A logged-in user sees the reverse of the start-up layout: location text shown, logo
        // hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.location_text).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.app_logo_layout).getVisibility());
        // The id field carries the logged-in user, and a separate user/location/update call sends
        // the same fix as latitude and longitude.
        assertEquals("u1", AppHost.requests("get-app-info").get(0).get("id"));
        Map<String, String> update = AppHost.requests("user/location/update").get(0);
        assertEquals("u1", update.get("user_id"));
        assertEquals("12.5", update.get("latitude"));
        assertEquals("77.25", update.get("longitude"));
    }

    @Test
    public void anOngoingRideReopensTheTrip() throws Exception {
        // A non-empty ongoing_ride_id sends a logged-in user to the trip page instead of
        // NavigationDrawer.
        standIn.reply("get-app-info", AppHost.appInfo("ongoing_ride_id", "R9"));
        AppHost.logIn("u1", "Asha");
        AppHost.startWithFix();
        Intent trip = AppHost.awaitOpened();
        AppHost.assertOpened(KotlinTripPageActivity.class, trip);
        // The trip page takes the ride under the key rideID; the notification screens below, other
        // than the trip page, use RideID.
        assertEquals("R9", trip.getStringExtra("rideID"));
    }

    @Test
    public void notificationPagesRouteAfterTheUpdate() {
        AppHost.logIn("u1", "Asha");
        // screens[i] pairs with pages[i]; each pass starts a new splash with the notification
        // extras given to startWithFix as key, value pairs.
        Class<?>[] screens = {KotlinTripPageActivity.class, FareBreakUp.class, MyRideRating.class, MyRidesDetail.class};
        String[] pages = {"track", "farebreakup", "rating", "details"};
        for (int i = 0; i < pages.length; i++) {
            AppHost.startWithFix("page", pages[i], "type", "T", "rideId", "R5");
            Intent opened = AppHost.awaitOpened();
            AppHost.assertOpened(screens[i], opened);
            // Index 0 is the trip page, the only one read with rideID; FareBreakUp, MyRideRating
            // and MyRidesDetail get RideID.
            assertEquals("R5", opened.getStringExtra(i == 0 ? "rideID" : "RideID"));
            assertEquals("T", opened.getStringExtra("type"));
        }

        // The Ads page renames the extras to AdsTitle, AdsMessage and AdsBanner. It also marks the
        // ad in the session, with KEY_IS_ADS true and the title saved.
        AppHost.startWithFix("page", "Ads", "type", "T", "title", "Offer", "msg", "Half price", "banner", "b.png");
        Intent ads = AppHost.awaitOpened();
        AppHost.assertOpened(AdsPage.class, ads);
        assertEquals("Offer", ads.getStringExtra("AdsTitle"));
        assertEquals("Half price", ads.getStringExtra("AdsMessage"));
        assertEquals("b.png", ads.getStringExtra("AdsBanner"));
        SharedPreferences session = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
        assertTrue(session.getBoolean(SessionManager.KEY_IS_ADS, false));
        assertEquals("Offer", session.getString(SessionManager.KEY_ADS_TITLE, null));

        // Both request pages open PushNotificationAlert, with the page name passed on as Action
        // and the ride, sender and message extras copied through.
        for (String page : new String[]{"split_cost_request", "gift_ride_request"}) {
            AppHost.startWithFix("page", page, "ride_id", "R7", "user_id", "s1", "sender_name", "Ravi", "sender_img", "r.png",
                    "split_message", "Share my ride");
            Intent alert = AppHost.awaitOpened();
            AppHost.assertOpened(PushNotificationAlert.class, alert);
            assertEquals(page, alert.getStringExtra("Action"));
            assertEquals("R7", alert.getStringExtra("ride_id"));
            assertEquals("s1", alert.getStringExtra("user_id"));
            assertEquals("Ravi", alert.getStringExtra("sender_name"));
            assertEquals("Share my ride", alert.getStringExtra("split_message"));
        }
    }

    @Test
    public void developmentModeShowsItsMessageAndOpensNothing() throws Exception {
        // site_mode development with server_mode 0 stops routing at the maintenance message.
        standIn.reply("get-app-info", AppHost.appInfo("site_mode", "development", "server_mode", "0"));
        AppHost.startWithFix();
        assertTrue(AppHost.texts(AppHost.awaitDialog(null)).contains("The site is under maintenance."));
        // The latest toast shows the site URL from the app-info reply.
        assertEquals("https://rides.example", ShadowToast.getTextOfLatestToast());
        // Runs the app for a further 300 before checking, so a delayed navigation would still show
        // up as a started activity.
        AppHost.runUntil(() -> false, 300);
        assertNull(AppHost.nextStartedActivity());
    }

    @Test
    public void aFailedAppInfoShowsTheAppInfoDialog() {
        // A status of "0" counts as a failed app-info, whatever its response text.
        standIn.reply("get-app-info", "{\"status\": \"0\", \"response\": \"down\"}");
        AppHost.startWithFix();
        Dialog dialog = AppHost.awaitDialog(null);
        assertTrue(AppHost.texts(dialog).contains(app.getString(R.string.app_info_content)));
        assertNull(AppHost.nextStartedActivity());

        // A null reply removes the path from ApiStandIn, which then answers 404 with no body; the
        // dialog must be the same as for status 0.
        standIn.reply("get-app-info", null); // the request fails with an empty body
        AppHost.startWithFix();
        // The first dialog is passed in so the wait needs a newer one, not the dialog from the
        // status-0 run.
        assertTrue(AppHost.texts(AppHost.awaitDialog(dialog)).contains(app.getString(R.string.app_info_content)));
        assertNull(AppHost.nextStartedActivity());
    }

    /**
     * A null active network reads as offline; otherwise a connected Wi-Fi network is set, which is
     * all the online case needs.
     */
    private void goOffline(boolean offline) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offlineRetryFetchesOnceConnected() {
        goOffline(true);
        AppHost.startWithFix();
        Dialog offline = AppHost.awaitDialog(null);
        assertTrue(AppHost.texts(offline).contains(app.getString(R.string.No_internet_connection_found)));
        // calls() covers every path, so offline nothing at all reaches the server, not only
        // get-app-info.
        assertTrue(standIn.calls().isEmpty());

        // The network must be back before the positive button is pressed, since that button
        // retries the fetch; it then posts get-app-info exactly once.
        goOffline(false);
        offline.findViewById(R.id.dialog_positive).performClick();
        AppHost.assertOpened(Mobilelogin.class, AppHost.awaitOpened());
        assertEquals(1, AppHost.requests("get-app-info").size());
    }

    @Test
    public void offlineCancelClosesTheSplash() {
        goOffline(true);
        SplashPage splash = AppHost.startWithFix();
        // The negative button on the offline dialog finishes the splash instead of retrying.
        AppHost.awaitDialog(null).findViewById(R.id.dialog_negative).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDisabledPersonIsSentToWriteSettingsAndRoutingGoesOn() throws Exception {
        // disabled_person yes, together with an app-op mode of MODE_ERRORED for write settings,
        // makes the activity send the user to the write-settings screen.
        standIn.reply("get-app-info", AppHost.appInfo("disabled_person", "yes"));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        AppHost.startWithFix();
        // The order of the two started intents is not fixed, so both are joined and each is looked
        // for in the joined text.
        String first = String.valueOf(AppHost.awaitOpened()), second = String.valueOf(AppHost.awaitOpened());
        assertTrue(first + second, (first + second).contains(Settings.ACTION_MANAGE_WRITE_SETTINGS));
        assertTrue(first + second, (first + second).contains(Mobilelogin.class.getSimpleName()));
        // The disabled-person flag is saved in the session as well.
        assertTrue(app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(SessionManager.KEY_DISABLED_PERSON, false));
    }

    @Test
    public void theCancelBroadcastReroutesAndBackCloses() {
        SplashPage splash = AppHost.startSplash(new Intent(app, SplashPage.class)).get();
        // This broadcast alone, with no fix and no app-info reply, routes the started splash to
        // NavigationDrawer.
        app.sendBroadcast(new Intent("com.app.requestcancel"));
        AppHost.assertOpened(NavigationDrawer.class, AppHost.awaitOpened());

        SplashPage other = AppHost.startSplash(new Intent(app, SplashPage.class)).get();
        // The back key is handled, onKeyDown returns true, and it finishes this second splash.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
    }
}
