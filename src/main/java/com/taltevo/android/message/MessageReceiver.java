/*
 * Fetches new messages per app id. A listener registered with addMessageListener supplies the
 * anchor, which is its last stored message id, and receives the response list. queryMessage sends
 * one list request per call on the REST queue.
 */
package com.taltevo.android.message;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.message.ListUserMessagesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.message.ListUserMessagesCommand;
import com.taltevo.rest.message.ListUserMessagesRestResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the signed-in user's new messages of an app and hands them to the app's listener.
 */
public class MessageReceiver {

    private final Context mContext;
    /**
     * Holds one listener per app id; registering again for the same id replaces the earlier one.
     */
    private final Map<Long, UserMessageApp> mListeners = new HashMap<>();

    public MessageReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addMessageListener(long appId, UserMessageApp listener) {
        mListeners.put(appId, listener);
    }

    public void queryMessage(final long appId) {
        final UserMessageApp listener = mListeners.get(appId);
        // Nothing is requested when no listener is registered for this app or when the user is not
        // logged in.
        if (listener == null || !LocalPreferences.isLoggedIn(mContext)) {
            return;
        }
        ListUserMessagesCommand cmd = new ListUserMessagesCommand();
        cmd.setAppId(appId);
        // The anchor is null when the listener has no stored message yet.
        cmd.setAnchor(listener.getLastMessageId());
        ListUserMessagesRequest request = new ListUserMessagesRequest(mContext, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // The response goes to the listener captured when the query was built, even if a
                // different one was registered for the app since.
                listener.onReceive(((ListUserMessagesRestResponse) response).getResponse());
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        });
        // Each request is tagged with the simple class name, which is the tag a cancelAll call
        // must pass to drop these requests.
        RestRequestManager.addRequest(request.call(), MessageReceiver.class.getSimpleName());
    }
}
