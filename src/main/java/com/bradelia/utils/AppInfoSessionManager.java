/*
 * Writes site and ride details into a private SharedPreferences file of its own, separate from
 * SessionManager's. One setter stores all twelve values together. The key names are public so
 * other code can read each value straight from that file.
 */
package com.bradelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The site details from get-app-info, kept for the app's other screens.
 */
public class AppInfoSessionManager {
    public static final String PREF_NAME = "bradelia_app_info";
    public static final String KEY_SITE_CONTACT_MAIL = "site_contact_mail";
    public static final String KEY_CUSTOMER_SERVICE_NUMBER = "customer_service_number";
    public static final String KEY_SITE_URL = "site_url";
    /**
     * Same key text as SessionManager.KEY_XMPP_URL, but the two classes use different files, so
     * the stored values do not overwrite each other.
     */
    public static final String KEY_XMPP_HOST_URL = "xmpp_host_url";
    public static final String KEY_XMPP_HOST_NAME = "xmpp_host_name";
    public static final String KEY_FACEBOOK_ID = "facebook_id";
    public static final String KEY_GOOGLE_PLUS_ID = "google_plus_app_id";
    public static final String KEY_CATEGORY_IMAGE = "category_image";
    public static final String KEY_ONGOING_RIDE = "ongoing_ride";
    public static final String KEY_ONGOING_RIDE_ID = "ongoing_ride_id";
    public static final String KEY_PENDING_RIDE_ID = "pending_ride_id";
    public static final String KEY_RATING_STATUS = "rating_status";

    private final SharedPreferences pref;

    public AppInfoSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setAppInfo(String siteContactMail, String customerServiceNumber, String siteUrl, String xmppHostUrl,
                           String xmppHostName, String facebookId, String googlePlusId, String categoryImage,
                           String ongoingRide, String ongoingRideId, String pendingRideId, String ratingStatus) {
        // A putString with a null value removes that key, so a null argument clears an earlier
        // value instead of storing null.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SITE_CONTACT_MAIL, siteContactMail);
        editor.putString(KEY_CUSTOMER_SERVICE_NUMBER, customerServiceNumber);
        editor.putString(KEY_SITE_URL, siteUrl);
        editor.putString(KEY_XMPP_HOST_URL, xmppHostUrl);
        editor.putString(KEY_XMPP_HOST_NAME, xmppHostName);
        editor.putString(KEY_FACEBOOK_ID, facebookId);
        editor.putString(KEY_GOOGLE_PLUS_ID, googlePlusId);
        editor.putString(KEY_CATEGORY_IMAGE, categoryImage);
        editor.putString(KEY_ONGOING_RIDE, ongoingRide);
        editor.putString(KEY_ONGOING_RIDE_ID, ongoingRideId);
        editor.putString(KEY_PENDING_RIDE_ID, pendingRideId);
        editor.putString(KEY_RATING_STATUS, ratingStatus);
        // commit writes on the calling thread before returning, and all twelve changes apply as
        // one edit, so readers see either the old set or the new one.
        editor.commit();
    }
}
