package com.taltevo.android.volley.vendor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.rest.RestResponseBase;

/**
 * Base of every REST request. A subclass gives its API path and its response class in its
 * constructor; {@link #call()} builds the request that POSTs the command as JSON. On a reply with
 * errorCode 200 the subclass's {@link #onComplete(RestResponseBase)} runs first (storing what the
 * reply carries), then the callback's onRestComplete. The callback is looked up when the reply
 * arrives, so it may be set after the request is queued.
 */
public abstract class RestRequestBase {

    public enum RestState {
        IDEL, RUNNING, DONE, QUIT
    }

    /** The request never reached the server or got no readable reply. */
    public static final int ERROR_CODE_NETWORK = -1;

    protected final Context mContext;
    private final Object mCommand;
    private String mApi;
    private Class<? extends RestResponseBase> mResponseClazz = RestResponseBase.class;
    private int mId;
    private RestCallback mRestCallback;
    private RestState mState = RestState.IDEL;

    public RestRequestBase(Context context, Object command) {
        mContext = context;
        mCommand = command;
    }

    protected void setApi(String api) {
        mApi = api;
    }

    public String getApi() {
        return mApi;
    }

    protected void setResponseClazz(Class<? extends RestResponseBase> clazz) {
        mResponseClazz = clazz;
    }

    public Class<? extends RestResponseBase> getResponseClazz() {
        return mResponseClazz;
    }

    public Object getCommand() {
        return mCommand;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public void setRestCallback(RestCallback callback) {
        mRestCallback = callback;
    }

    public RestState getState() {
        return mState;
    }

    /**
     * Key of the API path and the command, without the page anchor, so that every page of a list
     * is cached under one key and the list queries the cache with the key of a new request.
     */
    public String getApiKey() {
        JsonElement json = new Gson().toJsonTree(mCommand);
        if (json.isJsonObject()) {
            json.getAsJsonObject().remove("pageAnchor");
        }
        return mApi + json.toString();
    }

    public Request call() {
        return new Request(this);
    }

    /** Work of the request itself on a successful reply, before the callback hears of it. */
    protected void onComplete(RestResponseBase response) {
    }

    public void setState(RestState state) {
        mState = state;
        if (mRestCallback != null) {
            mRestCallback.onRestStateChanged(this, state);
        }
    }

    public void onResponse(RestResponseBase response) {
        int code = response.getErrorCode() == null ? ERROR_CODE_NETWORK : response.getErrorCode();
        if (code == RestResponseBase.ERROR_CODE_SUCCESS) {
            onComplete(response);
            setState(RestState.DONE);
            if (mRestCallback != null) {
                mRestCallback.onRestComplete(this, response);
            }
            return;
        }
        if (code == RestResponseBase.ERROR_CODE_UNAUTHORIZED) {
            broadcastAuthorization(AuthorizationState.INVALID, response.getErrorDescription());
        } else if (code == RestResponseBase.ERROR_CODE_KICK_OFF) {
            broadcastAuthorization(AuthorizationState.KICK_OFF, response.getErrorDescription());
        }
        setState(RestState.DONE);
        notifyError(code, response.getErrorDescription());
    }

    public void onFailure(String description) {
        setState(RestState.QUIT);
        notifyError(ERROR_CODE_NETWORK, description);
    }

    private void notifyError(int code, String description) {
        boolean handled = mRestCallback != null && mRestCallback.onRestError(this, code, description);
        if (!handled && description != null) {
            ToastManager.showToastShort(mContext, description);
        }
    }

    private void broadcastAuthorization(AuthorizationState state, String description) {
        Intent intent = new Intent(VolleyTrigger.getParam(AuthKeys.KEY_AUTHORIZATION_ACTION));
        intent.putExtra(AuthKeys.KEY_AUTHORIZATION, state.code);
        intent.putExtra(AuthKeys.KEY_AUTHORIZATION_DESC, description);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
