/*
 * Asks for the service alliance enterprise list: the command is POSTed to this path and the reply
 * is parsed as the list response.
 */
package com.taltevo.android.vendor.modual.servicealliance.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;

public class ListServiceAllianceEnterpriseRequest extends RestRequestBase {

    public ListServiceAllianceEnterpriseRequest(Context context, GetServiceAllianceEnterpriseListCommand cmd) {
        super(context, cmd);
        // Both are set in the constructor because Request reads the path when call() builds it.
        setApi("/yellowPage/getServiceAllianceEnterpriseList");
        setResponseClazz(ListServiceAllianceEnterpriseRestResponse.class);
    }
}
