/*
 * Base class for activity tests: build records every ActivityController it creates, and the After
 * method destroys them all and then stops the server field if a subclass set it.
 */
package com.taltevo.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taltevo.stub.StubServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities a test builds are destroyed after it, so that none hears a later test's
 * broadcasts; the stand-in it started stops.
 */
public abstract class ActivityTestBase {

    /**
     * The application Robolectric created for the current test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Returns the controller without running any lifecycle step; the caller decides whether to set
     * it up.
     */
    protected <T extends Activity> ActivityController<T> build(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent);
        controllers.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }
}
