/*
 * A started service that runs one background request per start. startService passes a sync type.
 * onStartCommand sends a user-entities request only for TYPE_USER_ENTITIES while the user is
 * signed in. Both reply callbacks stop the start they belong to, and any other type, or a
 * signed-out user, stops it at once.
 */
package com.taltevo.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.ListUserEntitiesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.ListUserEntitiesCommand;

/**
 * Refreshes a cache from the server in the background, by sync type; stops when the reply came.
 */
public class DataSync extends Service implements RestCallback {

    private static final String KEY_TYPE = "key_type";

    /** The signed-in user's families, enterprises and organizations, into EntityCache. */
    public static final int TYPE_USER_ENTITIES = 4;

    public static void startService(Context context, int type) {
        Intent intent = new Intent(context, DataSync.class);
        intent.putExtra(KEY_TYPE, type);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getIntExtra(KEY_TYPE, 0) == TYPE_USER_ENTITIES && LocalPreferences.isLoggedIn(this)) {
            ListUserEntitiesRequest request = new ListUserEntitiesRequest(this, new ListUserEntitiesCommand());
            // The start id travels on the request so the reply stops this start; stopSelf(id) ends
            // the service only for the newest start id, so overlapping starts keep it alive.
            request.setId(startId);
            request.setRestCallback(this);
            RestRequestManager.addRequest(request.call(), this);
        } else {
            stopSelf(startId);
        }
        // Not restarted if the process is killed, so the system does not call back here with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels requests added with this service so their callbacks do not reach a destroyed
        // service.
        RestRequestManager.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        stopSelf(request.getId());
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        stopSelf(request.getId());
        // a background refresh stays quiet
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
