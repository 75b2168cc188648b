/*
 * Tracks whether the device has a connected active network and tells registered listeners when
 * that changes. The constructor reads the starting state. resume registers the connectivity
 * broadcast receiver once, guarded by mRegistered, and then re-reads the state, which may have
 * changed while no receiver was registered. Each broadcast, or a direct updateState call, compares
 * a fresh reading with mConnected and notifies listeners only on a change. Listeners are held as
 * weak keys, so a listener that nothing else references can drop out without being removed.
 */
package com.taltevo.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Network state: follows the connectivity broadcasts once resumed and tells the listeners, held
 * weakly, of each change.
 */
public class NetHelper {

    public interface NetStateListener {
        void onStateChange(boolean connected);
    }

    private final Context mContext;
    private final WeakHashMap<NetStateListener, Void> mListeners = new WeakHashMap<>();
    private boolean mConnected;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    };

    public NetHelper(Context context) {
        mContext = context.getApplicationContext();
        mConnected = readState();
    }

    public void resume() {
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
        updateState();
    }

    public void updateState() {
        boolean connected = readState();
        if (connected == mConnected) {
            return;
        }
        mConnected = connected;
        // The keys are copied first, so a listener that adds or removes listeners inside its
        // callback does not disturb this iteration.
        for (NetStateListener listener : new ArrayList<>(mListeners.keySet())) {
            listener.onStateChange(connected);
        }
    }

    /** The state as it is now, which the broadcast may not have told yet. */
    public boolean isConnected() {
        return readState();
    }

    public void addWeakListener(NetStateListener listener) {
        mListeners.put(listener, null);
    }

    public void removeWeakListener(NetStateListener listener) {
        mListeners.remove(listener);
    }

    private boolean readState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
