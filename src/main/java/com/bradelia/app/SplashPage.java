/*
 * Runs the launch screen: it waits for the first location fix, asks the server for app settings,
 * stores them in the sessions, and then sends the user on to the next screen. On the main path,
 * updateClient calls setLocation, which runs AppInfoAsynTask, whose reply goes to getAppResponse.
 * That method opens Mobilelogin for a logged-out user, or runs UserLocationAsynTask for a
 * logged-in user, whose result leads to intentMethods. intentMethods first offers any pending
 * split-fare or gift-ride request taken from the settings reply, then follows a page named by a
 * push notification in onCreate, then an ongoing ride, and otherwise opens the home drawer.
 * Accepting a gift ride starts two handler timers that poll the retry endpoint until a driver
 * accepts or the response time runs out, and onDestroy stops them.
 */
package com.bradelia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.wang.avi.AVLoadingIndicatorView;
import com.bradelia.R;
import com.bradelia.AsynTask.RequestHandler;
import com.bradelia.NewKotlin.Di.view.activity.KotlinTripPageActivity;
import com.bradelia.mylibrary.dialog.PkDialog;
import com.bradelia.mylibrary.dialog.PkDialogWithoutButton;
import com.bradelia.mylibrary.gps.GPSTracker;
import com.bradelia.mylibrary.gps.Getlocation;
import com.bradelia.mylibrary.volley.ServiceRequest;
import com.bradelia.pojo.EmergencyPojo;
import com.bradelia.pojo.Giftride;
import com.bradelia.pojo.splitfare_request;
import com.bradelia.utils.AppInfoSessionManager;
import com.bradelia.utils.ConnectionDetector;
import com.bradelia.utils.SessionManager;
import com.bradelia.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Getlocation.Callbacks so that updateClient receives location fixes, and the first fix
 * starts the splash chain. Most fields are written by one step of the chain and read by a later
 * one, so the order of callbacks matters more than the order of the methods below.
 */
public class SplashPage extends Locationextends_activity implements Getlocation.Callbacks {
    /**
     * Static, so other screens can read it after the settings reply. It is set only when the info
     * object has phone_masking_status, and the same value is also saved to the session.
     */
    public static String PHONEMASKINGSTATUS = "";
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Latch for updateClient: it is set to 1 on the first fix, so later fixes don't start a second
     * settings request.
     */
    int is_loc_count = 0;
    Context context;
    /**
     * userID, sLatitude and sLongitude are filled by setLocation and sent by both AsyncTasks and
     * by the Volley requests. server_mode, site_mode, site_string and site_url come from the
     * settings reply; they choose the development dialog and the toast shown after routing.
     */
    private String userID = "", sLatitude = "", sLongitude = "", server_mode, site_mode, site_string, site_url;
    private ConnectionDetector cd;
    private Boolean isInternetPresent = false;
    private AppInfoAsynTask task;
    private ArrayList<EmergencyPojo> emergencyAraryList;
    private ServiceRequest mRequest;
    /**
     * Base64 text of the SHA-1 digest of the signing certificate, computed in onCreate. If there
     * are several signatures, only the last one's value remains. facebook_details_PostRequest
     * sends it as hash_key.
     */
    private String Str_HashKey = "";
    /**
     * True only after a status "1" reply whose response and info objects are both non-empty. The
     * storing and routing block of the settings handlers runs only then.
     */
    private boolean isAppInfoAvailable = false;
    final int PERMISSION_REQUEST_CODE = 111;
    private String About_Content = "", user_image = "", userName = "", Language_code = "";
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    com.google.android.gms.common.api.PendingResult<LocationSettingsResult> result;
    static final int REQUEST_LOCATION = 199;
    PkDialogWithoutButton mInfoDialog;
    /**
     * These stay empty in the code shown and are passed as they are into
     * appInfo_Session.setAppInfo, along with sCategoryImage.
     */
    String sPendingRideId = "" ,sRatingStatus = "", sCategoryImage = "", sOngoingRide = "", sOngoingRideId = "";
    String app_identity_name = "";
    private boolean isNeedBanner = true;
    AppInfoSessionManager appInfo_Session;
    /**
     * Set true when emergency_numbers is a non-empty array. Only then are the parsed contacts
     * written to the session.
     */
    private boolean isEmergencyAvailabe = false;
    GPSTracker gps;
    /**
     * sPage picks the destination in intentMethods and sType is forwarded with it. title, msg and
     * banner are used only for the Ads page; sRideId is used for the other push pages.
     */
    private String sPage = "", sType="", sRideId = "", title = "", msg = "", banner = "";
    /**
     * Set from the settings reply when split_details or gift_ride_details is an object with at
     * least one key. intentMethods shows the matching popup while the flag is true, and each
     * accept or decline reply sets it back to false before showing its dialog.
     */
    private boolean is_splitfare = false;
    private boolean is_giftride = false;
    /**
     * sp holds the split details from the settings reply. It feeds the split popup, its accept or
     * decline request, and the payment screens opened by AlertSplitfareError.
     */
    private splitfare_request sp;
    private Giftride giftRide;
    /**
     * Filled from notification extras in onCreate for the split_cost_request and gift_ride_request
     * pages. intentMethods reads it back when it builds the PushNotificationAlert intent.
     */
    splitfare_request splitfare_request ;
    /**
     * Shared by both popups; each show replaces the previous Dialog, so the button listeners
     * always dismiss the one they belong to.
     */
    private Dialog dialog ;
    SessionManager session;
    /**
     * count is the number of seconds responseTimeRunnable has counted so far. seconds is the
     * response_time limit taken from the gift-ride accept reply.
     */
    int count = 0;
    int seconds = 0;
    BroadcastReceiver updateReciver;
    /**
     * Both handlers are built during field setup, so they post to the looper of the thread that
     * creates the activity, which is the main thread. retryHandler drives retryRunnable and
     * mHandler drives the one-second counter, so each timer can be removed on its own.
     */
    private Handler retryHandler = new Handler();
    private Handler mHandler = new Handler();
    /**
     * riderId is the ride id from the gift-ride accept reply, sent with every retry. time_out is
     * the retry interval in seconds, kept as a string and parsed each time it is scheduled.
     */
    private String riderId = "";
    private String time_out = "0";
    private boolean is_gift_cancelled = false;
    /**
     * Empty means there is no ongoing ride, so intentMethods falls through to NavigationDrawer;
     * otherwise intentMethods reopens the trip page for this id.
     */
    private String ongoing_ride_id = "";
    /**
     * Swapped for location_text when a logged-in user's location post starts in getAppResponse.
     */
    private RelativeLayout app_logo_layout;
private TextView  location_text;
private AVLoadingIndicatorView avLoadingIndicatorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The activity itself. Callbacks later cast it to Activity to test isFinishing before they
        // show a dialog.
        context = this;
        cd = new ConnectionDetector(context);
        // A second launcher start while the task already runs just closes this instance
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        app_logo_layout = findViewById(R.id.app_logo_layout);
        location_text = findViewById(R.id.location_text);

        // A com.app.requestcancel broadcast runs intentMethods again, so the splash routes onward
        // as if the current step had finished. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.requestcancel");
        updateReciver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.app.requestcancel")) {
                    intentMethods();
                }
            }
        };
        registerReceiver(updateReciver, filter);
        // Only read here; setLocation checks connectivity again before any request is made.
        isInternetPresent = cd.isConnectingToInternet();

        // "SHA" is the standard Java alias for SHA-1. Each signing certificate's bytes are
        // digested and Base64 encoded with DEFAULT flags, which add a trailing newline. A failed
        // package lookup or a missing algorithm is swallowed and leaves Str_HashKey empty.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Str_HashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", Str_HashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // session holds the login state and user details read throughout the class.
        // appInfo_Session receives the stored settings in the settings handlers.
        session = new SessionManager(getApplicationContext());
        appInfo_Session = new AppInfoSessionManager(SplashPage.this);

        // setLocation reads its coordinates from this tracker, not from the Location passed to
        // updateClient.
        gps = new GPSTracker(getApplicationContext());

        emergencyAraryList = new ArrayList<>();

        // A push notification opens the app with a page extra. Nothing is routed here: these
        // values take effect only later, in intentMethods, once the settings reply has arrived.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("page")) {
                sPage = intent.getStringExtra("page");
                sType = intent.getStringExtra("type");
                // Ad details are kept in the session as well as in the fields, and setADS(true)
                // marks an ad as pending.
                if (sPage.equalsIgnoreCase("Ads")) {
                    title  = intent.getStringExtra("title");
                    msg  = intent.getStringExtra("msg");
                    banner  = intent.getStringExtra("banner");
                    session.setADS(true);
                    session.setAds(title, msg, banner);
                } else if (sPage.equalsIgnoreCase("split_cost_request")){

                    // Both request pages read the same five extras into splitfare_request.
                    // intentMethods forwards them to PushNotificationAlert with an Action matching
                    // the page.
                    splitfare_request = new splitfare_request();
                                      splitfare_request.setRide_id(intent.getStringExtra("ride_id"));
                                      splitfare_request.setSender_id(intent.getStringExtra("user_id"));
                                      splitfare_request.setSender_name(intent.getStringExtra("sender_name"));
                                      splitfare_request.setSender_img(intent.getStringExtra("sender_img"));
                                      splitfare_request.setSplit_message(intent.getStringExtra("split_message"));

                } else if (sPage.equalsIgnoreCase("gift_ride_request")){
                    splitfare_request = new splitfare_request();
                    splitfare_request.setRide_id(intent.getStringExtra("ride_id"));
                    splitfare_request.setSender_id(intent.getStringExtra("user_id"));
                    splitfare_request.setSender_name(intent.getStringExtra("sender_name"));
                    splitfare_request.setSender_img(intent.getStringExtra("sender_img"));
                    splitfare_request.setSplit_message(intent.getStringExtra("split_message"));

                }else {
                    // Any other page, such as track, farebreakup, rating or details, carries only
                    // a ride id.
                    sRideId = intent.getStringExtra("rideId");
                }
            }
        }
    }

    /**
     * Called with each location fix, but only the first fix starts setLocation, and only while
     * isLoading is false. Both SDK branches do the same thing.
     */
    @Override
    public void updateClient(Location location) {
        if (is_loc_count < 1) {
            is_loc_count = 1;
            if (!isLoading) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    setLocation();
                } else {

                    setLocation();

                }
            }
        }
    }

    /**
     * Two-button dialog. OK closes the splash and opens this app's store listing through the
     * market scheme, falling back to the web store page when no app handles that scheme. Cancel
     * only closes the splash.
     */
    private void Alert(String title, String mesage) {
        try {
            PkDialog mDialog = new PkDialog(this);
            mDialog.setDialogTitle(title);
            mDialog.setDialogMessage(mesage);
            mDialog.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    finish();
                    final String appPackageName = getPackageName();
                    try {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles market: URIs, which selects the web fallback below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            mDialog.setNegativeButton(getResources().getString(R.string.couponcode_label_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-button dialog whose OK dismisses it and closes the splash.
     */
    private void Alert1(String title, String mesage) {
        try {
            PkDialog mDialog = new PkDialog(this);
            mDialog.setDialogTitle(title);
            mDialog.setDialogMessage(mesage);
            mDialog.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK dismisses the dialog and calls intentMethods, so routing resumes. It is used for
     * split-fare success, gift-ride errors and retry errors. Because each reply clears its flag
     * before showing this dialog, intentMethods moves on to the next pending popup or to the
     * normal page. For example, with both a split and a gift request pending, accepting the split
     * ends here, and OK then opens the gift popup.
     */
    private void AlertSplitfare(String title, final String mesage) {
        try {
            PkDialog mDialog = new PkDialog(this);
            mDialog.setDialogTitle(title);
            mDialog.setDialogMessage(mesage);
            mDialog.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {

                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    intentMethods();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For status "3" OK opens PaymentListPage_Swipe and for "2" it opens CardPage, each with sp as
     * the splitfare extra. The splash is not finished, so going back returns here. For any other
     * status the OK press leaves the dialog open, since dismiss is called only inside those two
     * branches.
     */
    private void AlertSplitfareError(String title, final String mesage , final String status) {
        try {
            PkDialog mDialog = new PkDialog(this);
            mDialog.setDialogTitle(title);
            mDialog.setDialogMessage(mesage);
            mDialog.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.equalsIgnoreCase("3")) {
                        mDialog.dismiss();
                        // Status "3" leads to the payment-method list and status "2" to the card
                        // screen. Both receive the same split details so they can settle the same
                        // ride.
                        Intent intent = new Intent(SplashPage.this, PaymentListPage_Swipe.class);
                        intent.putExtra("splitfare", sp);
                        startActivity(intent);
                    }
                    else if (status.equalsIgnoreCase("2")) {
                        mDialog.dismiss();
                        Intent intent = new Intent(SplashPage.this, CardPage.class);
                        intent.putExtra("splitfare", sp);
                        startActivity(intent);
                    }
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as AlertSplitfare: OK dismisses the dialog and routes on through
     * intentMethods.
     */
    private void AlertGiftRide(String title, final String mesage) {
        try {
            PkDialog mDialog = new PkDialog(this);
            mDialog.setDialogTitle(title);
            mDialog.setDialogMessage(mesage);
            mDialog.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {

                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    intentMethods();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the settings request when the device is online. The logged-in and logged-out branches
     * do the same work: read userid from the session and the coordinates from GPSTracker, then run
     * AppInfoAsynTask. When offline, a dialog offers Retry, which calls this method again, or
     * Cancel, which closes the splash.
     */
    private void setLocation() {
        // A new detector on each call lets Retry see the current network state rather than the one
        // captured in onCreate.
        cd = new ConnectionDetector(SplashPage.this);
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (session.isLoggedIn()) {
                HashMap<String, String> user = session.getUserDetails();
                userID = user.get("userid");
                // The tracker's doubles become strings for the request map, for example 12.97
                // becomes "12.97".
                sLatitude = String.valueOf(gps.getLatitude());
                sLongitude = String.valueOf(gps.getLongitude());
                // Kept in a field so onDestroy can cancel it before its reply reaches a destroyed
                // activity.
                task = new AppInfoAsynTask();
                task.execute();
            } else {

                userID = session.getUserDetails().get("userid");
                sLatitude = String.valueOf(gps.getLatitude());
                sLongitude = String.valueOf(gps.getLongitude());
                task = new AppInfoAsynTask();
                task.execute();
            }
        } else {
            PkDialog mDialog = new PkDialog(SplashPage.this);
            mDialog.setDialogTitle(getResources().getString(R.string.No_internet_connection_found));
            mDialog.setDialogMessage(getResources().getString(R.string.No_internet_connection_found));
            mDialog.setPositiveButton(getResources().getString(R.string.timer_label_alert_retry), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    setLocation();
                }
            });
            mDialog.setNegativeButton(getResources().getString(R.string.timer_label_alert_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.show();
        }
    }


    /**
     * Volley version of the location post: it sends user_id, latitude and longitude. On success it
     * stores the reply's currency in the session. Success and network failure both continue with
     * intentMethods, and a reply without currency throws a JSONException that is caught before
     * routing still happens.
     */
    private void postRequest_SetUserLocation(String Url) {
        System.out.println("----------sLatitude----------" + sLatitude);
        System.out.println("----------sLongitude----------" + sLongitude);
        System.out.println("----------userID----------" + userID);

        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id", userID);
        jsonParams.put("latitude", sLatitude);
        jsonParams.put("longitude", sLongitude);

        System.out.println("-------------Splash UserLocation Url----------------" + Url);

        mRequest = new ServiceRequest(SplashPage.this);
        // The callbacks run after the request returns, so intentMethods is reached only once the
        // server has answered or the request has failed.
        mRequest.makeServiceRequest(Url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCompleteListener(String response) {
                System.out.println("-------------Splash UserLocation Response----------------" + response);

                try {
                    JSONObject json = new JSONObject(response);
                    session.setcurrency(json.getString("currency"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                intentMethods();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onErrorListener() {

                intentMethods();
            }
        });
    }

    /**
     * The popup check comes first. Split wins over gift, and only one popup is shown per call.
     * Popups don't finish the splash, because their accept and decline replies are still handled
     * here. Every other branch starts one screen, finishes the splash, and then sets the
     * transition, which applies to that finish. Pages are matched ignoring case, so "TRACK" and
     * "track" go to the same screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void intentMethods() {

        if( is_splitfare || is_giftride) {
            if (is_splitfare)
                showsplitfare_popup();
            else if (is_giftride)
                showgiftride_popup();
        }
         else {
            // track, farebreakup, rating and details pass the ride id and type. The receiving
            // screens read different key spellings: the trip page reads "rideID", and the others
            // read "RideID".
            if ("track".equalsIgnoreCase(sPage)) {
                Intent intent = new Intent(SplashPage.this, KotlinTripPageActivity.class);
                intent.putExtra("rideID", sRideId);
                intent.putExtra("type", sType);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if ("farebreakup".equalsIgnoreCase(sPage)) {
                Intent intent = new Intent(SplashPage.this, FareBreakUp.class);
                intent.putExtra("RideID", sRideId);
                intent.putExtra("type", sType);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);

            } else if ("rating".equalsIgnoreCase(sPage)) {
                Intent intent = new Intent(SplashPage.this, MyRideRating.class);
                intent.putExtra("RideID", sRideId);
                intent.putExtra("type", sType);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);

            } else if ("Ads".equalsIgnoreCase(sPage)) {
                // AdsPage starts with FLAG_ACTIVITY_NEW_TASK. The banner extra is added only when
                // banner is not the empty string.
                Intent intent = new Intent(SplashPage.this, AdsPage.class);
                intent.putExtra("AdsTitle", title);
                intent.putExtra("AdsMessage", msg);
                intent.putExtra("type", sType);
                if (!"".equalsIgnoreCase(banner))
                    intent.putExtra("AdsBanner", banner);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if ("details".equalsIgnoreCase(sPage)) {
                Intent intent = new Intent(SplashPage.this, MyRidesDetail.class);
                intent.putExtra("RideID", sRideId);
                intent.putExtra("type", sType);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if (sPage.equalsIgnoreCase("split_cost_request")) {
                // These two branches rely on splitfare_request from onCreate, which is set only
                // when the notification carried the same page name.
                Intent intent = new Intent(context, PushNotificationAlert.class);
                intent.putExtra("Action", "split_cost_request");
                intent.putExtra("ride_id", splitfare_request.getRide_id());
                intent.putExtra("user_id", splitfare_request.getSender_id());
                intent.putExtra("sender_name", splitfare_request.getSender_name());
                intent.putExtra("sender_img", splitfare_request.getSender_img());
                intent.putExtra("split_message", splitfare_request.getSplit_message());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if (sPage.equalsIgnoreCase("gift_ride_request")) {
                Intent intent = new Intent(context, PushNotificationAlert.class);
                intent.putExtra("Action", "gift_ride_request");
                intent.putExtra("ride_id", splitfare_request.getRide_id());
                intent.putExtra("user_id", splitfare_request.getSender_id());
                intent.putExtra("sender_name", splitfare_request.getSender_name());
                intent.putExtra("sender_img", splitfare_request.getSender_img());
                intent.putExtra("split_message", splitfare_request.getSplit_message());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if ("".equalsIgnoreCase(ongoing_ride_id)) {
                Intent intent = new Intent(SplashPage.this, NavigationDrawer.class);
                intent.putExtra("", "");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                // The settings reply reported an ongoing ride, so its trip page is reopened with
                // that id and no type.
                Intent intent = new Intent(SplashPage.this, KotlinTripPageActivity.class);
                intent.putExtra("rideID", ongoing_ride_id);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Below API 23 there is no runtime grant for writing system settings, so this returns true.
     * From API 23 on it asks Settings.System.canWrite.
     */
    private boolean hasWriteSettingsPermission(Context ctxt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (android.provider.Settings.System.canWrite(ctxt));
        }
        return (true);
    }

    /**
     * Opens the system screen where the user grants write-settings access. FLAG_ACTIVITY_NEW_TASK
     * lets the start work from any context. The settings handlers call it only for a
     * disabled_person "yes" user without the grant, and they don't wait for the outcome.
     */
    private void changeWriteSettingsPermission(Context ctxt) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctxt.startActivity(intent);
    }

    /**
     * Needs sp, which the settings handlers set whenever they set is_splitfare. The dialog can't
     * be cancelled by back or by an outside touch, so the user must accept or reject. Each button
     * dismisses the dialog, and the server's reply then decides the next screen.
     */
    public void showsplitfare_popup() {


        dialog = new Dialog(SplashPage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.splitfare_accept_decline);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The window animation is set through the attributes before show, so the window uses it
        // when it first appears.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.windowAnimations = R.style.Animations_photo_Picker;
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView tv_message = dialog.findViewById(R.id.tv_message);
        TextView tv_hi = dialog.findViewById(R.id.tv_hi);
        // Greets the user by the session's username, for example "Hi " followed by the stored
        // name.
        tv_hi.setText("Hi "+session.getUserDetails().get("username"));
        // Shows the split message and the fee message on two lines.
        tv_message.setText(sp.getSplit_message()+"\n " + sp.getSplit_fee_msg());

        Button bt_accept = dialog.findViewById(R.id.bt_accept);
        Button bt_cancel = dialog.findViewById(R.id.bt_cancel);
        ImageView iv_splitfare = dialog.findViewById(R.id.iv_splitfare);
        // Image load failures are swallowed, so the popup still shows without the sender's
        // picture.
        try {
            Glide.with(SplashPage.this).load(sp.getSender_img()).into(iv_splitfare);
        }catch (Exception ex){}


        // Reject and accept post to different endpoints with the same parameters, built in
        // postRequest_Splitfare_accept_decline.
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                postRequest_Splitfare_accept_decline("https://api.rides.example/v1/api/splitcost/reject");
            }
        });

        bt_accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                postRequest_Splitfare_accept_decline("https://api.rides.example/v1/api/splitcost/accept");
            }
        });


    }


    /**
     * Uses the same layout as the split popup, filled from giftRide. The greeting view is left as
     * the layout defines it, and the image goes through Utils.loadImage. Needs giftRide, which the
     * settings handlers set together with is_giftride.
     */
    public void showgiftride_popup() {


        dialog = new Dialog(SplashPage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.splitfare_accept_decline);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.windowAnimations = R.style.Animations_photo_Picker;
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView tv_message = dialog.findViewById(R.id.tv_message);
        tv_message.setText(giftRide.getGift_message());

        Button bt_accept = dialog.findViewById(R.id.bt_accept);
        Button bt_cancel = dialog.findViewById(R.id.bt_cancel);
        ImageView iv_splitfare = dialog.findViewById(R.id.iv_splitfare);
        try {
            Utils.loadImage(SplashPage.this, giftRide.getSender_img(), iv_splitfare);
        }catch (Exception ex){}


        // Reject and accept post the gift ride's id. Only the accept reply with status "1" starts
        // the retry timers and TimerPage.
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                postRequest_GiftRide_accept_decline("https://api.rides.example/v1/api/giftride/reject");
            }
        });

        bt_accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                postRequest_GiftRide_accept_decline("https://api.rides.example/v1/api/giftride/accept");
            }
        });


    }

    /**
     * Posts user_id and sp's ride id to the accept or reject endpoint. Status "1" shows a success
     * dialog with response.message; any other status goes to AlertSplitfareError with the response
     * value and the status. Both paths clear is_splitfare first, so the next intentMethods call
     * won't reopen this popup. On a network failure the flag stays true and the generic dialog is
     * shown while the activity is alive.
     */
    private void postRequest_Splitfare_accept_decline(String Url) {
        System.out.println("-------------Splash App Information Url----------------" + Url);
        HashMap<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("user_id", userID);
        jsonParams.put("ride_id", sp.getRide_id());

        mRequest = new ServiceRequest(SplashPage.this);
        mRequest.makeServiceRequest(Url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
            @Override
            public void onCompleteListener(String response) {

                System.out.println("-------------SplashPage appinfo----------------" + response);

                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        is_splitfare = false;

                        // On success, response is an object with a message key. On other statuses,
                        // response is read as a string.
                        JSONObject response1 = json.getJSONObject("response");
                        AlertSplitfare("SUCCESS", response1.getString("message"));


                    } else {
                        is_splitfare = false;

                        AlertSplitfareError("ERROR",json.getString("response") , status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorListener() {
                try {
                    // context is this activity, so the cast holds. The isFinishing check keeps the
                    // dialog from opening on a window that is closing.
                    if (!((Activity) context).isFinishing()) {

                        showAppInfoDialog();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * On status "1" this starts two timers and opens TimerPage, but the splash stays open
     * underneath, so retry replies and acceptance are still handled here. retryRunnable first runs
     * after retry_time seconds and then repeats at that interval. responseTimeRunnable counts up to
     * response_time seconds and then stops the polling. For example, with response_time "60" and
     * retry_time "10", retries go out at 10 s, 20 s and so on until about 60 s. TimerPage gets
     * response_time as both "Time" and "stop".
     */
    private void postRequest_GiftRide_accept_decline(String Url) {
        System.out.println("-------------Splash App Information Url----------------" + Url);
        HashMap<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("user_id", userID);
        jsonParams.put("ride_id", giftRide.getRide_id());

        mRequest = new ServiceRequest(SplashPage.this);
        mRequest.makeServiceRequest(Url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
            @Override
            public void onCompleteListener(String response) {

                System.out.println("-------------SplashPage appinfo----------------" + response);

                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        is_giftride = false;
                        JSONObject response1 = json.getJSONObject("response");


                        // response_time, in seconds, becomes both the counter limit and
                        // TimerPage's Time and stop extras.
                        String time = response1.getString("response_time");
                        seconds = Integer.parseInt(time);
                        time_out = response1.getString("retry_time");
                        riderId = response1.getString("ride_id");
                        // The first retry waits retry_time seconds: "10" gives 10 * 1000 = 10000
                        // ms. Later ticks are rescheduled by retryRunnable itself.
                        retryHandler.postDelayed(retryRunnable, Integer.parseInt(time_out) * 1000);

                        // post rather than postDelayed, so the counter's first tick runs right
                        // away.
                        mHandler.post(responseTimeRunnable);
                        // The static flag is cleared before TimerPage starts.
                        TimerPage.isrecreate = false;
                        Intent localIntent1 = new Intent(SplashPage.this, TimerPage.class);
                        localIntent1.putExtra("Time", time);
                        localIntent1.putExtra("stop", time);
                        localIntent1.putExtra("retry_count", time_out);
                        localIntent1.putExtra("ride_ID", riderId);
                        // A gift ride sends no pickup coordinates, so both extras are empty
                        // strings.
                        localIntent1.putExtra("userLat", "");
                        localIntent1.putExtra("userLong", "");
                        startActivity(localIntent1);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    } else {
                        // A non-"1" status shows the server's text through AlertSplitfare, whose
                        // OK routes on through intentMethods.
                        is_giftride = false;

                        AlertSplitfare("ERROR",json.getString("response"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorListener() {
                try {
                    if (!((Activity) context).isFinishing()) {

                        showAppInfoDialog();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

/**
 * Asks the server whether a driver has taken the gift ride. When the acceptance is "No", the
 * timers keep running, so the next tick asks again. When it is "Yes", both timers stop, a
 * com.timerhandler.stop broadcast goes out, and the trip page opens. A non-"1" status shows the
 * server's message. Network failures are ignored until the next tick.
 */
private void RetryRideRequest(String url,String rideID){
        try{
            System.out.println("--------------Retry Ride Request url-------------------"+url);

            // Reads the user id fresh from the session instead of using userID.
            String user_id = session.getUserDetails().get("userid");

            HashMap<String, String> jsonParams = new HashMap<String, String>();
            jsonParams.put("user_id",user_id);
            jsonParams.put("ride_id",rideID);

            System.out.println("--------------Retry Ride Request jsonParams-------------------"+jsonParams);

            mRequest = new ServiceRequest(SplashPage.this);
            mRequest.makeServiceRequest(url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
                @Override
                public void onCompleteListener(String response) {

                    System.out.println("--------------Retry Ride Request reponse-------------------"+response);

                    String rideId="";
                    try {
                        JSONObject object=new JSONObject(response);
                        // An empty reply object does nothing, and polling continues.
                        if(object.length()>0){
                            String status=object.getString("status");
                            if (status.equalsIgnoreCase("1")) {
                                String acceptance=object.getString("acceptance");
                                if(acceptance.equalsIgnoreCase("No")){

                                }

                                if(acceptance.equalsIgnoreCase("Yes")) {
                                    // Every driver_profile key must be present. A missing one
                                    // throws a JSONException inside the same try, which skips the
                                    // hand-off below.
                                    JSONObject jobject=object.getJSONObject("response");
                                    JSONObject profileArr= jobject.getJSONObject("driver_profile");
                                    String drivId=profileArr.getString("driver_id");
                                    String drivName=profileArr.getString("driver_name");
                                    String email=profileArr.getString("driver_email");
                                    String img=profileArr.getString("driver_image");
                                    String rating=profileArr.getString("driver_review");
                                    String lat=profileArr.getString("driver_lat");
                                    String lon=profileArr.getString("driver_lon");
                                    String time=profileArr.getString("min_pickup_duration");
                                    // Of the values read here, only rideId is used after this
                                    // block, as the trip page's rideID extra.
                                    rideId=profileArr.getString("ride_id");
                                    String mobileNum=profileArr.getString("phone_number");
                                    String vehicleNum=profileArr.getString("vehicle_number");
                                    String vehicleModel=profileArr.getString("vehicle_model");

                                }

                                if (acceptance.equalsIgnoreCase("Yes")) {

                                    // Removing both callbacks stops the polling and the counter,
                                    // and the broadcast is sent for the timer screen. The splash
                                    // itself is not finished, and both handlers are also cleared
                                    // again in onDestroy.
                                    retryHandler.removeCallbacks(retryRunnable);
                                    mHandler.removeCallbacks(responseTimeRunnable);
                                    Intent localIntent = new Intent();
                                    localIntent.setAction("com.timerhandler.stop");
                                    sendBroadcast(localIntent);
                                    Intent intent = new Intent(SplashPage.this, KotlinTripPageActivity.class);
                                    intent.putExtra("rideID", rideId);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            }

                            else {
                                // A non-"1" status shows the server's response text. OK routes
                                // through intentMethods, while the timers keep running until the
                                // counter ends them.
                                String response1 = object.getString("response");
                                AlertSplitfare( getResources().getString(R.string.alert_label_title),response1);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failed requests are left to the next retryRunnable tick.
                @Override
                public void onErrorListener() {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
}

    // Polls the server for a driver until the retry timer is stopped
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            System.out.println("-----------***********----jai-----RETRY-------************------------");
            // Each tick sends the riderId stored by the latest accept reply.
            RetryRideRequest("https://api.rides.example/v1/api/booking/retry",riderId);
            // The runnable reschedules itself every retry_time seconds until responseTimeRunnable or
            // an acceptance removes it. time_out is re-read on each tick.
            retryHandler.postDelayed(this, Long.parseLong(time_out) * 1000);
        }

    };



    // Counts the response time down and stops the polling when it runs out
    Runnable responseTimeRunnable = new Runnable() {
        @Override
        public void run() {

            // Example with seconds 60: the run at 0 s raises count to 1, and the run at 59 s
            // raises it to 60. The run at 60 s finds count equal to seconds and ends both timers.
            // With seconds 0, the first run stops everything at once.
            if (count < seconds) {
                ++count;
                System.out.println("-----prabu--user timer---------" + count);
                mHandler.postDelayed(this, 1000);
            }

            else {
                mHandler.removeCallbacks(this);
                retryHandler.removeCallbacks(retryRunnable);
                System.out.println("---prabu----user timer--finised-------" + count);
                // mRequest is the most recent ServiceRequest created by any method here, so this
                // cancels only whichever request was built last, usually a retry.
                if (mRequest != null) {
                    mRequest.cancelRequest();
                }
            }

        }
    };





    /**
     * Volley variant of the settings request. It also sends user_type "user", and its parsing
     * matches getAppResponse. Differences: its logged-in branch calls postRequest_SetUserLocation
     * without swapping the logo view, a JSONException shows no dialog, and a network error does
     * nothing.
     */
    private void postRequest_AppInformation(String Url) {
        System.out.println("-------------Splash App Information Url----------------" + Url);
        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_type", "user");
        jsonParams.put("id", userID);
        jsonParams.put("lat", sLatitude);
        jsonParams.put("lon", sLongitude);

        System.out.println("-------------appinfo---------jsonParams-------" + jsonParams);

        mRequest = new ServiceRequest(SplashPage.this);
        mRequest.makeServiceRequest(Url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
            @Override
            public void onCompleteListener(String response) {

                System.out.println("-------------SplashPage appinfo----------------" + response);

                // Locals collect the reply's values until the routing block writes them to the
                // sessions in one place.
                String site_emailid = "", site_contact_number = "", site_url = "", xmpp_url = "", xmpp_server = "", facebook_id = "", gplus_id = "", mContactNumber = "", mContactAddress = "",pooling= "";

                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        JSONObject response1 = json.getJSONObject("response");
                        if(response1.length() > 0) {
                            JSONObject mInfoObject = response1.getJSONObject("info");
                            if(mInfoObject.length() > 0){

                                // The S3 fields are read only when s3_bucket_name is present; the
                                // access and secret keys are then required too. The three values
                                // are stored together in the session.
                                if(mInfoObject.has("s3_bucket_name")){
                                    String bucketName = mInfoObject.getString("s3_bucket_name");
                                    String accessKey = mInfoObject.getString("s3_access_key");
                                    String secretKey = mInfoObject.getString("s3_secret_key");
                                    session.setS3Info(bucketName, accessKey, secretKey);
                                }

                                // The plain getString keys must all be present, because a missing
                                // one throws and ends the parse before anything is stored.
                                site_emailid = mInfoObject.getString("site_contact_mail");
                                site_contact_number = mInfoObject.getString("customer_service_number");
                                site_url = mInfoObject.getString("site_url");
                                xmpp_url = mInfoObject.getString("xmpp_host_url");
                                xmpp_server = mInfoObject.getString("xmpp_host_name");
                                session.setXmpp(xmpp_url,xmpp_server);
                                facebook_id = mInfoObject.getString("facebook_id");
                                gplus_id = mInfoObject.getString("google_plus_app_id");
                                app_identity_name = mInfoObject.getString("app_identity_name");
                                server_mode = mInfoObject.getString("server_mode");
                                site_mode = mInfoObject.getString("site_mode");
                                site_string = mInfoObject.getString("site_mode_string");
                                // The local site_url hides the field of the same name, so the
                                // field is written through SplashPage.this.
                                SplashPage.this.site_url = mInfoObject.getString("site_url");
                                About_Content = mInfoObject.getString("about_content");
                                user_image = mInfoObject.getString("user_image");
                                userName = mInfoObject.getString("user_name");
                                Language_code = mInfoObject.getString("lang_code");


                                // For "yes" the session flag is set, and the system write-settings
                                // screen opens if that access is missing. Any other value clears
                                // the flag; if the key is absent, the stored flag is left
                                // unchanged.
                                if (mInfoObject.has("disabled_person")) {

                                    String disabledperson = mInfoObject.getString("disabled_person");
                                    if (disabledperson.equalsIgnoreCase("yes")) {
                                        session.setDisableperson(true);
                                        if(!hasWriteSettingsPermission(SplashPage.this)){
                                            changeWriteSettingsPermission(SplashPage.this);
                                        }
                                    } else {
                                        session.setDisableperson(false);
                                    }
                                }

                                if(mInfoObject.has("ongoing_ride_id")){
                                    ongoing_ride_id = mInfoObject.getString("ongoing_ride_id");
                                }
                                if (mInfoObject.has("customer_service_number")) {
                                    mContactNumber = mInfoObject.getString("customer_service_number");

                                }

                                if (mInfoObject.has("site_contact_address")) {
                                    mContactAddress = mInfoObject.getString("site_contact_address");

                                }

                                // A missing pooling key counts as "0" in the value saved by
                                // setShareStatus.
                                if (mInfoObject.has("pooling")) {
                                    pooling = mInfoObject.getString("pooling");

                                } else
                                    pooling = "0";

                                if (mInfoObject.has("phone_masking_status")) {
                                    PHONEMASKINGSTATUS = mInfoObject.getString("phone_masking_status");
                                    session.setKeyPhoneMaskingStatus(PHONEMASKINGSTATUS);
                                    System.out.println("=====>>>===PHONEMASKINGSTATUS ==========>>>>> " + PHONEMASKINGSTATUS);
                                }

                                // get throws when emergency_numbers is missing, so that key is
                                // required. An empty array leaves the earlier list alone and marks
                                // no contacts available.
                                if (mInfoObject.get("emergency_numbers") instanceof JSONArray) {
                                    JSONArray ar = mInfoObject.getJSONArray("emergency_numbers");
                                    if (ar.length() > 0) {
                                        emergencyAraryList.clear();
                                        for (int k = 0; k < ar.length(); k++) {
                                            JSONObject emergencyObj = ar.getJSONObject(k);

                                            EmergencyPojo pojo = new EmergencyPojo();
                                            pojo.setTitle(emergencyObj.getString("title"));
                                            pojo.setNumber(emergencyObj.getString("number"));
                                            emergencyAraryList.add(pojo);
                                        }
                                        isEmergencyAvailabe = true;
                                    } else {
                                        isEmergencyAvailabe = false;
                                    }
                                }

                                // gift_ride_status only gates the check. Details sent as an array
                                // mean no pending gift; an object with keys builds giftRide and
                                // marks it pending. An empty object leaves is_giftride as it was.
                                if (mInfoObject.has("gift_ride_status")) {

                                    if (mInfoObject.get("gift_ride_details") instanceof JSONArray) {
                                       is_giftride = false;
                                    } else if (mInfoObject.get("gift_ride_details") instanceof JSONObject) {
                                        JSONObject ar = mInfoObject.getJSONObject("gift_ride_details");
                                        if(ar.length() > 0) {
                                            is_giftride = true;
                                            giftRide = new Giftride();
                                            giftRide.setRide_id(ar.getString("ride_id"));
                                            giftRide.setSender_id( ar.getString("sender_id"));
                                            giftRide.setSender_name( ar.getString("sender_name"));
                                            giftRide.setSender_img(ar.getString("sender_img"));
                                            giftRide.setGift_message(ar.getString("gift_message"));
                                        }
                                    }

                                }

                                // Same rule for split_details: an array means nothing is pending,
                                // and an object with keys fills sp, including the fee message
                                // shown in the popup.
                                if (mInfoObject.has("split_details")) {

                                    if (mInfoObject.get("split_details") instanceof JSONArray) {
                                        is_splitfare = false;
                                    } else if (mInfoObject.get("split_details") instanceof JSONObject) {
                                        JSONObject ar = mInfoObject.getJSONObject("split_details");
                                        if(ar.length() > 0) {
                                            is_splitfare = true;
                                            sp = new splitfare_request();
                                            sp.setRide_id(ar.getString("ride_id"));
                                            sp.setSender_id( ar.getString("sender_id"));
                                            sp.setSender_img( ar.getString("sender_img"));
                                            sp.setSender_name(ar.getString("sender_name"));
                                            sp.setSplit_message(ar.getString("split_message"));
                                            sp.setSplit_fee_msg(ar.getString("split_fee_msg"));
                                        }
                                    }

                                }
                                isAppInfoAvailable = true;
                            }
                            else
                                isAppInfoAvailable = false;
                        }
                        else
                            isAppInfoAvailable = false;
                    }
                    else{
                        // Any status other than "1" leaves nothing to store, and the block below
                        // shows the generic dialog.
                        isAppInfoAvailable = false;
                        site_emailid = "";
                        site_contact_number = "";
                        site_url = "";
                        xmpp_url = "";
                        xmpp_server = "";
                        facebook_id = "";
                        gplus_id = "";
                    }


                    if(status.equalsIgnoreCase("1") && isAppInfoAvailable) {
                        Locale mylocale = null;
                        session.getLanaguage();
                        // Only en, ta and es are recognised; any other code, for example "fr",
                        // falls back to English. The choice is also saved through
                        // session.setlamguage.
                        switch (Language_code) {
                            case "en":
                                mylocale = new Locale("en");
                                session.setlamguage("en", "en");
                                break;
                            case "ta":
                                mylocale = new Locale("ta");
                                session.setlamguage("ta", "ta");
                                break;
                            case "es":
                                mylocale = new Locale("es");
                                session.setlamguage("es", "es");
                                break;
                            default:
                                mylocale = new Locale("en");
                                session.setlamguage("en", "en");
                                break;
                        }
                        // The locale is set as the process default and pushed into the
                        // application's resources, so screens opened afterwards load strings in
                        // that language.
                        Locale.setDefault(mylocale);
                        Configuration config = new Configuration();

                        config.locale = mylocale;

                        SplashPage.this.getApplicationContext().getResources().updateConfiguration(config,
                                SplashPage.this.getApplicationContext().getResources()
                                        .getDisplayMetrics());

                        // Settings are stored before routing, because the next screens read them
                        // from the sessions.
                        appInfo_Session.setAppInfo(site_emailid,
                                site_contact_number, site_url, xmpp_url,
                                xmpp_server, facebook_id, gplus_id, sCategoryImage, sOngoingRide, sOngoingRideId, sPendingRideId, sRatingStatus);
                        session.setAgent(app_identity_name);
                        session.setAbout(About_Content);
                        session.setcustomerdetail(mContactNumber, mContactAddress);
                        session.setShareStatus(pooling);

                        if (isEmergencyAvailabe)
                            session.putEmergencyContactDetails(emergencyAraryList);

                        // Development mode shows a buttonless notice with the server's text and
                        // routes nowhere, so the splash stays on screen.
                        if(site_mode.equalsIgnoreCase("development")) {
                            mInfoDialog = new PkDialogWithoutButton(SplashPage.this);
                            mInfoDialog.setDialogTitle("ALERT");
                            mInfoDialog.setDialogMessage(site_string);
                            mInfoDialog.show();
                        } else if (session.isLoggedIn() ) {
                            // A logged-in user's location is posted next, and its reply continues
                            // with intentMethods.
                            postRequest_SetUserLocation("https://api.rides.example/v1/api/user/location/update");

                        } else {

                            // Every branch here opens Mobilelogin and closes the splash, whatever
                            // isNeedBanner and the banner flag say.
                            if (isNeedBanner) {
                                if (session.isbanner()) {
                                    Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                                    startActivity(i);
                                    finish();
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                } else {
                                    Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                                    startActivity(i);
                                    finish();
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            } else {
                                Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.enter, R.anim.exit);

                            }
                        }

                        // Server mode "0" shows the site URL as a toast. This runs after whichever
                        // routing branch was taken.
                        if(server_mode.equalsIgnoreCase("0")){
                            Toast.makeText(context, SplashPage.this.site_url, Toast.LENGTH_SHORT).show();
                        }
                    } else if (!((Activity) context).isFinishing()) {

                        showAppInfoDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorListener() {

            }
        });
    }

    /**
     * Generic failure notice built from string resources. It is used by the settings handlers and
     * by the accept or decline network failures.
     */
    private void showAppInfoDialog() {
        mInfoDialog = new PkDialogWithoutButton(SplashPage.this);
        mInfoDialog.setDialogTitle(getResources().getString(R.string.app_info_header_textView));
        mInfoDialog.setDialogMessage(getResources().getString(R.string.app_info_content));
        mInfoDialog.show();
    }

    /**
     * True only when fine location is granted.
     */
    private boolean checkAccessFineLocationPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when coarse location is granted.
     */
    private boolean checkAccessCoarseLocationPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when external-storage writing is granted.
     */
    private boolean checkWriteExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests all three permissions in one prompt, and the reply is tagged with
     * PERMISSION_REQUEST_CODE, 111.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Compares the class's full name with each running service's class name and stops at the first
     * match. From API 26 on, getRunningServices lists only the caller's own services, so only this
     * app's services can match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean running = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                System.out.println("1 already running");
                running = true;
                break;
            }
            System.out.println("2 not running");
        }
        System.out.println("3 not running");
        return running;
    }

    /**
     * Adds nothing to the superclass; the splash chain starts from the location callback, not from
     * resume.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * A first back press, with repeat count 0, closes the splash and consumes the event. Any other
     * key returns false without calling the superclass, which reports it as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            finish();
            return true;
        }
        return false;
    }

    /**
     * Posts the computed key hash with a fixed package name. The reply is only logged, and
     * failures are ignored.
     */
    private void facebook_details_PostRequest(String Url) {
        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("hash_key", Str_HashKey);
        jsonParams.put("package_name", "com.qwiky");
        new ServiceRequest(SplashPage.this).makeServiceRequest(Url, Request.Method.POST, jsonParams, new ServiceRequest.ServiceListener() {
            @Override
            public void onCompleteListener(String response) {

                Log.e("facebookpost------", response);
            }


            @Override
            public void onErrorListener() {

            }
        });

    }

    /**
     * The unregister is guarded because the early finish in onCreate returns before the receiver
     * exists. Cancelling the AsyncTasks keeps their onPostExecute from routing out of a destroyed
     * activity, and removing the gift-ride timers stops their polling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateReciver != null)
        unregisterReceiver(updateReciver);
        if(task != null)
            task.cancel(true);
        if(locationasyntask != null)
            locationasyntask.cancel(true);
        retryHandler.removeCallbacks(retryRunnable);
        mHandler.removeCallbacks(responseTimeRunnable);
    }

    /**
     * updateClient starts setLocation only while this is false.
     */
    private boolean isLoading = false;

    /**
     * This handles the get-app-info reply from AppInfoAsynTask. isAppInfoAvailable becomes true
     * only for status "1" with a non-empty response and a non-empty info object. Any other reply
     * shows the generic dialog while the activity is alive. The plain getString keys must all be present: a
     * missing one throws JSONException, as does a failed request's empty reply, and the generic
     * dialog is shown then too.
     */
    public void getAppResponse(String response) {
        // Logged as received, before parsing; the parsing rules below match
        // postRequest_AppInformation.
        System.out.println("-------------SplashPage appinfo----------------" + response);

        String site_emailid = "", site_contact_number = "", site_url = "", xmpp_url = "", xmpp_server = "", facebook_id = "", gplus_id = "", mContactNumber = "", mContactAddress = "",pooling= "";

        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("1")) {
                JSONObject response1 = json.getJSONObject("response");
                if(response1.length() > 0) {
                    JSONObject mInfoObject = response1.getJSONObject("info");
                    if(mInfoObject.length() > 0){

                        // The S3 triple is stored only when the bucket name key exists, and the
                        // session receives all three values together.
                        if(mInfoObject.has("s3_bucket_name")){
                            String bucketName = mInfoObject.getString("s3_bucket_name");
                            String accessKey = mInfoObject.getString("s3_access_key");
                            String secretKey = mInfoObject.getString("s3_secret_key");
                            session.setS3Info(bucketName, accessKey, secretKey);
                        }

                        site_emailid = mInfoObject.getString("site_contact_mail");
                        site_contact_number = mInfoObject.getString("customer_service_number");
                        site_url = mInfoObject.getString("site_url");
                        xmpp_url = mInfoObject.getString("xmpp_host_url");
                        xmpp_server = mInfoObject.getString("xmpp_host_name");
                        session.setXmpp(xmpp_url,xmpp_server);
                        facebook_id = mInfoObject.getString("facebook_id");
                        gplus_id = mInfoObject.getString("google_plus_app_id");
                        app_identity_name = mInfoObject.getString("app_identity_name");
                        server_mode = mInfoObject.getString("server_mode");
                        site_mode = mInfoObject.getString("site_mode");
                        site_string = mInfoObject.getString("site_mode_string");
                        this.site_url = mInfoObject.getString("site_url");
                        About_Content = mInfoObject.getString("about_content");
                        user_image =  mInfoObject.getString("user_image");
                        userName = mInfoObject.getString("user_name");
                        Language_code = mInfoObject.getString("lang_code");


                        // A disabled user without write-settings access is sent to the system
                        // screen while the parse continues.
                        if (mInfoObject.has("disabled_person")) {

                            String disabledperson = mInfoObject.getString("disabled_person");
                            if (disabledperson.equalsIgnoreCase("yes")) {
                                session.setDisableperson(true);
                                if(!hasWriteSettingsPermission(SplashPage.this)){
                                    changeWriteSettingsPermission(SplashPage.this);
                                }
                            } else {
                                session.setDisableperson(false);
                            }
                        }

                        // Kept in a field, because intentMethods reads it much later, after the
                        // location post returns.
                        if(mInfoObject.has("ongoing_ride_id")){
                            ongoing_ride_id = mInfoObject.getString("ongoing_ride_id");
                        }
                        if (mInfoObject.has("customer_service_number")) {
                            mContactNumber = mInfoObject.getString("customer_service_number");

                        }

                        if (mInfoObject.has("site_contact_address")) {
                            mContactAddress = mInfoObject.getString("site_contact_address");

                        }

                        if (mInfoObject.has("pooling")) {
                            pooling = mInfoObject.getString("pooling");

                        } else
                            pooling = "0";

                        if (mInfoObject.has("phone_masking_status")) {
                            PHONEMASKINGSTATUS = mInfoObject.getString("phone_masking_status");
                            session.setKeyPhoneMaskingStatus(PHONEMASKINGSTATUS);
                            System.out.println("=====>>>===PHONEMASKINGSTATUS ==========>>>>> " + PHONEMASKINGSTATUS);
                        }

                        // The emergency list is cleared and refilled only for a non-empty array,
                        // so a reply with an empty array keeps any earlier entries in memory.
                        if (mInfoObject.get("emergency_numbers") instanceof JSONArray) {
                            JSONArray ar = mInfoObject.getJSONArray("emergency_numbers");
                            if (ar.length() > 0) {
                                emergencyAraryList.clear();
                                for (int k = 0; k < ar.length(); k++) {
                                    JSONObject emergencyObj = ar.getJSONObject(k);

                                    EmergencyPojo pojo = new EmergencyPojo();
                                    pojo.setTitle(emergencyObj.getString("title"));
                                    pojo.setNumber(emergencyObj.getString("number"));
                                    emergencyAraryList.add(pojo);
                                }
                                isEmergencyAvailabe = true;
                            } else {
                                isEmergencyAvailabe = false;
                            }
                        }

                        // These two blocks decide whether intentMethods opens a popup before any
                        // page routing.
                        if (mInfoObject.has("gift_ride_status")) {

                            if (mInfoObject.get("gift_ride_details") instanceof JSONArray) {
                                is_giftride = false;
                            } else if (mInfoObject.get("gift_ride_details") instanceof JSONObject) {
                                JSONObject ar = mInfoObject.getJSONObject("gift_ride_details");
                                if(ar.length() > 0) {
                                    is_giftride = true;
                                    giftRide = new Giftride();
                                    giftRide.setRide_id(ar.getString("ride_id"));
                                    giftRide.setSender_id( ar.getString("sender_id"));
                                    giftRide.setSender_name( ar.getString("sender_name"));
                                    giftRide.setSender_img(ar.getString("sender_img"));
                                    giftRide.setGift_message(ar.getString("gift_message"));
                                }
                            }

                        }

                        if (mInfoObject.has("split_details")) {

                            if (mInfoObject.get("split_details") instanceof JSONArray) {
                                is_splitfare = false;
                            } else if (mInfoObject.get("split_details") instanceof JSONObject) {
                                JSONObject ar = mInfoObject.getJSONObject("split_details");
                                if(ar.length() > 0) {
                                    is_splitfare = true;
                                    sp = new splitfare_request();
                                    sp.setRide_id(ar.getString("ride_id"));
                                    sp.setSender_id( ar.getString("sender_id"));
                                    sp.setSender_img( ar.getString("sender_img"));
                                    sp.setSender_name(ar.getString("sender_name"));
                                    sp.setSplit_message(ar.getString("split_message"));
                                    sp.setSplit_fee_msg(ar.getString("split_fee_msg"));
                                }
                            }

                        }
                        isAppInfoAvailable = true;
                    }
                    else
                        isAppInfoAvailable = false;
                }
                else
                    isAppInfoAvailable = false;
            }
            else{
                isAppInfoAvailable = false;
                site_emailid = "";
                site_contact_number = "";
                site_url = "";
                xmpp_url = "";
                xmpp_server = "";
                facebook_id = "";
                gplus_id = "";
            }


            // Both parts are needed: a status "1" reply with an empty info object still fails and
            // shows the generic dialog.
            if(status.equalsIgnoreCase("1") && isAppInfoAvailable) {
                Locale mylocale = null;
                session.getLanaguage();
                // Codes are matched exactly, so "EN" takes the default branch and still ends up
                // English.
                switch (Language_code) {
                    case "en":
                        mylocale = new Locale("en");
                        session.setlamguage("en", "en");
                        break;
                    case "ta":
                        mylocale = new Locale("ta");
                        session.setlamguage("ta", "ta");
                        break;
                    case "es":
                        mylocale = new Locale("es");
                        session.setlamguage("es", "es");
                        break;
                    default:
                        mylocale = new Locale("en");
                        session.setlamguage("en", "en");
                        break;
                }
                Locale.setDefault(mylocale);
                Configuration config = new Configuration();

                config.locale = mylocale;

                SplashPage.this.getApplicationContext().getResources().updateConfiguration(config,
                        SplashPage.this.getApplicationContext().getResources()
                                .getDisplayMetrics());

                // The sessions are written before any screen change, so the next screen can rely
                // on them.
                appInfo_Session.setAppInfo(site_emailid,
                        site_contact_number, site_url, xmpp_url,
                        xmpp_server, facebook_id, gplus_id, sCategoryImage, sOngoingRide, sOngoingRideId, sPendingRideId, sRatingStatus);
                session.setAgent(app_identity_name);
                session.setAbout(About_Content);
                session.setcustomerdetail(mContactNumber, mContactAddress);
                session.setShareStatus(pooling);

                if (isEmergencyAvailabe)
                    session.putEmergencyContactDetails(emergencyAraryList);

                // Development mode blocks routing here as well, leaving the notice on top of the
                // splash.
                if(site_mode.equalsIgnoreCase("development")) {
                    mInfoDialog = new PkDialogWithoutButton(SplashPage.this);
                    mInfoDialog.setDialogTitle("ALERT");
                    mInfoDialog.setDialogMessage(site_string);
                    mInfoDialog.show();
                } else if (session.isLoggedIn() ) {
                    // The logo is swapped for the location text while the location post runs.
                    app_logo_layout.setVisibility(View.GONE);
                    location_text.setVisibility(View.VISIBLE);
                    // Only this task's result leads to intentMethods, so on this path popups and
                    // push-page routing happen only for a logged-in user.
                    locationasyntask = new UserLocationAsynTask();
                    locationasyntask.execute();

                } else {

                    if (isNeedBanner) {
                        if (session.isbanner()) {
                            Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else {
                            Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    } else {
                        Intent i = new Intent(SplashPage.this, Mobilelogin.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.enter, R.anim.exit);

                    }
                }

                // Server mode "0" toasts the site URL stored a few lines above.
                if(server_mode.equalsIgnoreCase("0")){
                    Toast.makeText(context, this.site_url, Toast.LENGTH_SHORT).show();
                }
            } else if (!((Activity) context).isFinishing()) {

                showAppInfoDialog();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed or incomplete reply also shows the generic dialog, unless the splash is
            // already closing.
            if (!((Activity) context).isFinishing())
                showAppInfoDialog();
        }
    }


    /**
     * Sends id, lat and lon to get-app-info off the main thread. onPostExecute hands the reply to
     * getAppResponse on the main thread. Cancelling the task in onDestroy keeps onPostExecute from
     * running.
     */
    class AppInfoAsynTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            // Anonymous RequestHandler that fills in the two methods with fixed return values;
            // only sendPostRequest is called on it.
            RequestHandler rh = new RequestHandler() {
                public boolean canHandleRequest(Request request) {
                    return false;
                }

                public com.google.android.gms.common.api.Result load(Request request, int networkPolicy) throws IOException {
                    return null;
                }
            };

            // Unlike the Volley variant, no user_type is sent.
            HashMap<String,String> data = new HashMap<String,String>();
            data.put("id",userID);
            data.put("lat",sLatitude);
            data.put("lon",sLongitude);
            String result = rh.sendPostRequest("https://api.rides.example/v1/api/get-app-info",data);
            Log.i("result",result);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("stauts",s);
            // The whole reply string goes to getAppResponse, which does all parsing and routing.
            getAppResponse(s);
        }
    }
    /**
     * Held so onDestroy can cancel it.
     */
    private UserLocationAsynTask locationasyntask;

    /**
     * Posts user_id, latitude and longitude to the location endpoint in the background. The reply
     * is logged but not parsed, so no currency is stored, unlike postRequest_SetUserLocation.
     * onPostExecute always continues with intentMethods, whatever the server answered.
     */
    class UserLocationAsynTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            RequestHandler rh = new RequestHandler() {
                public boolean canHandleRequest(Request request) {
                    return false;
                }

                public com.google.android.gms.common.api.Result load(Request request, int networkPolicy) throws IOException {
                    return null;
                }
            };

            HashMap<String,String> data = new HashMap<String,String>();
            data.put("user_id",userID);
            data.put("latitude",sLatitude);
            data.put("longitude",sLongitude);
            // Runs on the background thread, so the blocking POST doesn't freeze the splash
            // screen.
            String result = rh.sendPostRequest("https://api.rides.example/v1/api/user/location/update",data);
            Log.i("result",result);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("stauts",s);
            // Routing continues whatever the server answered.
            intentMethods();
        }
    }

}
