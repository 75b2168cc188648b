package com.taltevo.android.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltevo.android.app.TaltevoApp;

/**
 * Keeps fetching new messages while a screen of the app is shown. A disconnect that is not
 * immediate waits a little, so moving from one screen to the next keeps the connection.
 */
public class ClientController {

    public static final long FETCH_INTERVAL = 30 * 1000;
    public static final long DISCONNECT_DELAY = 5 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private final Runnable mFetch = new Runnable() {
        @Override
        public void run() {
            TaltevoApp.getMessageManual();
            mHandler.postDelayed(this, FETCH_INTERVAL);
        }
    };

    private final Runnable mStop = new Runnable() {
        @Override
        public void run() {
            mConnected = false;
            mHandler.removeCallbacks(mFetch);
        }
    };

    public ClientController(Context context) {
    }

    public void connect() {
        mHandler.removeCallbacks(mStop);
        if (!mConnected) {
            mConnected = true;
            mHandler.post(mFetch);
        }
    }

    public void disconnect(boolean immediately) {
        mHandler.removeCallbacks(mStop);
        if (immediately) {
            mStop.run();
        } else {
            mHandler.postDelayed(mStop, DISCONNECT_DELAY);
        }
    }
}
