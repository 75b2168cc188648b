/*
 * Robolectric tests of the application class. One test checks what onCreate has wired up: the
 * singleton instance, build configs, crash handler, server base, user agent, URL prefix,
 * authorization action, helpers, the started push service and the router's routes. The other
 * registers an app listener and a context listener, drives activities through start and stop, and
 * checks the order in which callbacks fire and that removing the app listener stops them.
 */
package com.taltevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.core.router.Router;
import com.taltevo.android.plugin.live.activity.LiveActivity;
import com.taltevo.android.plugin.live.activity.PlaybackActivity;
import com.taltevo.android.pushserver.PushServer;
import com.taltevo.android.tools.CrashHandler;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.tools.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaltevoAppTest {

    @Test
    public void onCreateSetsUpEveryPart() {
        // Robolectric creates the manifest's application before each test, so onCreate has already
        // run when getApplication returns it.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TaltevoApp);
        assertSame(app, TaltevoApp.getInstance());
        // The server base read from the build_config_server resource must reach StaticUtils
        // unchanged; the later URL checks build on this value.
        assertEquals(app.getString(R.string.build_config_server), TaltevoApp.getBuildConfigs().server);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(TaltevoApp.getBuildConfigs().server, StaticUtils.getServerBase());
        assertEquals(StaticUtils.getUserAgent(), VolleyTrigger.getUserAgent());
        // getUrl prefixes the server base and "/evh", so "/x/y" becomes the base followed by
        // "/evh/x/y".
        assertEquals(TaltevoApp.getBuildConfigs().server + "/evh/x/y", Preferences.getUrl("/x/y"));
        // BaseFragmentActivityTest broadcasts this same action string to simulate authorization
        // changes.
        assertEquals("com.taltevo.android.innospring.localaction.authorization",
                VolleyTrigger.getParam(AuthKeys.KEY_AUTHORIZATION_ACTION));
        assertTrue(TaltevoApp.getNetHelper().isConnected());
        assertNotNull(TaltevoApp.getThreadPool());
        assertNotNull(TaltevoApp.getPlayVoice());
        // A freshly created app starts with zero unread user messages.
        assertEquals(0, TaltevoApp.getUserMessageApp().getUnreadCount());

        // getNextStartedService pops the earliest queued start, so the push service must be the
        // first service onCreate starts.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushServer.class.getName(), service.getComponent().getClassName());

        assertTrue(Router.open(app, "activity://live"));
        assertEquals(LiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Router.open(app, "activity://live/playback"));
        assertEquals(PlaybackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Router.open(app, "activity://live/auth"));
        assertFalse(Router.open(app, "activity://unknown"));
    }

    @Test
    public void appAndContextListenersAreTold() {
        // Callbacks are recorded as strings so their order can be checked with a single toString
        // comparison.
        final List<String> events = new ArrayList<>();
        TaltevoApp.OnAppListener appListener = new TaltevoApp.OnAppListener() {
            @Override
            public void onForegroundToBackground() {
                events.add("background");
            }

            @Override
            public void onBackgroundToForeground() {
                events.add("foreground");
            }
        };
        TaltevoApp.OnContextChangedListener contextListener = new TaltevoApp.OnContextChangedListener() {
            @Override
            public void onContextChanged() {
                events.add("context");
            }
        };
        TaltevoApp.addOnAppListener(appListener);
        TaltevoApp.bindContext(contextListener);

        // Starting the first activity moves the app to the foreground; starting a second while one
        // is already visible fires nothing more.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // Stopping one of two started activities keeps the app in the foreground, so only the
        // single foreground event exists yet.
        first.stop();
        assertEquals("[foreground]", events.toString());
        // Stopping the last started activity fires the background event, and onContextChanged then
        // calls the bound context listener.
        second.stop();
        TaltevoApp.onContextChanged();
        assertEquals("[foreground, background, context]", events.toString());

        // With the app listener removed, a new start must not add another foreground event, so the
        // count stays at 3.
        TaltevoApp.removeOnAppListener(appListener);
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(3, events.size());
    }
}
