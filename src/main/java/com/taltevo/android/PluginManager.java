package com.taltevo.android;

/**
 * Told the package name the plugins run in; no plugin of this app asks for it, so it keeps nothing.
 */
public class PluginManager {

    public static void initialize(String packageName) {
    }
}
