package com.taltevo.android.imageloader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.taltevo.android.volley.framwork.Request;

/**
 * The image loader's own request queue, made on the first request; screens cancel their
 * requests by tag when they close.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    public static synchronized void addRequest(Request request, Object tag) {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        request.setTag(tag);
        sRequestQueue.add(request);
    }

    public static synchronized void cancelAll(Object tag) {
        if (sRequestQueue != null) {
            sRequestQueue.cancelAll(tag);
        }
    }
}
