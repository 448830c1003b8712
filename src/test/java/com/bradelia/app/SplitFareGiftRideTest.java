/*
 * Checks the split-fare and gift-ride prompts that the splash shows when the app-info reply
 * carries split_details or gift_ride_details. It covers each prompt's text and buttons, the accept
 * and reject requests it posts, the success or error dialog that follows, and where that dialog's
 * OK leads. Accepting a gift ride opens TimerPage. Later tests then move the main looper's clock
 * in steps to check how booking/retry is polled: by count, when a driver accepts, and when it
 * fails. setUp logs in u1 as Asha, which is why prompts greet Asha and requests carry user_id u1.
 */
package com.bradelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bradelia.NewKotlin.Di.view.activity.KotlinTripPageActivity;
import com.bradelia.R;
import com.bradelia.pojo.splitfare_request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplitFareGiftRideTest {
    private ApiStandIn standIn;
    /** A new path for each test, so that Glide fetches it rather than joining an earlier load. */
    private final String senderImg = "/img/" + System.nanoTime() + ".png";
    private Application app;

    @Before
    public void setUp() throws Exception {
        standIn = AppHost.standIn();
        app = RuntimeEnvironment.getApplication();
        AppHost.prepareDevice();
        // Every test needs a logged-in user; the prompts are checked only on that path.
        AppHost.logIn("u1", "Asha");
    }

    /**
     * Split request for ride R3 from Ravi; the image URL uses this test's senderImg path, so
     * imageRequested can spot its load.
     */
    private JSONObject split() throws Exception {
        return new JSONObject().put("ride_id", "R3").put("sender_id", "s2").put("sender_name", "Ravi")
                .put("sender_img", "https://api.rides.example" + senderImg).put("split_message", "Ravi asks to split").put("split_fee_msg", "Your share: 5 USD");
    }

    /**
     * Gift ride G1 from Mia, with the same per-test image path.
     */
    private JSONObject gift() throws Exception {
        return new JSONObject().put("ride_id", "G1").put("sender_id", "s3").put("sender_name", "Mia")
                .put("sender_img", "https://api.rides.example" + senderImg).put("gift_message", "Mia sent you a ride");
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    /**
     * True once any recorded call has exactly this test's image path. That path lacks the /v1/api/
     * prefix, so ApiStandIn records it but answers 404.
     */
    private boolean imageRequested() {
        return standIn.calls().stream().anyMatch(call -> call.path.equals(senderImg));
    }

    /**
     * Moves the main looper's clock forward by whole seconds and runs the posts that fall due
     * within that span; the retry timing relies on this rather than on real time.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void acceptedSplitFareShowsSuccessThenThePendingGiftRide() throws Exception {
        // Both details are in one reply; the split prompt comes first, and the gift prompt only
        // after the split success dialog is closed.
        standIn.reply("get-app-info", AppHost.appInfo("split_details", split(), "gift_ride_details", gift()));
        AppHost.startWithFix();
        Dialog prompt = AppHost.awaitDialog(null);
        // The text must match exactly: greeting, split message, the fee line after a newline and a
        // space, then the Decline and Accept labels, each followed by a newline.
        assertEquals("Hi Asha\nRavi asks to split\n Your share: 5 USD\nDecline\nAccept\n", AppHost.texts(prompt));
        // The prompt cannot be cancelled, so the user must pick one of its buttons.
        assertFalse(shadowOf(prompt).isCancelable());
        // Waits up to 15000 for the sender image to be requested, which shows the prompt loads
        // sender_img.
        assertTrue("sender image not loaded", AppHost.runUntil(this::imageRequested, 15000));

        click(prompt, R.id.bt_accept);
        Dialog success = AppHost.awaitDialog(prompt);
        Map<String, String> accept = AppHost.requests("splitcost/accept").get(0);
        assertEquals("u1", accept.get("user_id"));
        assertEquals("R3", accept.get("ride_id"));
        // Only the start of the success text is fixed; whatever follows the message may vary.
        assertTrue(AppHost.texts(success).startsWith("SUCCESS\nYou accepted the split fare.\n"));

        click(success, R.id.dialog_positive);
        // OK on the success dialog brings up the pending gift-ride prompt from the same reply.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).startsWith("\nMia sent you a ride\n"));
    }

    @Test
    public void declinedSplitFareErrorsOpenPaymentOrCard() throws Exception {
        standIn.reply("get-app-info", AppHost.appInfo("split_details", split()));
        // Status "3" leads to PaymentListPage_Swipe and "2" to CardPage; the error text and the
        // splitfare extra are the same for both.
        String[] statuses = {"3", "2"};
        Class<?>[] screens = {PaymentListPage_Swipe.class, CardPage.class};
        for (int i = 0; i < statuses.length; i++) {
            standIn.reply("splitcost/reject", "{\"status\": \"" + statuses[i] + "\", \"response\": \"Add a payment method\"}");
            AppHost.startWithFix();
            // The dialog from the previous pass is passed in, so the wait needs a newer prompt
            // from this start; on the first pass there may be none.
            Dialog prompt = AppHost.awaitDialog(ShadowDialog.getLatestDialog());
            click(prompt, R.id.bt_cancel);
            Dialog error = AppHost.awaitDialog(prompt);
            assertTrue(AppHost.texts(error).startsWith("ERROR\nAdd a payment method\n"));
            click(error, R.id.dialog_positive);
            Intent opened = AppHost.awaitOpened();
            AppHost.assertOpened(screens[i], opened);
            // The opened screen gets the whole split request as the Serializable extra splitfare,
            // which keeps the ride R3.
            assertEquals("R3", ((splitfare_request) opened.getSerializableExtra("splitfare")).getRide_id());
        }
        // One reject per pass, two in all.
        assertEquals(2, AppHost.requests("splitcost/reject").size());
    }

    @Test
    public void aSplitFareNetworkErrorShowsTheAppInfoDialog() throws Exception {
        standIn.reply("get-app-info", AppHost.appInfo("split_details", split()));
        // With no accept reply, ApiStandIn answers 404 with an empty body, which the app treats
        // like a failed app-info.
        standIn.reply("splitcost/accept", null);
        AppHost.startWithFix();
        Dialog prompt = AppHost.awaitDialog(null);
        click(prompt, R.id.bt_accept);
        assertTrue(AppHost.texts(AppHost.awaitDialog(prompt)).contains(app.getString(R.string.app_info_content)));
    }

    /** Accepts the gift ride (response_time 30 s, retry_time 10 s) and checks the TimerPage it opens. */
    private void acceptGiftRide() throws Exception {
        standIn.reply("get-app-info", AppHost.appInfo("gift_ride_details", gift()));
        // The accept reply gives response_time 30, retry_time 10 and a new ride id R100, which
        // later polls must use in place of G1.
        standIn.reply("giftride/accept", "{\"status\": \"1\", \"response\": {\"response_time\": \"30\", \"retry_time\": \"10\", \"ride_id\": \"R100\"}}");
        AppHost.startWithFix();
        Dialog prompt = AppHost.awaitDialog(null);
        assertTrue(AppHost.texts(prompt).startsWith("\nMia sent you a ride\n"));
        assertTrue("sender image not loaded", AppHost.runUntil(this::imageRequested, 15000));
        click(prompt, R.id.bt_accept);
        Intent timer = AppHost.awaitOpened();
        AppHost.assertOpened(TimerPage.class, timer);
        assertEquals("G1", AppHost.requests("giftride/accept").get(0).get("ride_id"));
        // Time and stop both carry response_time 30, and retry_count carries retry_time 10.
        assertEquals("30", timer.getStringExtra("Time"));
        assertEquals("30", timer.getStringExtra("stop"));
        assertEquals("10", timer.getStringExtra("retry_count"));
        assertEquals("R100", timer.getStringExtra("ride_ID"));
    }

    private int retries() {
        // Counts booking/retry posts so far, the polls made after the gift ride is accepted.
        return AppHost.requests("booking/retry").size();
    }

    @Test
    public void anAcceptedGiftRidePollsUntilTheResponseTimeRunsOut() throws Exception {
        acceptGiftRide();
        // With retry_time 10, the first poll is due 10 s after TimerPage opens, and the next after
        // 20 s.
        advance(10);
        assertTrue(AppHost.runUntil(() -> retries() == 1, 15000));
        // Each poll sends the user and the new ride R100, not the gift id G1.
        assertEquals("u1", AppHost.requests("booking/retry").get(0).get("user_id"));
        assertEquals("R100", AppHost.requests("booking/retry").get(0).get("ride_id"));
        advance(10);
        assertTrue(AppHost.runUntil(() -> retries() == 2, 15000));

        // 11 more seconds take the clock to 31 s, past response_time 30, so polling must stop. The
        // poll due at 30 s may or may not have run, so at most 3 are allowed, and another 60 s
        // must add none.
        advance(11);
        AppHost.runUntil(() -> false, 500);
        int afterTimeOut = retries();
        advance(60);
        AppHost.runUntil(() -> false, 500);
        assertEquals(afterTimeOut, retries());
        assertTrue(afterTimeOut <= 3);
    }

    @Test
    public void aDriverAcceptingTheGiftRideOpensTheTrip() throws Exception {
        JSONObject driver = new JSONObject();
        // Each listed driver field is set to x; only the ride id is checked afterwards.
        for (String key : new String[]{"driver_id", "driver_name", "driver_email", "driver_image", "driver_review", "driver_lat",
                "driver_lon", "min_pickup_duration", "phone_number", "vehicle_number", "vehicle_model"}) {
            driver.put(key, "x");
        }
        driver.put("ride_id", "R100");
        // acceptance Yes with a driver profile ends the polling on the first retry.
        standIn.reply("booking/retry", new JSONObject().put("status", "1").put("acceptance", "Yes")
                .put("response", new JSONObject().put("driver_profile", driver)).toString());
        acceptGiftRide();
        advance(10);
        Intent trip = AppHost.awaitOpened();
        AppHost.assertOpened(KotlinTripPageActivity.class, trip);
        assertEquals("R100", trip.getStringExtra("rideID"));
        // The timer is told to stop through the com.timerhandler.stop broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.timerhandler.stop".equals(i.getAction())));

        // After 60 more seconds the count is still 1, so no poll follows the acceptance.
        advance(60);
        AppHost.runUntil(() -> false, 500);
        assertEquals(1, retries());
    }

    @Test
    public void aFailedRetryShowsItsMessageAndOkRoutesOn() throws Exception {
        // A status of "0" from the retry shows its response text in an alert instead of opening
        // the trip.
        standIn.reply("booking/retry", "{\"status\": \"0\", \"response\": \"No drivers nearby\"}");
        acceptGiftRide();
        advance(10);
        // The latest dialog so far is passed in, so the wait needs the new alert.
        Dialog alert = AppHost.awaitDialog(ShadowDialog.getLatestDialog());
        assertTrue(AppHost.texts(alert).startsWith(app.getString(R.string.alert_label_title) + "\nNo drivers nearby\n"));
        click(alert, R.id.dialog_positive);
        AppHost.assertOpened(NavigationDrawer.class, AppHost.awaitOpened());
    }

    @Test
    public void aDeclinedGiftRideShowsAnErrorWhoseOkRoutesOn() throws Exception {
        standIn.reply("get-app-info", AppHost.appInfo("gift_ride_details", gift()));
        AppHost.startWithFix();
        Dialog prompt = AppHost.awaitDialog(null);
        click(prompt, R.id.bt_cancel);
        Dialog error = AppHost.awaitDialog(prompt);
        assertEquals("G1", AppHost.requests("giftride/reject").get(0).get("ride_id"));
        assertTrue(AppHost.texts(error).startsWith("ERROR\nYou declined the gift ride.\n"));
        click(error, R.id.dialog_positive);
        AppHost.assertOpened(NavigationDrawer.class, AppHost.awaitOpened());
    }
}
