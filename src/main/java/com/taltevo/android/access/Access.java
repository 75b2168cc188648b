package com.taltevo.android.access;

/**
 * What a screen asks leave for, see {@link AccessController#verify}.
 */
public enum Access {
    /** A signed-in user. */
    AUTH
}
