/*
 * Does the app's Bluetooth LE work behind BleHelper: a timed LE scan, one BluetoothGatt per
 * address held in mGatts, queued GATT writes and indication setup. scan and connect achieve
 * nothing until initialize has set mBluetoothAdapter. Callers connect, wait for gatt_connected and
 * service_discovered, then call listenIndication and writeData; every GATT result comes back as a
 * broadcast to this package. Characteristic and descriptor writes share mPendingWrites, and each
 * write callback posts mNextWrite, so an operation starts only after the previous one was
 * answered. Unbinding stops the scan, closes all connections and empties the queue.
 */
package com.taltevo.android.plugin.bt.helper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.plugin.bt.common.BleGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service that does the Bluetooth LE work for {@link BleHelper}: the timed scan, the GATT
 * connections (one per device address), characteristic writes and indications. Every event goes
 * out as a broadcast of {@link BleConstants} limited to this app.
 * GATT writes are done one at a time: the next starts when the previous one's callback came.
 */
public class BleService extends Service {

    private static final String TAG = BleService.class.getSimpleName();

    /**
     * Standard Client Characteristic Configuration descriptor; writing the indication value to it
     * makes the remote device start sending indications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler: scan timeouts and all post-callback bookkeeping run on it, so mGatts
     * and the write queue are touched from one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * FIFO of pending GATT operations; mWriting is true while one has been started and its
     * callback has not yet been handled.
     */
    private final LinkedList<Runnable> mPendingWrites = new LinkedList<>();
    private boolean mWriting;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private BleHelper.BleScanListener mScanListener;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends the scan, closes every connection and empties the write queue, so no
        // connection or queued write outlives the binding.
        stopScan();
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        clearWrites();
        return super.onUnbind(intent);
    }

    /** Finds the Bluetooth LE adapter; broadcasts not_supported or no_bt_adapter when there is none. */
    public boolean initialize() {
        // On failure mBluetoothAdapter keeps its value, null on the first call, so scan then
        // reports finished at once and connect returns false.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            broadcastUpdate(new Intent(BleConstants.ACTION_NOT_SUPPORTED));
            return false;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (mBluetoothAdapter == null) {
            broadcastUpdate(new Intent(BleConstants.ACTION_NO_BT_ADAPTER));
            return false;
        }
        return true;
    }

    /**
     * Starts a scan that stops by itself after {@code period} ms (or stops the running one);
     * the listener gets {@link BleConstants#SCAN_STATE_FINISHED} when the scan ends, also when it
     * could not start.
     */
    public void scan(boolean enable, int period, UUID[] serviceUuids, BleHelper.BleScanListener listener) {
        // The pending timeout and any running scan are cancelled first, so a new call restarts the
        // period instead of stacking two timers.
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        // The listener is replaced before any early return, so the stop and failure paths notify
        // the caller who just asked.
        mScanListener = listener;
        if (!enable) {
            notifyScanState(BleConstants.SCAN_STATE_FINISHED);
            return;
        }

        // A null or disabled adapter skips startLeScan entirely; with UUIDs given, only
        // advertisements carrying one of them are reported.
        boolean started = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && (serviceUuids == null
                ? mBluetoothAdapter.startLeScan(mLeScanCallback)
                : mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback));
        if (!started) {
            notifyScanState(BleConstants.SCAN_STATE_FINISHED);
            return;
        }
        mScanning = true;
        // For example, period 5000 lets mScanTimeout stop the scan and report SCAN_STATE_FINISHED
        // five seconds later, unless another scan call removes it first.
        mHandler.postDelayed(mScanTimeout, period);
    }

    private void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            notifyScanState(BleConstants.SCAN_STATE_FINISHED);
        }
    };

    private void notifyScanState(int state) {
        if (mScanListener != null) {
            mScanListener.bleScanStateResult(state);
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // No filtering happens here: each advertisement the stack reports becomes one
            // device_found broadcast with the device, rssi and raw record.
            Intent intent = new Intent(BleConstants.ACTION_DEVICE_FOUND);
            intent.putExtra(BleConstants.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
            intent.putExtra(BleConstants.EXTRA_SCAN_RECORD, scanRecord);
            broadcastUpdate(intent);
        }
    };

    /** Opens a new GATT connection to the device (closing an earlier one to it). */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing the earlier gatt keeps one client per address; if its disconnect callback still
        // arrives, it no longer matches the map entry and leaves the new one alone.
        BluetoothGatt old = mGatts.remove(address);
        if (old != null) {
            old.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        BluetoothGatt gatt;
        // From API 23 the LE transport is requested explicitly, since older releases lack that
        // overload; autoConnect false asks for a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(this, false, mGattCallback);
        }
        if (gatt == null) {
            return false;
        }
        // Stored before the connection completes, so until discovery finishes findCharacteristic
        // finds no service and writeData throws.
        mGatts.put(address, gatt);
        return true;
    }

    public void disconnect(String address) {
        // Removed here, so the later disconnect callback finds no match and skips closing again;
        // the write queue is cleared only in that callback.
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public List<BleGattService> getServices(String address) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt == null) {
            return null;
        }
        List<BleGattService> services = new ArrayList<>();
        for (BluetoothGattService service : gatt.getServices()) {
            services.add(new BleGattService(service));
        }
        return services;
    }

    /** Writes the data to the characteristic; throws IllegalStateException when the device has no such characteristic (not connected). */
    public void writeData(final byte[] data, String address, String serviceUuid, String characteristicUuid) {
        final BluetoothGatt gatt = mGatts.get(address);
        // The lookup runs on the caller's thread, so a missing connection or characteristic fails
        // at once; CmdHelper catches that exception and reconnects.
        final BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            throw new IllegalStateException("no characteristic " + characteristicUuid + " on " + address);
        }
        // Data and characteristic are captured now but applied only when this write's turn comes,
        // so packets queued back to back keep their order and contents.
        queueWrite(new Runnable() {
            @Override
            public void run() {
                characteristic.setValue(data);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // When the stack refuses the write no callback follows, so the queue is advanced
                // here; otherwise mWriting would stay true and every later write would wait.
                if (!gatt.writeCharacteristic(characteristic)) {
                    ELog.e(TAG, "writeCharacteristic failed");
                    nextWrite();
                }
            }
        });
    }

    /** Asks the device to indicate the characteristic's changes (characteristic_changed broadcasts). */
    public boolean listenIndication(String address, String serviceUuid, String characteristicUuid) {
        final BluetoothGatt gatt = mGatts.get(address);
        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        // Enabling the local notification only routes incoming values to onCharacteristicChanged;
        // the queued descriptor write is what asks the device to indicate.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        queueWrite(new Runnable() {
            @Override
            public void run() {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    ELog.e(TAG, "writeDescriptor failed");
                    nextWrite();
                }
            }
        });
        // True means the descriptor write is queued, not that the device accepted it; a write
        // queued right after runs only once its callback has come.
        return true;
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /**
     * Starts at once only when the queue is idle; otherwise the pending callback's mNextWrite
     * reaches this entry in turn.
     */
    private void queueWrite(Runnable write) {
        mPendingWrites.add(write);
        if (!mWriting) {
            nextWrite();
        }
    }

    private void nextWrite() {
        // poll gives null on an empty queue, which marks the queue idle so the next queueWrite
        // starts immediately.
        Runnable write = mPendingWrites.poll();
        mWriting = write != null;
        if (write != null) {
            write.run();
        }
    }

    /**
     * Queued operations target a gatt that is gone; resetting mWriting keeps later writes from
     * waiting for a callback that will not come.
     */
    private void clearWrites() {
        mPendingWrites.clear();
        mWriting = false;
    }

    private final Runnable mNextWrite = new Runnable() {
        @Override
        public void run() {
            nextWrite();
        }
    };

    private void broadcastUpdate(Intent intent) {
        // Restricting the intent to this package means only this app's receivers get the event.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastValue(String action, byte[] value) {
        Intent intent = new Intent(action);
        intent.putExtra(BleConstants.EXTRA_VALUE, value);
        broadcastUpdate(intent);
    }

    // Callbacks arrive on a binder thread: the connection map and the write queue are only touched on the main thread.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(new Intent(BleConstants.ACTION_GATT_CONNECTED));
                // Discovery starts right after connecting; writes need the discovered services, so
                // callers wait for service_discovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Map and queue cleanup run on the main thread; the identity check skips a gatt
                // that a newer connect to the same address has already replaced.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String address = gatt.getDevice().getAddress();
                        if (mGatts.get(address) == gatt) {
                            mGatts.remove(address);
                            gatt.close();
                        }
                        clearWrites();
                    }
                });
                // Sent right away, so receivers may see gatt_disconnected before the posted
                // cleanup has run.
                broadcastUpdate(new Intent(BleConstants.ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(new Intent(BleConstants.ACTION_SERVICE_DISCOVERED));
            } else {
                // On failure only a log line is written, and no broadcast follows.
                ELog.e(TAG, "onServicesDiscovered: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastValue(BleConstants.ACTION_CHARACTERISTIC_READ, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastValue(BleConstants.ACTION_CHARACTERISTIC_CHANGED, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Posted before the status check, so a failed write still advances the queue; the next
            // packet starts only after this runs on the main thread.
            mHandler.post(mNextWrite);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(new Intent(BleConstants.ACTION_CHARACTERISTIC_WRITE));
            } else {
                ELog.e(TAG, "onCharacteristicWrite: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes only advance the queue; no broadcast reports their result.
            mHandler.post(mNextWrite);
        }
    };
}
