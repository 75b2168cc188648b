package com.taltevo.android.access;

import android.app.Activity;

/**
 * Base of the access strategies: the screen that asks, and the strategy's extra value (e.g. the
 * forum id as a decimal string).
 */
public abstract class AccessStrategyBase {

    protected Activity context;
    protected String redundancy;

    public AccessStrategyBase(Activity context, String redundancy) {
        this.context = context;
        this.redundancy = redundancy;
    }
}
