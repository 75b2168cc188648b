/*
 * Plain holder for one door key: the lock address and key string, which have getters, plus a key
 * type and two time bounds, which are only set here.
 */
package com.taltevo.android.plugin.accesscontrol.model;

/**
 * One door key of the user: the lock's Bluetooth address and the key (Base64).
 */
public class KeyItem {

    private String macAddress;
    private String key;
    /**
     * Gson still writes these setter-only fields when CacheDoorKey stores the UserKey that holds
     * this item.
     */
    private byte keyType;
    private long startTimeMills;
    private long endTimeMills;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public void setStartTimeMills(long startTimeMills) {
        this.startTimeMills = startTimeMills;
    }

    public void setEndTimeMills(long endTimeMills) {
        this.endTimeMills = endTimeMills;
    }
}
