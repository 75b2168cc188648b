package com.taltevo.android.imageloader;

import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * Image requests go on the REST layer's queue; screens cancel theirs by tag when they close.
 */
public class RequestManager {

    public static void cancelAll(Object tag) {
        RestRequestManager.cancelAll(tag);
    }
}
