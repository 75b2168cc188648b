/*
 * Describes one lock seen in a scan: its name, address, signal strength and key. Identity rests on
 * the address alone, so hash-based sets and lists treat repeated sightings of one lock as the same
 * entry.
 */
package com.taltevo.android.plugin.accesscontrol.model;

/**
 * A lock found by a scan. Two LockDevices are the same lock when their addresses are equal.
 */
public class LockDevice {

    private String deviceName;
    private String deviceAddress;
    private int deviceRssi;
    private String deviceKey;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LockDevice)) {
            return false;
        }
        String address = ((LockDevice) o).deviceAddress;
        // Null-safe address comparison: two devices with null addresses are equal, and name, rssi
        // and key never take part.
        return deviceAddress == null ? address == null : deviceAddress.equals(address);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal addresses give equal hashes, and a null address hashes
        // to 0.
        return deviceAddress == null ? 0 : deviceAddress.hashCode();
    }
}
