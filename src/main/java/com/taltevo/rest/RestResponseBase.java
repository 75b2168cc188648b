package com.taltevo.rest;

/**
 * Envelope of every REST reply: errorCode 200 means success, any other code comes with its
 * description. Each subclass adds the typed body as its {@code response} field.
 */
public class RestResponseBase {

    public static final int ERROR_CODE_SUCCESS = 200;
    /** The session is unknown or expired. */
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    /** The same account signed in on another device, which ended this session. */
    public static final int ERROR_CODE_KICK_OFF = 403;

    private Integer errorCode;
    private String errorDescription;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
