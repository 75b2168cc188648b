/*
 * Builds the REST call for the signed-in user's door keys: an empty body object, the
 * listAesUserKey endpoint, and the response class the reply is parsed into.
 */
package com.taltevo.android.plugin.accesscontrol.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.aclink.ListAesUserKeyRestResponse;

/**
 * The signed-in user's door keys.
 */
public class ListAesUserKeyRequest extends RestRequestBase {

    public ListAesUserKeyRequest(Context context) {
        super(context, new Object());
        setApi("/aclink/listAesUserKey");
        setResponseClazz(ListAesUserKeyRestResponse.class);
    }
}
