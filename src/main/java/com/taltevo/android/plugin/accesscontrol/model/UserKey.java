/*
 * Holds one user's id and list of KeyItems; CacheDoorKey stores and restores the whole object as
 * JSON through Gson.
 */
package com.taltevo.android.plugin.accesscontrol.model;

import java.util.List;

/**
 * The door keys of one user.
 */
public class UserKey {

    private long userId;
    private List<KeyItem> keyItems;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<KeyItem> getKeyItems() {
        return keyItems;
    }

    public void setKeyItems(List<KeyItem> keyItems) {
        this.keyItems = keyItems;
    }
}
