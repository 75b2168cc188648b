package com.taltevo.android.app;

/**
 * Shared constants of the app's screens and helpers. It declares none yet: every name added here
 * is inherited by the classes that implement it.
 */
public interface Constant {
}
