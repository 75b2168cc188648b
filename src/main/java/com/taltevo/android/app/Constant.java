package com.taltevo.android.app;

/**
 * Marks the app's screens and helpers; it declares no constant yet.
 */
public interface Constant {
}
