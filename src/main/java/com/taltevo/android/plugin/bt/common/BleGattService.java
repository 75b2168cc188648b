package com.taltevo.android.plugin.bt.common;

import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * A GATT service that a connected device offers.
 */
public class BleGattService {

    private final BluetoothGattService mService;

    public BleGattService(BluetoothGattService service) {
        mService = service;
    }

    public UUID getUuid() {
        return mService.getUuid();
    }
}
