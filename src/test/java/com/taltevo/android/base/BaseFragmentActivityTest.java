/*
 * Robolectric tests of BaseFragmentActivity: its progress dialog and up button, routing an
 * activity result to the fragment that asked for it, its reactions to authorization broadcasts
 * such as kick-off, idle and exit, and launching a fragment through FragmentLaunch. Sign-in tests
 * start a seeded StubServer, sign in through LogonRequest on the activity, then list messages so
 * the app reacts to the session state the server reports. run submits a request and polls until it
 * is done, and broadcast sends the authorization action and idles the main looper so receivers
 * have run before the asserts.
 */
package com.taltevo.android.base;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.message.ListUserMessagesRequest;
import com.taltevo.android.rest.user.LogonRequest;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.user.account.LogonActivityTest;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.message.ListUserMessagesCommand;
import com.taltevo.rest.user.LogonCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest extends ActivityTestBase {

    /** Records the results it gets; FragmentLaunch shows it. */
    public static class RecordingFragment extends BaseFragment {
        /**
         * -1 means no result has reached this fragment; a test resets it to -1 before checking
         * that a later result skips the fragment.
         */
        int requestCode = -1;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    private ActivityController<BaseFragmentActivity> start() {
        // A null intent starts the activity with no extras; setup runs it through to resume.
        return build(BaseFragmentActivity.class, null).setup();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Sends the same action as a real authorization change, carrying the state's code; the idle
     * lets the local broadcast reach its receivers before returning.
     */
    private void broadcast(AuthorizationState state) {
        Intent intent = new Intent("com.taltevo.android.innospring.localaction.authorization");
        intent.putExtra(AuthKeys.KEY_AUTHORIZATION, state.code);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(RestRequestBase request, BaseFragmentActivity activity) {
        // Executes the request's call on the activity, then polls until the request reaches DONE,
        // since replies arrive on other threads.
        activity.executeRequest(request.call());
        waitFor(() -> request.getState() == RestRequestBase.RestState.DONE);
    }

    private LogonCommand logonCommand(String deviceId) {
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier("13800000001");
        // The password travels as a SHA-256 digest of the plain text, not the text itself.
        cmd.setPassword(EncryptUtils.digestSHA256("123456"));
        cmd.setDeviceIdentifier(deviceId);
        cmd.setNamespaceId(999986);
        return cmd;
    }

    /** The same account signs in on another device, straight on the stand-in. */
    private void signInOnAnotherDevice() throws Exception {
        // Posts a logon with another device id straight over HTTP, outside the app's queue, so the
        // app's own stored session is left as it was.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/evh/user/logon").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(logonCommand("other-device")).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 confirms the server accepted the second sign-in before the test relies on it.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private BaseFragmentActivity signedInActivity() throws Exception {
        // The seeded server must know the account in logonCommand for the sign-in asserted below
        // to succeed.
        server = LogonActivityTest.startSeeded();
        BaseFragmentActivity activity = start().get();
        // Uses this device's own id, unlike signInOnAnotherDevice, so the resulting session
        // belongs to the app.
        run(new LogonRequest(activity, logonCommand(LocalPreferences.getDeviceID(app))), activity);
        assertTrue(LocalPreferences.isLoggedIn(app));
        return activity;
    }

    private void listMessages(BaseFragmentActivity activity) {
        run(new ListUserMessagesRequest(activity, new ListUserMessagesCommand()), activity);
        // The extra idle lets main-thread handling of the reply, such as showing a dialog, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressDialogAndUpButton() {
        ActivityController<BaseFragmentActivity> controller = start();
        BaseFragmentActivity activity = controller.get();
        activity.showProgress();
        // With no argument the progress dialog shows the waiting string.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.waiting), shadowOf(dialog).getMessage());
        activity.hideProgress();
        assertFalse(dialog.isShowing());
        activity.showProgress("x");
        // Pausing hides a progress dialog that was shown with a message.
        controller.pause();
        assertFalse(dialog.isShowing());
        controller.resume();

        // With home-button finish turned off, up leaves the activity running; turning it on makes
        // up finish it.
        activity.setSupportHomeButtonFinish(false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());
        activity.setSupportHomeButtonFinish(true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFragmentGetsTheResultOfTheActivityItStarted() {
        BaseFragmentActivity activity = start().get();
        RecordingFragment fragment = new RecordingFragment();
        // commitNow attaches the fragment synchronously so it can start an activity straight away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        Intent request = new Intent(activity, LogonActivity.class);
        // Request code 7 is given on the fragment's behalf and must come back to the fragment as
        // 7, together with the same data intent.
        activity.startActivityFromFragment(fragment, request, 7);
        Intent data = new Intent();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(7, fragment.requestCode);
        assertSame(data, fragment.data);

        // a later result the activity asked for itself is not the fragment's
        fragment.requestCode = -1;
        Intent own = new Intent(activity, BaseFragmentActivity.class);
        activity.startActivityForResult(own, 8);
        shadowOf(activity).receiveResult(own, Activity.RESULT_OK, data);
        assertEquals(-1, fragment.requestCode);
    }

    @Test
    public void kickOffShowsADialogThatCannotBeDismissedAndSignsOut() throws Exception {
        BaseFragmentActivity signedOut = start().get();
        // A kick-off while signed out must not open any dialog.
        broadcast(AuthorizationState.KICK_OFF);
        assertNull(ShadowDialog.getLatestDialog());
        signedOut.finish();

        BaseFragmentActivity activity = signedInActivity();
        // Signing in again elsewhere is what makes the next message request end in the kick-off
        // dialog.
        signInOnAnotherDevice();
        listMessages(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Neither back nor a touch outside may close the dialog; the positive button is the way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Clears earlier starts so nextStarted returns the one the button causes.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocalPreferences.isLoggedIn(app));
        Intent intent = nextStarted();
        assertEquals(LogonActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK on the sign-in intent drops the old task's activities.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anInvalidSessionSignsInAgainWithTheStoredToken() throws Exception {
        BaseFragmentActivity activity = signedInActivity();
        // An unknown session id makes the next request lead to a sign-in with the stored token,
        // which replaces the session id.
        StaticUtils.setSessionId("unknown");
        listMessages(activity);
        // Waits on the session id rather than the request, because the new sign-in is a further
        // request of its own.
        waitFor(() -> !"unknown".equals(StaticUtils.getSessionId()));
        assertTrue(LocalPreferences.isLoggedIn(app));
        assertFalse(activity.isFinishing());
        String session = StaticUtils.getSessionId();
        // A second request keeps the new session, so no further sign-in happens.
        listMessages(activity);
        assertEquals(session, StaticUtils.getSessionId());

        // a sign-in on another device ended the stored token too: the user is signed out
        signInOnAnotherDevice();
        // This time the stored token no longer works either, so the fallback sign-in fails and the
        // app signs out.
        StaticUtils.setSessionId("unknown");
        shadowOf(app).clearNextStartedActivities();
        listMessages(activity);
        waitFor(activity::isFinishing);
        assertFalse(LocalPreferences.isLoggedIn(app));
        // Sign-out leaves the session id as an empty string, not null.
        assertEquals("", StaticUtils.getSessionId());
        assertEquals(LogonActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitSignsOutAndIdleAsksASignedOutUserToSignIn() {
        BaseFragmentActivity activity = start().get();
        // A stored login plus a session id lets AUTH access pass, and an IDLE broadcast then
        // starts nothing.
        LocalPreferences.saveLogin(app, 10001, "token");
        StaticUtils.setSessionId("session");
        assertTrue(AccessController.verify(activity, Access.AUTH));
        broadcast(AuthorizationState.IDLE);
        assertNull(nextStarted());

        // After offLine, AUTH verification fails and opens sign-in marked as coming from a
        // tourist; an IDLE broadcast does the same for a signed-out user.
        LocalPreferences.offLine(app);
        assertFalse(AccessController.verify(activity, Access.AUTH));
        assertTrue(nextStarted().getBooleanExtra("key_from_tourist", false));
        broadcast(AuthorizationState.IDLE);
        assertTrue(nextStarted().getBooleanExtra("key_from_tourist", false));

        LocalPreferences.saveLogin(app, 10001, "token");
        // The exit broadcast signs out, clears the session, opens sign-in and finishes this
        // activity.
        LogonActivity.sendAppExitBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocalPreferences.isLoggedIn(app));
        assertEquals("", StaticUtils.getSessionId());
        assertEquals(LogonActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentLaunchShowsTheFragmentWithItsArgumentsAndTitle() {
        Bundle args = new Bundle();
        args.putString("key_actionbar_title", "标题");
        args.putLong("key_id", 5);
        // Launching from the application context needs NEW_TASK, and the arguments travel as
        // intent extras.
        FragmentLaunch.launch(app, RecordingFragment.class.getName(), args);
        Intent intent = nextStarted();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(5, intent.getLongExtra("key_id", 0));

        // The launch activity places the named fragment in the content container, hands it the
        // extras as arguments and shows key_actionbar_title as the action bar title.
        FragmentLaunchActivity host = build(FragmentLaunchActivity.class, intent).setup().get();
        RecordingFragment fragment = (RecordingFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(5, fragment.getArguments().getLong("key_id"));
        assertEquals("标题", fragment.mActionBarTitle);
        assertEquals("标题", host.getSupportActionBar().getTitle());
    }
}
