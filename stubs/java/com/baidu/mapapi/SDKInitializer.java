/*
 * Stand-in for the Baidu map SDK's start call (no registry serves that SDK). The app only calls
 * initialize at start; this stand-in records the application context and does nothing else.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
