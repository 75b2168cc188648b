package com.taltevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.stub.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test and points the app at it. */
public class StandInBackend {

    public static final String SEED = "{\"users\":[{\"id\":10001,\"accountName\":\"张三\"}],"
            + "\"messages\":[{\"id\":1,\"uid\":10001,\"appId\":1,\"content\":\"a\"},"
            + "{\"id\":2,\"uid\":10001,\"appId\":1,\"content\":\"b\"},{\"id\":3,\"uid\":10002,\"appId\":1,\"content\":\"c\"}]}";

    public static StubServer start(String seed) throws IOException {
        StubServer server = new StubServer(seed).start(0);
        StaticUtils.setServerBase(server.getBaseUrl());
        return server;
    }

    /** Signs the user in on the server and in the app, as a successful sign-in leaves it. */
    public static StubServer.Session signIn(Context context, StubServer server, long uid) {
        StubServer.Session session = server.openSession(uid, LocalPreferences.getDeviceID(context));
        StaticUtils.setSessionId(session.id);
        LocalPreferences.saveLogin(context, uid, "token-" + uid);
        return session;
    }

    /** Idles the main looper until the condition holds (replies arrive on Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
