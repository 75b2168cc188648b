package com.taltevo.android.plugin.accesscontrol.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;

/**
 * Keeps the user's door keys (as JSON in the app's preferences) for opening doors offline.
 */
public class CacheDoorKey {

    private static final String KEY_DOOR_KEY = "key_door_key";

    public static void cacheDoorkey(Context context, UserKey userKey) {
        SharedPreferenceManager.saveString(context, KEY_DOOR_KEY, new Gson().toJson(userKey));
    }

    /** The stored keys, or null when none were stored. */
    public static UserKey loadCacheDoorkey(Context context) {
        String json = SharedPreferenceManager.getString(context, KEY_DOOR_KEY, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserKey.class);
    }
}
