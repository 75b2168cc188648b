package com.taltevo.android.access;

import android.app.Activity;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.user.account.LogonActivity;

/**
 * Decides whether the user may go on; when not, it tells the user what to do (sign in, ...).
 */
public class AccessController {

    public static boolean verify(Activity activity, Access access) {
        switch (access) {
            case AUTH:
                return verifyAuth(activity);
            default:
                return false;
        }
    }

    /** Signed out, the sign-in screen opens over the current one (tourist mode). */
    private static boolean verifyAuth(Activity activity) {
        if (LocalPreferences.isLoggedIn(activity)) {
            return true;
        }
        LogonActivity.fromTourist(activity);
        return false;
    }
}
