/*
 * Keeps one process-wide Volley queue for REST calls: initialize builds and starts it once, over a
 * disk cache in the given directory and a HurlStack network, and later calls keep that queue.
 * addRequest queues a request under a tag, which cancelAll later uses to drop it. addRequest needs
 * initialize to have run first.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;

import java.io.File;

/**
 * The one request queue of the REST layer.
 */
public class RestRequestManager {

    private static RequestQueue sRequestQueue;

    public static synchronized void initialize(String cacheDir) {
        if (sRequestQueue != null) {
            return;
        }
        sRequestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDir)), new BasicNetwork(new HurlStack()));
        sRequestQueue.start();
    }

    /** Queues the request under the tag; offline, it quits at once. */
    public static void addRequest(Request request, Object tag) {
        RestRequestBase restRequest = request.getRestRequest();
        // Set before the network check, so an offline request also becomes RUNNING and then goes
        // straight to onFailure.
        restRequest.setState(RestRequestBase.RestState.RUNNING);
        if (!VolleyTrigger.isNetworkAvailable()) {
            restRequest.onFailure("网络不可用");
            return;
        }
        request.setTag(tag);
        sRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        if (sRequestQueue != null && tag != null) {
            sRequestQueue.cancelAll(tag);
        }
    }
}
