/*
 * Posts a CreateServiceAddressCommand to /address/createServiceAddress, with no response class and
 * nothing cached afterwards.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.CreateServiceAddressCommand;

public class CreateServiceAddressRequest extends RestRequestBase {

    public CreateServiceAddressRequest(Context context, CreateServiceAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/createServiceAddress");
    }
}
