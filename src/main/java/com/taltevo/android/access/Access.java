package com.taltevo.android.access;

/**
 * What a screen asks leave for, see {@link AccessController#verify}.
 */
public enum Access {
    /** A signed-in user. */
    AUTH,
    /** The services of the current scene's community or enterprise. */
    SERVICE,
    /** A forum; its id goes along as the strategy's redundancy. */
    FORUM
}
