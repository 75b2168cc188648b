package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.LogonByTokenCommand;
import com.taltevo.rest.user.LogonRestResponse;

/**
 * Signs in again with the stored login token (a new session); the reply is stored as a sign-in's.
 */
public class LogonByTokenRequest extends RestRequestBase {

    public LogonByTokenRequest(Context context, LogonByTokenCommand cmd) {
        super(context, cmd);
        setApi("/user/logonByToken");
        setResponseClazz(LogonRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        LogonRequest.saveLogon(mContext, ((LogonRestResponse) response).getResponse());
    }
}
