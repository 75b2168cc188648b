package com.taltevo.android.plugin.bt.helper;

import android.content.IntentFilter;

/**
 * Actions and extras of the broadcasts that {@link BleService} sends for each Bluetooth LE event.
 */
public class BleConstants {

    private static final String ACTION_PREFIX = "com.taltevo.android.plugin.bt.";

    public static final String ACTION_NOT_SUPPORTED = ACTION_PREFIX + "not_supported";
    public static final String ACTION_NO_BT_ADAPTER = ACTION_PREFIX + "no_bt_adapter";
    public static final String ACTION_GATT_CONNECTED = ACTION_PREFIX + "gatt_connected";
    public static final String ACTION_GATT_DISCONNECTED = ACTION_PREFIX + "gatt_disconnected";
    public static final String ACTION_DEVICE_FOUND = ACTION_PREFIX + "device_found";
    public static final String ACTION_SERVICE_DISCOVERED = ACTION_PREFIX + "service_discovered";
    public static final String ACTION_CHARACTERISTIC_READ = ACTION_PREFIX + "characteristic_read";
    public static final String ACTION_CHARACTERISTIC_CHANGED = ACTION_PREFIX + "characteristic_changed";
    public static final String ACTION_CHARACTERISTIC_WRITE = ACTION_PREFIX + "characteristic_write";

    /** device_found: the BluetoothDevice; its rssi goes under BluetoothDevice.EXTRA_RSSI. */
    public static final String EXTRA_DEVICE = "DEVICE";
    /** device_found: the raw advertisement (byte[]). */
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";
    /** characteristic_read / characteristic_changed: the characteristic's value (byte[]). */
    public static final String EXTRA_VALUE = "VALUE";

    /** The state given to BleHelper.BleScanListener when a scan ends. */
    public static final int SCAN_STATE_FINISHED = 2;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOT_SUPPORTED);
        filter.addAction(ACTION_NO_BT_ADAPTER);
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_DEVICE_FOUND);
        filter.addAction(ACTION_SERVICE_DISCOVERED);
        filter.addAction(ACTION_CHARACTERISTIC_READ);
        filter.addAction(ACTION_CHARACTERISTIC_CHANGED);
        filter.addAction(ACTION_CHARACTERISTIC_WRITE);
        return filter;
    }
}
