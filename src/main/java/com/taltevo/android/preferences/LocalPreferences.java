/*
 * Static helpers read and write keys in the preferences file named
 * SharedPreferenceManager.PREF_NAME, opened in private mode on each call. saveLogin and offLine
 * change the uid, token and logged-in flag together. isLoggedIn reads only the flag, while getUid
 * and getToken read their own keys. getDeviceID makes the device id on first use and then returns
 * the saved one. Every write uses apply, so the new value is visible to the next read at once and
 * reaches disk later.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.tools.StaticUtils;

/**
 * Login state (uid, login token, logged in), the device id and the small flags of the screens,
 * in the same preferences file as SharedPreferenceManager.
 */
public class LocalPreferences {

    public static final String PREF_KEY_UID = "pref_key_uid";
    public static final String PREF_KEY_TOKEN = "pref_key_token";
    public static final String PREF_KEY_LOGGED_IN = "pref_key_logged_in";
    public static final String PREF_KEY_DEVICE_ID = "pref_key_device_id";

    /**
     * Every accessor goes through here, so any key also written through SharedPreferenceManager's
     * file names the same stored value.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /** Stores a successful sign-in. */
    public static void saveLogin(Context context, long uid, String token) {
        // One editor and one apply, so the uid, token and flag appear together to readers; a later
        // offLine undoes all three.
        getPreferences(context).edit()
                .putLong(PREF_KEY_UID, uid)
                .putString(PREF_KEY_TOKEN, token)
                .putBoolean(PREF_KEY_LOGGED_IN, true)
                .apply();
    }

    public static boolean isLoggedIn(Context context) {
        return getBoolean(context, PREF_KEY_LOGGED_IN, false);
    }

    public static long getUid(Context context) {
        // Returns 0 when no uid is stored, as before any sign-in or after offLine removes the key.
        return getPreferences(context).getLong(PREF_KEY_UID, 0);
    }

    public static String getToken(Context context) {
        return getString(context, PREF_KEY_TOKEN, null);
    }

    /** Signs out: the uid and the token go. */
    public static void offLine(Context context) {
        getPreferences(context).edit()
                .remove(PREF_KEY_UID)
                .remove(PREF_KEY_TOKEN)
                .putBoolean(PREF_KEY_LOGGED_IN, false)
                .apply();
    }

    /** Made once from the device and kept. */
    public static String getDeviceID(Context context) {
        String id = getString(context, PREF_KEY_DEVICE_ID, null);
        // A missing id means none was saved yet: the first call builds one with StaticUtils and
        // stores it, and later calls return that stored string.
        if (id == null) {
            id = StaticUtils.getDeviceID(context);
            saveString(context, PREF_KEY_DEVICE_ID, id);
        }
        return id;
    }
}
