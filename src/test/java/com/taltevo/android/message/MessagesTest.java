package com.taltevo.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taltevo.android.StandInBackend;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInBackend.start(StandInBackend.SEED);
        StandInBackend.signIn(context, server, 10001);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds a message for user 10001 to the server's messages array, so the next fetch raises the
     * unread count by one.
     */
    private void addMessage(long id) {
        server.array("messages").add(server.gson.toJsonTree(
                java.util.Map.of("id", id, "uid", 10001, "appId", 1, "content", "m" + id)));
    }

    @Test
    public void connectKeepsFetchingUntilDisconnected() throws Exception {
        final UserMessageApp messages = TaltevoApp.getUserMessageApp();
        ClientController controller = TaltevoApp.getClientController();
        controller.connect();
        StandInBackend.waitFor(() -> messages.getUnreadCount() == 2);

        addMessage(5);
        // Idling one fetch interval runs the next scheduled fetch: the seeded 2 unread plus
        // message 5 gives 3.
        shadowOf(Looper.getMainLooper()).idleFor(ClientController.FETCH_INTERVAL, TimeUnit.MILLISECONDS);
        StandInBackend.waitFor(() -> messages.getUnreadCount() == 3);

        controller.disconnect(false);
        shadowOf(Looper.getMainLooper()).idleFor(ClientController.DISCONNECT_DELAY, TimeUnit.MILLISECONDS);
        addMessage(6);
        shadowOf(Looper.getMainLooper()).idleFor(ClientController.FETCH_INTERVAL, TimeUnit.MILLISECONDS);
        // The sleep lets any fetch still in flight answer, and the idle runs its callbacks. A
        // count still at 3 then shows that no fetch picked up message 6.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, messages.getUnreadCount());
    }
}
