/*
 * Builds a command's request class by name and queues it: executeCommand gets the request from
 * buildRequest, sets its id and callback, then hands request.call() with the tag to
 * RestRequestManager.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * Runs a command through its request class: com.taltevo.rest.x.NameCommand is sent by
 * com.taltevo.android.rest.x.NameRequest, built with (Context, NameCommand).
 */
public class RestConfigs {

    public static void executeCommand(Context context, Object command, RestCallback callback, int key, Object tag) {
        RestRequestBase request = buildRequest(context, command);
        request.setId(key);
        request.setRestCallback(callback);
        RestRequestManager.addRequest(request.call(), tag);
    }

    static RestRequestBase buildRequest(Context context, Object command) {
        Class<?> commandClass = command.getClass();
        // Example: com.taltevo.rest.user.LogonCommand becomes
        // com.taltevo.android.rest.user.LogonRequest; each replacement is anchored, so only the
        // leading package and the trailing word change.
        String name = commandClass.getName().replaceFirst("^com\\.taltevo\\.rest\\.", "com.taltevo.android.rest.")
                .replaceFirst("Command$", "Request");
        try {
            // The constructor must take exactly (Context, the command's own class); any lookup or
            // construction failure becomes IllegalArgumentException with the cause kept.
            return (RestRequestBase) Class.forName(name).getConstructor(Context.class, commandClass).newInstance(context, command);
        } catch (Exception e) {
            throw new IllegalArgumentException("No request for " + commandClass.getName(), e);
        }
    }
}
