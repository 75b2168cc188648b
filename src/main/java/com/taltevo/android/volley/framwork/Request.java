/*
 * Wraps a RestRequestBase for Volley. The constructor fixes the POST URL from its API path.
 * getBody and getHeaders send the command as UTF-8 JSON with the user agent and any session token.
 * parseNetworkResponse turns the reply into the request's response class, and the deliver methods
 * hand success or failure back to the RestRequestBase. Cancelling while it runs marks it QUIT.
 */
package com.taltevo.android.volley.framwork;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.taltevo.android.R;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.RestResponseBase;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The Volley request of a {@link RestRequestBase}: POSTs its command as JSON to server base +
 * prefix + API path with the session and the user agent, and hands the typed reply back to it.
 */
public class Request extends com.android.volley.Request<RestResponseBase> {

    /**
     * The session goes out as a cookie named token.
     */
    public static final String HEADER_SESSION = "Cookie";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final RestRequestBase mRestRequest;

    public Request(RestRequestBase restRequest) {
        // The URL is built once, here, so the API path must already be set when call() runs; no
        // Volley error listener is passed, since deliverError reports through the RestRequestBase
        // instead.
        super(Method.POST, Preferences.getUrl(restRequest.getApi()), null);
        mRestRequest = restRequest;
        setShouldCache(false);
        // 10-second timeout, zero retries and a backoff of 1, so a timed-out request fails at once
        // and is not sent again.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    public RestRequestBase getRestRequest() {
        return mRestRequest;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return GsonHelper.toJson(mRestRequest.getCommand()).getBytes(UTF8);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VolleyTrigger.getUserAgent());
        String sessionId = StaticUtils.getSessionId();
        // A null or empty session sends no cookie at all.
        if (sessionId != null && sessionId.length() > 0) {
            headers.put(HEADER_SESSION, "token=" + sessionId);
        }
        return headers;
    }

    @Override
    protected Response<RestResponseBase> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type, with UTF-8 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            RestResponseBase result = GsonHelper.fromJson(json, mRestRequest.getResponseClazz());
            // A null parse result becomes a ParseError, so deliverResponse never gets null.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            // No cache entry, in line with setShouldCache(false).
            return Response.success(result, null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(RestResponseBase response) {
        mRestRequest.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // the user is told the network failed, not Volley's exception text
        mRestRequest.onFailure(mRestRequest.getContext().getString(R.string.net_state_offline));
    }

    @Override
    public void cancel() {
        boolean wasCanceled = isCanceled();
        super.cancel();
        // Only the first cancel of a running request changes its state, so a repeated cancel, or
        // one on a finished request, sends no QUIT callback.
        if (!wasCanceled && mRestRequest.getState() == RestRequestBase.RestState.RUNNING) {
            mRestRequest.setState(RestRequestBase.RestState.QUIT);
        }
    }
}
