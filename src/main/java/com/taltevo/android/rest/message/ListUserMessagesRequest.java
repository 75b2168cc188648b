/*
 * Posts a ListUserMessagesCommand to /message/listUserMessages and parses the reply as
 * ListUserMessagesRestResponse; with no onComplete override, no message is cached here.
 */
package com.taltevo.android.rest.message;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.message.ListUserMessagesCommand;
import com.taltevo.rest.message.ListUserMessagesRestResponse;

public class ListUserMessagesRequest extends RestRequestBase {

    public ListUserMessagesRequest(Context context, ListUserMessagesCommand cmd) {
        super(context, cmd);
        setApi("/message/listUserMessages");
        setResponseClazz(ListUserMessagesRestResponse.class);
    }
}
