/*
 * Keeps login state and server-sent settings in a private SharedPreferences file. One Editor is
 * opened in the constructor and shared by every setter; each setter puts its values and then
 * commits, so every call is written before it returns. Reads go straight to the preferences and
 * fall back to false or "" for absent keys. Emergency contacts are flattened into a single JSON
 * string.
 */
package com.bradelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradelia.pojo.EmergencyPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's session and the settings that the splash stores for the app's other screens, kept in
 * one SharedPreferences file. The login screen stores IS_LOGIN, KEY_ID and KEY_USERNAME.
 */
public class SessionManager {
    public static final String PREF_NAME = "bradelia_session";
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_ID = "userid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_BANNER = "banner_status";
    public static final String KEY_IS_ADS = "is_ads";
    public static final String KEY_ADS_TITLE = "ads_title";
    public static final String KEY_ADS_MESSAGE = "ads_message";
    public static final String KEY_ADS_BANNER = "ads_banner";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_S3_BUCKET_NAME = "s3_bucket_name";
    public static final String KEY_S3_ACCESS_KEY = "s3_access_key";
    public static final String KEY_S3_SECRET_KEY = "s3_secret_key";
    /**
     * Same key text as AppInfoSessionManager.KEY_XMPP_HOST_URL; the two live in different files
     * and do not collide.
     */
    public static final String KEY_XMPP_URL = "xmpp_host_url";
    public static final String KEY_XMPP_NAME = "xmpp_host_name";
    public static final String KEY_DISABLED_PERSON = "disabled_person";
    public static final String KEY_PHONE_MASKING_STATUS = "phone_masking_status";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LANGUAGE_CODE = "language_code";
    public static final String KEY_AGENT_NAME = "agent_name";
    public static final String KEY_ABOUT = "about_content";
    public static final String KEY_CUSTOMER_NUMBER = "customer_number";
    public static final String KEY_CUSTOMER_ADDRESS = "customer_address";
    public static final String KEY_SHARE_STATUS = "share_status";
    public static final String KEY_EMERGENCY_CONTACTS = "emergency_contacts";

    private final SharedPreferences pref;
    /**
     * Reused by all setters. commit writes whatever this Editor holds, so each setter's puts go
     * out with its own commit, which returns only after the file is updated.
     */
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Absent keys come back as "", so a logged-out session still yields a map with both keys, each
     * mapped to an empty string.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, ""));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, ""));
        return user;
    }

    /**
     * False when the key was never stored.
     */
    public boolean isbanner() {
        return pref.getBoolean(KEY_BANNER, false);
    }

    public void setADS(boolean isAds) {
        editor.putBoolean(KEY_IS_ADS, isAds);
        editor.commit();
    }

    public void setAds(String title, String message, String banner) {
        editor.putString(KEY_ADS_TITLE, title);
        editor.putString(KEY_ADS_MESSAGE, message);
        editor.putString(KEY_ADS_BANNER, banner);
        editor.commit();
    }

    public void setcurrency(String currency) {
        editor.putString(KEY_CURRENCY, currency);
        editor.commit();
    }

    /**
     * All three values are written in one commit.
     */
    public void setS3Info(String bucketName, String accessKey, String secretKey) {
        editor.putString(KEY_S3_BUCKET_NAME, bucketName);
        editor.putString(KEY_S3_ACCESS_KEY, accessKey);
        editor.putString(KEY_S3_SECRET_KEY, secretKey);
        editor.commit();
    }

    public void setXmpp(String url, String name) {
        editor.putString(KEY_XMPP_URL, url);
        editor.putString(KEY_XMPP_NAME, name);
        editor.commit();
    }

    public void setDisableperson(boolean isDisabled) {
        editor.putBoolean(KEY_DISABLED_PERSON, isDisabled);
        editor.commit();
    }

    public void setKeyPhoneMaskingStatus(String status) {
        editor.putString(KEY_PHONE_MASKING_STATUS, status);
        editor.commit();
    }

    /**
     * Returns "" until setlamguage has stored a language.
     */
    public String getLanaguage() {
        return pref.getString(KEY_LANGUAGE, "");
    }

    public void setlamguage(String language, String code) {
        editor.putString(KEY_LANGUAGE, language);
        editor.putString(KEY_LANGUAGE_CODE, code);
        editor.commit();
    }

    public void setAgent(String agentName) {
        editor.putString(KEY_AGENT_NAME, agentName);
        editor.commit();
    }

    public void setAbout(String about) {
        editor.putString(KEY_ABOUT, about);
        editor.commit();
    }

    public void setcustomerdetail(String number, String address) {
        editor.putString(KEY_CUSTOMER_NUMBER, number);
        editor.putString(KEY_CUSTOMER_ADDRESS, address);
        editor.commit();
    }

    public void setShareStatus(String status) {
        editor.putString(KEY_SHARE_STATUS, status);
        editor.commit();
    }

    /**
     * Stored as a JSON array of {"title", "number"} objects, so that other screens can read it back.
     */
    public void putEmergencyContactDetails(ArrayList<EmergencyPojo> contacts) {
        // An empty list stores "[]". A null list throws, because only JSONException is caught.
        JSONArray array = new JSONArray();
        try {
            for (EmergencyPojo contact : contacts) {
                // For contacts A/1 and B/2 this builds
                // [{"title":"A","number":"1"},{"title":"B","number":"2"}]. A null title or number
                // leaves that key out, since org.json treats a put of null as a removal.
                array.put(new JSONObject().put("title", contact.getTitle()).put("number", contact.getNumber()));
            }
        } catch (JSONException e) {
            // If a put does throw, the contacts added before it are still stored, because the
            // array is written after the catch.
            e.printStackTrace();
        }
        editor.putString(KEY_EMERGENCY_CONTACTS, array.toString());
        editor.commit();
    }
}
