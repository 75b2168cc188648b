/*
 * Stand-in for the Baidu map SDK's start call (no registry serves that SDK). The app only calls
 * initialize at start; this stand-in does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
