package com.taltevo.android.plugin.accesscontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.taltevo.android.plugin.accesscontrol.model.KeyItem;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheDoorKeyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static KeyItem key(String mac, String secret, byte type, long end) {
        KeyItem item = new KeyItem();
        item.setMacAddress(mac);
        item.setKey(secret);
        item.setKeyType(type);
        item.setEndTimeMills(end);
        return item;
    }

    @Test
    public void keysSurviveTheRoundTrip() {
        assertNull(CacheDoorKey.loadCacheDoorkey(context));

        List<KeyItem> items = new ArrayList<>();
        items.add(key("00:11:22:33:44:55", "AQIDBA==", (byte) 1, 1700000000000L));
        items.add(key("66:77:88:99:AA:BB", "BQYHCA==", (byte) 2, 0L));
        UserKey userKey = new UserKey();
        userKey.setUserId(42L);
        userKey.setKeyItems(items);
        CacheDoorKey.cacheDoorkey(context, userKey);

        UserKey loaded = CacheDoorKey.loadCacheDoorkey(context);
        assertEquals(42L, loaded.getUserId());
        assertEquals(2, loaded.getKeyItems().size());
        KeyItem first = loaded.getKeyItems().get(0);
        assertEquals("00:11:22:33:44:55", first.getMacAddress());
        assertEquals("AQIDBA==", first.getKey());
        assertEquals(1, first.getKeyType());
        assertEquals(1700000000000L, first.getEndTimeMills());
        assertEquals("66:77:88:99:AA:BB", loaded.getKeyItems().get(1).getMacAddress());
        assertEquals("BQYHCA==", loaded.getKeyItems().get(1).getKey());

        userKey.setKeyItems(new ArrayList<KeyItem>());
        CacheDoorKey.cacheDoorkey(context, userKey);
        assertEquals(0, CacheDoorKey.loadCacheDoorkey(context).getKeyItems().size());
    }
}
