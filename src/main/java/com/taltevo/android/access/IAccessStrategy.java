package com.taltevo.android.access;

public interface IAccessStrategy {

    /** True when the access is granted; otherwise the strategy tells the user why. */
    boolean accessStrategy();
}
