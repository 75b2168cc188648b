package com.taltevo.android.plugin.accesscontrol.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.taltevo.android.StandInBackend;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAesUserKeyRequestTest {

    private static final String SEED = "{\"doorKeys\":["
            + "{\"userId\":10001,\"hardwareId\":\"C8:FD:19:4A:00:01\",\"secret\":\"AAEC\",\"keyType\":1,\"expireTimeMs\":1893456000000},"
            + "{\"userId\":10001,\"hardwareId\":\"C8:FD:19:4A:00:02\",\"secret\":\"AwQF\",\"keyType\":2},"
            + "{\"userId\":10002,\"hardwareId\":\"C8:FD:19:4A:00:03\",\"secret\":\"BgcI\",\"keyType\":1}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInBackend.start(SEED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserKey fetchKeys() {
        final ListAesUserKeyRequest request = new ListAesUserKeyRequest(context);
        RestRequestManager.addRequest(request.call(), this);
        StandInBackend.waitFor(() -> request.getState() == RestRequestBase.RestState.DONE);
        return CacheDoorKey.loadCacheDoorkey(context);
    }

    @Test
    public void theUsersKeysAreStoredAndLoadedBack() {
        assertNull(CacheDoorKey.loadCacheDoorkey(context));
        StandInBackend.signIn(context, server, 10001);
        UserKey keys = fetchKeys();
        assertEquals(10001, keys.getUserId());
        assertEquals(2, keys.getKeyItems().size());
        assertEquals("C8:FD:19:4A:00:01", keys.getKeyItems().get(0).getMacAddress());
        assertEquals("AAEC", keys.getKeyItems().get(0).getKey());
        assertEquals(1893456000000L, keys.getKeyItems().get(0).getEndTimeMills());
        assertEquals(2, keys.getKeyItems().get(1).getKeyType());

        server.array("doorKeys").remove(0);
        server.array("doorKeys").remove(0);
        assertEquals(0, fetchKeys().getKeyItems().size());
    }
}
