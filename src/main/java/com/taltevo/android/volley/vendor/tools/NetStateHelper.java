package com.taltevo.android.volley.vendor.tools;

import android.content.Context;

import com.taltevo.android.tools.NetHelper;

/**
 * The REST layer's view of the network state: requests fail at once while it reads offline.
 */
public class NetStateHelper extends NetHelper {

    public NetStateHelper(Context context) {
        super(context);
    }
}
