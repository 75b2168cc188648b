/*
 * Exercises the static helpers of StaticUtils under Robolectric. It covers the user agent, the
 * device-id format and its length limit, and URL joining against a base that is also persisted. It
 * also covers session-id caching in preferences, version comparison for upgrades, and init reading
 * manifest values when phone-state access is denied. The helpers keep static state, so the last
 * test clears cached fields by reflection before calling init.
 */
package com.taltevo.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.version.VersionDTO;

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

        // A 200-character model, built by replacing every NUL in a 200-char array with 'm', pushes
        // the id past its limit. The assertions show the id is cut to 120 characters and now
        // starts with the model right after the first two fields.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", new String(new char[200]).replace('\0', 'm'));
        id = StaticUtils.getDeviceID(context);
        assertEquals(120, id.length());
        assertTrue(id, id.startsWith("ns:999986:mmm"));
    }

    @Test
    public void urlsJoinWithOneSlash() {
        // A base with a trailing slash plus a path with a leading one gives one slash. So does a
        // base and a path with neither.
        StaticUtils.setServerBase("http://host:1/");
        assertEquals("http://host:1/a/b", StaticUtils.getUrl("/a/b"));
        StaticUtils.setServerBase("http://host:1");
        assertEquals("http://host:1/a/b", StaticUtils.getUrl("a/b"));
        // Preferences.getUrl builds on the same base with its own evh segment. setServerBase also
        // stores the base under key_developer_server_base.
        assertEquals("http://host:1/evh/x", Preferences.getUrl("x"));
        assertEquals("http://host:1", SharedPreferenceManager.getString(context, "key_developer_server_base", null));
    }

    @Test
    public void sessionIdIsStoredOnlyWhenItChanges() {
        // setSessionId writes to preferences only when the value differs from the one it holds in
        // memory.
        StaticUtils.setSessionId("s1");
        assertEquals("s1", SharedPreferenceManager.getSessionId(context));
        SharedPreferenceManager.saveSessionId(context, "other");
        // The stored value was overwritten behind its back, but s1 equals the in-memory value, so
        // nothing is written and "other" remains.
        StaticUtils.setSessionId("s1");
        assertEquals("other", SharedPreferenceManager.getSessionId(context));
        // Null is kept as an empty string, both in memory and in preferences.
        StaticUtils.setSessionId(null);
        assertEquals("", StaticUtils.getSessionId());
        assertEquals("", SharedPreferenceManager.getSessionId(context));
    }

    /**
     * Builds a version to compare against the app's own version.
     */
    private static VersionDTO version(int major, int minor, int revision) {
        VersionDTO v = new VersionDTO();
        v.setMajor(major);
        v.setMinor(minor);
        v.setRevision(revision);
        return v;
    }

    @Test
    public void onlyANewerVersionIsAnUpgrade() {
        // the app is 3.10.2
        assertFalse(StaticUtils.hasUpgradle(version(3, 9, 5)));
        // Major is compared first, so 2.11.3 is older despite its higher minor. The equal 3.10.2
        // is not an upgrade either; only a strictly higher version is.
        assertFalse(StaticUtils.hasUpgradle(version(2, 11, 3)));
        assertFalse(StaticUtils.hasUpgradle(version(3, 10, 2)));
        assertTrue(StaticUtils.hasUpgradle(version(3, 10, 3)));
        assertTrue(StaticUtils.hasUpgradle(version(3, 11, 0)));
        assertTrue(StaticUtils.hasUpgradle(version(4, 0, 0)));
    }

    @Test
    public void aDeniedDeviceIdStillReadsTheManifestValues() {
        // Denying READ_PHONE_STATE makes the shadow TelephonyManager refuse the device id during
        // init.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Resetting the cached fields to 0 and null makes init read them again instead of keeping
        // values from an earlier call.
        ReflectionHelpers.setStaticField(StaticUtils.class, "trackPid", 0);
        ReflectionHelpers.setStaticField(StaticUtils.class, "channel", null);
        ReflectionHelpers.setStaticField(StaticUtils.class, "appIdWechat", null);
        StaticUtils.init(context);
        assertEquals(1, StaticUtils.getTrackPid());
        assertEquals("taltevo", StaticUtils.getChannel());
        // The app id reads back as an empty string here, not null.
        assertEquals("", StaticUtils.getAppIdWechat());
    }
}
