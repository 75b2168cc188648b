package com.taltevo.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.volley.vendor.tools.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StaticUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userAgentAndDeviceId() {
        assertEquals("Android_Innospring/3.10.2 ns/999986", StaticUtils.getUserAgent());
        String id = StaticUtils.getDeviceID(context);
        assertTrue(id, id.startsWith("ns:999986:manufacturer:"));

        ReflectionHelpers.setStaticField(Build.class, "MODEL", new String(new char[200]).replace('\0', 'm'));
        id = StaticUtils.getDeviceID(context);
        assertEquals(120, id.length());
        assertTrue(id, id.startsWith("ns:999986:mmm"));
    }

    @Test
    public void urlsJoinWithOneSlash() {
        StaticUtils.setServerBase("http://host:1/");
        assertEquals("http://host:1/a/b", StaticUtils.getUrl("/a/b"));
        StaticUtils.setServerBase("http://host:1");
        assertEquals("http://host:1/a/b", StaticUtils.getUrl("a/b"));
        assertEquals("http://host:1/evh/x", Preferences.getUrl("x"));
        assertEquals("http://host:1", SharedPreferenceManager.getString(context, "key_developer_server_base", null));
    }

    @Test
    public void sessionIdIsStoredOnlyWhenItChanges() {
        StaticUtils.setSessionId("s1");
        assertEquals("s1", SharedPreferenceManager.getSessionId(context));
        SharedPreferenceManager.saveSessionId(context, "other");
        StaticUtils.setSessionId("s1");
        assertEquals("other", SharedPreferenceManager.getSessionId(context));
        StaticUtils.setSessionId(null);
        assertEquals("", StaticUtils.getSessionId());
        assertEquals("", SharedPreferenceManager.getSessionId(context));
    }
}
