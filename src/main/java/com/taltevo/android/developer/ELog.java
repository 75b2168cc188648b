/*
 * Static log switches shared by the whole process: one master flag and four category flags. Each
 * category getter reports true only while the master flag is also on, so setting a category alone
 * has no effect until setLoggable(true). Every write goes through the level form of d.
 */
package com.taltevo.android.developer;

import android.util.Log;

/**
 * App log. Nothing is written unless {@link #setLoggable(boolean)} switched logging on;
 * the level form {@link #d(int, String, String)} uses the android.util.Log priorities.
 */
public class ELog {

    /**
     * The master switch is false by default, so nothing logs until setLoggable(true).
     */
    private static boolean sLoggable;
    private static boolean sNetworkLoggable;
    private static boolean sDebugInfoLoggable;
    private static boolean sPushServerLoggable;
    private static boolean sWebSocketLoggable;

    public static boolean isLoggable() {
        return sLoggable;
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static boolean isNetworkLoggable() {
        // Category flags keep their value when the master flag changes. For example,
        // setNetworkLoggable(true) then setLoggable(false) gives false here, and a later
        // setLoggable(true) gives true again.
        return sLoggable && sNetworkLoggable;
    }

    public static void setNetworkLoggable(boolean loggable) {
        sNetworkLoggable = loggable;
    }

    public static boolean isDebugInfoLoggable() {
        return sLoggable && sDebugInfoLoggable;
    }

    public static void setDebugInfoLoggable(boolean loggable) {
        sDebugInfoLoggable = loggable;
    }

    public static boolean isPushServerLoggable() {
        return sLoggable && sPushServerLoggable;
    }

    public static void setPushServerLoggable(boolean loggable) {
        sPushServerLoggable = loggable;
    }

    public static boolean isWebSocketLoggable() {
        return sLoggable && sWebSocketLoggable;
    }

    public static void setWebSocketLoggable(boolean loggable) {
        sWebSocketLoggable = loggable;
    }

    public static void d(int level, String tag, String msg) {
        // Log.println rejects a null message, so a null is dropped here instead of being passed
        // on.
        if (sLoggable && msg != null) {
            Log.println(level, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        d(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        d(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        d(Log.ERROR, tag, msg);
    }
}
