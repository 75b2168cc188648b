/*
 * Keeps the signed-in user's info as one JSON string in local preferences, written by update and
 * parsed back by get.
 */
package com.taltevo.android.cache;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.user.UserInfo;

/**
 * The signed-in user's info, stored at sign-in.
 */
public class UserCacheSupport {

    private static final String PREF_KEY_USER_INFO = "pref_key_user_info";

    public static void update(Context context, UserInfo userInfo) {
        // A null user saves null under the key instead of a JSON string.
        LocalPreferences.saveString(context, PREF_KEY_USER_INFO, userInfo == null ? null : GsonHelper.toJson(userInfo));
    }

    /** Null when no user was stored. */
    public static UserInfo get(Context context) {
        return GsonHelper.fromJson(LocalPreferences.getString(context, PREF_KEY_USER_INFO, null), UserInfo.class);
    }
}
