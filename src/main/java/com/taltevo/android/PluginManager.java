package com.taltevo.android;

/**
 * Plugins look up the package they run in through here.
 */
public class PluginManager {

    private static String sPackageName;

    public static void initialize(String packageName) {
        sPackageName = packageName;
    }

    public static String getPackageName() {
        return sPackageName;
    }
}
