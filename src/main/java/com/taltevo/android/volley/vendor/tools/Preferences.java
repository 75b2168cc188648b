/*
 * Builds request URLs from a static server base and an API prefix that initialize stores. getUrl
 * joins the three parts and adds a slash at a join only where none is already present.
 */
package com.taltevo.android.volley.vendor.tools;

import android.content.Context;

/**
 * Where requests go: server base + API prefix + the request's path.
 */
public class Preferences {

    private static String sServerBase;
    private static String sPrefix;

    public static void initialize(Context context, String serverBase, String prefix, String cacheDir) {
        sServerBase = serverBase;
        sPrefix = prefix;
    }

    public static String getUrl(String api) {
        // Example: base "s/", prefix "v1/" and api "logon" give "s" + "/v1" + "/logon" =
        // "s/v1/logon". trimEnd drops only one trailing slash.
        StringBuilder sb = new StringBuilder(trimEnd(sServerBase));
        if (sPrefix != null && sPrefix.length() > 0) {
            sb.append(sPrefix.startsWith("/") ? "" : "/").append(trimEnd(sPrefix));
        }
        sb.append(api.startsWith("/") ? "" : "/").append(api);
        return sb.toString();
    }

    private static String trimEnd(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
