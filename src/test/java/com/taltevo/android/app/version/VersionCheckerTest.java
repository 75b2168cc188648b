/*
 * Robolectric tests of VersionChecker.checkUp against a local StubServer seeded with version
 * records. Each test starts the server with a seed, calls checkUp, waits on a request-finished
 * counter hooked into the app's shared Volley queue, and then checks the resulting dialog, toast
 * and stored check time, and for the download button the started intent, the authorization
 * broadcast and the finishing activity. Because the queue is shared across tests, setUp adds the
 * listener and tearDown removes it, while the counter is a fresh field for each test instance.
 */
package com.taltevo.android.app.version;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    /**
     * The newer version's info and download links, compared against what the dialog loads and what
     * the download intent opens.
     */
    private static final String INFO = "https://example.com/android/3.11.0.html";
    private static final String APK = "https://example.com/android/3.11.0.apk";

    /**
     * Counts every request the shared queue finishes in this test, including those from earlier
     * checkUp calls, which is why check waits for a running total.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private final RequestQueue.RequestFinishedListener<Object> onFinished = request -> finished.incrementAndGet();
    private RequestQueue queue;
    private StubServer server;
    private Activity activity;

    /** Seed with the app's own version (3.10.2), a newer one of the app's realm and one of another realm. */
    private static String seed(int newerForceFlag) {
        // A negative flag leaves out the newer record of the app's realm, so only the current
        // 3.10.2 and the other realm's 4.0.0 remain, and the higher 4.0.0 must not count as an
        // upgrade; seed(1) adds 3.11.0 with forceFlag 1.
        return "{\"versions\":["
                + "{\"realm\":\"Android_Innospring\",\"major\":3,\"minor\":10,\"revision\":2,\"infoUrl\":\"i\",\"downloadUrl\":\"d\"},"
                + "{\"realm\":\"iOS_Innospring\",\"major\":4,\"minor\":0,\"revision\":0,\"infoUrl\":\"ios\",\"downloadUrl\":\"ios\"}"
                + (newerForceFlag < 0 ? "" : ",{\"realm\":\"Android_Innospring\",\"major\":3,\"minor\":11,\"revision\":0,\"forceFlag\":"
                + newerForceFlag + ",\"infoUrl\":\"" + INFO + "\",\"downloadUrl\":\"" + APK + "\"}")
                + "]}";
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The queue is read by reflection from RestRequestManager's private static field so the
        // finish listener sits on the same queue the checker's requests use.
        Field field = RestRequestManager.class.getDeclaredField("sRequestQueue");
        field.setAccessible(true);
        queue = (RequestQueue) field.get(null);
        queue.addRequestFinishedListener(onFinished);
    }

    @After
    public void tearDown() {
        queue.removeRequestFinishedListener(onFinished);
        // Tests that stop the server early set this to null so it is not stopped a second time.
        if (server != null) {
            server.stop();
        }
    }

    private void check(boolean silent, int requests) {
        VersionChecker.checkUp(activity, silent);
        // Waits for a total, not for one more request: a second check in the same test waits for 2
        // because the first has already finished 1.
        waitFor(() -> finished.get() == requests);
        // Idles once more so main-thread work left after the last reply has run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long checkTime() {
        // Reads the stored time of the last version check from the app's preferences file; 0 means
        // no time was stored.
        SharedPreferences prefs = activity.getSharedPreferences("taltevo_education", Context.MODE_PRIVATE);
        return prefs.getLong("last-time-check-version", 0);
    }

    private String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the custom toast view's toast_text child; returns null when no toast
        // has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void newerVersionOpensTheDialogWhoseButtonStartsTheDownloadAndExits() throws Exception {
        server = StandInBackend.start(seed(0));
        long before = System.currentTimeMillis();
        // A check that finds a newer version finishes 2 requests, while one that finds nothing
        // newer or fails finishes only 1.
        check(true, 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionUpdateDialog);
        assertTrue(dialog.isShowing());
        assertEquals(INFO, shadowOf((WebView) dialog.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        // Being no earlier than the time taken before the check shows the stored time was written
        // by this check.
        assertTrue(checkTime() >= before);
        assertNull(toastText());

        AtomicInteger state = new AtomicInteger();
        // Captures the state carried by the authorization broadcast so the exit code can be
        // compared after the click.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state.set(intent.getIntExtra(AuthKeys.KEY_AUTHORIZATION, 0));
            }
        }, new IntentFilter(EHAction.EH_LOCAL_ACTION_AUTHORIZATION));
        // Clicking done should open the download link, broadcast the exit state and finish the
        // activity.
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(APK, started.getDataString());
        assertEquals(AuthorizationState.EXIT.code, state.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        server = StandInBackend.start(seed(1));
        // A forceFlag of 1 gives a dialog that is not cancelable, and a back press must leave it
        // showing.
        check(false, 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void nothingNewerToastsOnlyWhenNotSilent() throws Exception {
        server = StandInBackend.start(seed(-1));
        // A silent check that finds nothing newer shows no toast.
        check(true, 1);
        assertNull(toastText());

        // The total is 2 because the silent check's request is still counted.
        check(false, 2);
        assertEquals(activity.getString(R.string.version_upgrade_noneed), toastText());
        // Exactly one toast across both calls shows the silent call produced none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        // No check time is stored when nothing newer was found.
        assertEquals(0, checkTime());
    }

    @Test
    public void failedCheckToastsOnlyWhenNotSilent() throws Exception {
        server = StandInBackend.start(seed(0));
        // Stopping the server right after start makes requests fail while the app still points at
        // its base URL.
        server.stop();
        server = null;
        check(true, 1);
        assertNull(toastText());

        // The total is 2 here as well, counting the silent call's failed request.
        check(false, 2);
        assertEquals(activity.getString(R.string.version_upgrade_fail), toastText());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, checkTime());
    }
}
