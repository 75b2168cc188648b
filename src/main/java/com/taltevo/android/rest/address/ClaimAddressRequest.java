package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.ClaimAddressCommand;
import com.taltevo.rest.address.ClaimAddressV2RestResponse;

/**
 * Claims an address (or reclaims a history record); the reply carries the new family.
 */
public class ClaimAddressRequest extends RestRequestBase {

    public ClaimAddressRequest(Context context, ClaimAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/claimAddress");
        setResponseClazz(ClaimAddressV2RestResponse.class);
    }
}
