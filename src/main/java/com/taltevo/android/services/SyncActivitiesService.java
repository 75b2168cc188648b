package com.taltevo.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.preferences.LocalPreferences;

/**
 * Started with the app: asks the activity lists of a signed-in user to sync (local broadcast
 * EH_LOCAL_ACTION_SYNC_ACTIVITIES), then stops.
 */
public class SyncActivitiesService extends IntentService {

    public SyncActivitiesService() {
        super("SyncActivitiesService");
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, SyncActivitiesService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (LocalPreferences.isLoggedIn(this)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EHAction.EH_LOCAL_ACTION_SYNC_ACTIVITIES));
        }
    }
}
