package com.taltevo.android.volley;

import android.content.Context;

import com.android.volley.VolleyLog;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the REST layer: server base, API prefix, the request queue and the values every request
 * sends (user agent) or uses (extra params such as the authorization action).
 */
public class VolleyTrigger {

    private static String sUserAgent = "";
    private static Map<String, String> sParams = new HashMap<>();
    private static NetStateHelper sNetStateHelper;

    public static void initialize(Context context, String serverBase, String prefix, String cacheDir, NetStateHelper netStateHelper) {
        Preferences.initialize(context, serverBase, prefix, cacheDir);
        sNetStateHelper = netStateHelper;
        RestRequestManager.initialize(cacheDir);
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /** Switches Volley's own log of each request on or off. */
    public static void setDebuggable(boolean debuggable) {
        VolleyLog.DEBUG = debuggable;
    }

    public static void setParams(Map<String, String> params) {
        sParams = params;
    }

    public static String getParam(String key) {
        return sParams.get(key);
    }

    public static boolean isNetworkAvailable() {
        return sNetStateHelper.isConnected();
    }
}
