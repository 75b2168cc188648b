package com.taltevo.android.plugin.bt.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.taltevo.android.plugin.bt.common.BleGattService;

import java.util.List;
import java.util.UUID;

/**
 * Entry to Bluetooth LE: binds {@link BleService} and hands it the work. The events come back as
 * the broadcasts of {@link BleConstants#getIntentFilter()}; the scan's end goes to the {@link BleScanListener}.
 */
public class BleHelper {

    /** Whether the BLE service is bound (binding asked for and not yet released). */
    public static boolean mIsBound = false;

    private static BleHelper sInstance;

    private BleService mService;
    private BleScanListener mBleScanListener;

    public static synchronized BleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BleHelper();
        }
        return sInstance;
    }

    private BleHelper() {
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((BleService.LocalBinder) binder).getService();
            mService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public void startBleService(Context context) {
        Intent intent = new Intent(context, BleService.class);
        mIsBound = context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopBleService(Context context) {
        if (!mIsBound) {
            return;
        }
        context.getApplicationContext().unbindService(mConnection);
        mIsBound = false;
        mService = null;
    }

    public void setBleScanListener(BleScanListener listener) {
        mBleScanListener = listener;
    }

    /**
     * Scans for {@code period} ms ({@code enable} false stops a running scan), only for devices
     * offering one of {@code serviceUuids} when given. The device_found broadcasts carry what it finds;
     * the listener gets {@link BleConstants#SCAN_STATE_FINISHED} at the end.
     */
    public void scanDevice(boolean enable, int period, UUID[] serviceUuids) {
        if (mService == null) {
            if (mBleScanListener != null) {
                mBleScanListener.bleScanStateResult(BleConstants.SCAN_STATE_FINISHED);
            }
            return;
        }
        mService.scan(enable, period, serviceUuids, mBleScanListener);
    }

    /** Connects to the device; gatt_connected and then service_discovered follow. */
    public boolean connectBleDevice(String address) {
        return mService != null && mService.connect(address);
    }

    public void disconnectBleDevice(String address) {
        if (mService != null) {
            mService.disconnect(address);
        }
    }

    /** The services of a connected device, null when it is not connected. */
    public List<BleGattService> getServices(String address) {
        return mService == null ? null : mService.getServices(address);
    }

    /** Writes one packet; characteristic_write follows. Throws IllegalStateException when the device is not connected. */
    public void writeData(byte[] data, String address, String serviceUuid, String characteristicUuid) {
        if (mService == null) {
            throw new IllegalStateException("ble service not bound");
        }
        mService.writeData(data, address, serviceUuid, characteristicUuid);
    }

    /** Turns on the characteristic's indications; each one arrives as characteristic_changed. */
    public boolean listenIndicationChange(String address, String serviceUuid, String characteristicUuid) {
        return mService != null && mService.listenIndication(address, serviceUuid, characteristicUuid);
    }

    public interface BleScanListener {
        void bleScanStateResult(int state);
    }
}
