package com.taltevo.android.pushserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltevo.android.app.TaltevoApp;

/**
 * Background service of the push channel: each start fetches the signed-in user's new messages.
 */
public class PushServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TaltevoApp.getMessageManual();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
