/*
 * Tests the REST layer under Robolectric against a StubServer. send queues a
 * ListUserMessagesRequest through RestRequestManager, and the shared callback appends each state
 * and the final outcome to events, which tests compare as one string. A local receiver collects
 * authorization broadcasts. handleErrors sets what onRestError returns; tests set it false to see
 * the layer's own toast for an error the callback leaves unhandled.
 */
package com.taltevo.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.rest.message.ListUserMessagesRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.message.ListUserMessagesCommand;
import com.taltevo.rest.message.ListUserMessagesRestResponse;
import com.taltevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * State names in the order reported, then complete:n with the message count, or error:code.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Intent> broadcasts = new ArrayList<>();
    private StubServer server;
    private boolean handleErrors = true;

    private final RestCallback callback = new RestCallback() {
        @Override
        public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
            events.add("complete:" + ((ListUserMessagesRestResponse) response).getResponse().size());
            return true;
        }

        @Override
        public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
            events.add("error:" + errorCode);
            // Returning false leaves the error to the layer, and the tests then expect its toast.
            return handleErrors;
        }

        @Override
        public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            events.add(state.name());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInBackend.start(StandInBackend.SEED);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.taltevo.android.innospring.localaction.authorization"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Queues a message request (on another API path when given) and waits for its end. */
    private void send(final String api) {
        ListUserMessagesCommand cmd = new ListUserMessagesCommand();
        cmd.setAppId(1L);
        // The instance initializer runs after the ListUserMessagesRequest constructor, so setApi
        // replaces the path that constructor set; a null api keeps it.
        RestRequestBase request = new ListUserMessagesRequest(context, cmd) {
            {
                if (api != null) {
                    setApi(api);
                }
            }
        };
        request.setRestCallback(callback);
        // Cleared here so a second send in one test starts from an empty list.
        events.clear();
        RestRequestManager.addRequest(request.call(), this);
        // Three events mark the end: RUNNING, a final state and one callback outcome.
        StandInBackend.waitFor(() -> events.size() >= 3);
    }

    @Test
    public void replyReachesTheCallbackTyped() {
        StandInBackend.signIn(context, server, 10001);
        send(null);
        assertEquals("[RUNNING, DONE, complete:2]", events.toString());
    }

    @Test
    public void errorCodesReachOnRestErrorAndTheToastWhenUnhandled() {
        StandInBackend.signIn(context, server, 10001);
        handleErrors = false;
        send("/no/such/path");
        assertEquals("[RUNNING, DONE, error:404]", events.toString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        // The toast shows the server's error text, whose reported path carries the /evh prefix. A
        // 404 is expected to broadcast nothing.
        assertEquals("unknown path /evh/no/such/path", toast.getText().toString());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void unreachableServerQuitsWithAReadableMessage() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        // The request therefore cannot connect and ends in QUIT with error -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StaticUtils.setServerBase("http://localhost:" + port);
        handleErrors = false;
        send(null);
        assertEquals("[RUNNING, QUIT, error:-1]", events.toString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(context.getString(R.string.net_state_offline), toast.getText().toString());
    }

    @Test
    public void expiredOrEndedSessionsBroadcastTheAuthorizationState() {
        // A session id the server does not recognise is expected to get 401, broadcast as INVALID.
        StaticUtils.setSessionId("expired");
        send(null);
        assertEquals("[RUNNING, DONE, error:401]", events.toString());
        assertEquals(AuthorizationState.INVALID.code, broadcasts.get(0).getIntExtra(AuthKeys.KEY_AUTHORIZATION, 0));

        StandInBackend.signIn(context, server, 10001);
        // A new session for the same user on another device ends this one. The request gets 403,
        // broadcast as KICK_OFF with a description. It is read at index 1 because the 401
        // broadcast is still first in the list.
        server.openSession(10001, "another-device");
        send(null);
        assertEquals("[RUNNING, DONE, error:403]", events.toString());
        assertEquals(AuthorizationState.KICK_OFF.code, broadcasts.get(1).getIntExtra(AuthKeys.KEY_AUTHORIZATION, 0));
        assertEquals("您的账号已在其他设备登录", broadcasts.get(1).getStringExtra(AuthKeys.KEY_AUTHORIZATION_DESC));
    }
}
