/*
 * Wraps a LogonCommandResponse as the payload of a RestResponseBase reply, exposed through a
 * getter only.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class LogonRestResponse extends RestResponseBase {

    private LogonCommandResponse response;

    public LogonCommandResponse getResponse() {
        return response;
    }
}
