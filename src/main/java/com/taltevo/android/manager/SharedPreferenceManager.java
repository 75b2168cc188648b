/*
 * Reads and writes app-wide values in one private preferences file named by PREF_NAME. Each call
 * fetches the file through getPreferences, and the typed helpers for the session id, the script
 * cache version and the shake setting go through the generic getString and saveString.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings in the app's preferences file.
 */
public class SharedPreferenceManager {

    public static final String PREF_NAME = "taltevo_preferences";

    public static final String KEY_SESSION_ID = "key_session_id";
    public static final String KEY_JS_CACHE_VERSION = "key_js_cache_version";
    public static final String KEY_SHAKE_CONFIG = "key_shake_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // null value removes the key, so saving a null session id makes getSessionId return null
        // again.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getSessionId(Context context) {
        return getString(context, KEY_SESSION_ID, null);
    }

    public static void saveSessionId(Context context, String sessionId) {
        saveString(context, KEY_SESSION_ID, sessionId);
    }

    public static void saveJsCacheVersion(Context context, String version) {
        saveString(context, KEY_JS_CACHE_VERSION, version);
    }

    /** Shake to open doors; on unless the user switched it off. */
    public static boolean getShakeConfig(Context context) {
        return getPreferences(context).getBoolean(KEY_SHAKE_CONFIG, true);
    }
}
