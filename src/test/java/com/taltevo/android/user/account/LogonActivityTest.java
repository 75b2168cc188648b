/*
 * Drives the app's start screens under Robolectric, mostly against a seeded stub server. It covers
 * launcher routing from LogonActivity to the guide, the form or the main screen depending on the
 * first-open flag and a stored login. It covers sign-in storing the login, session and scene
 * state, field checks and server errors, and tourist mode. It also covers the links, the region
 * chooser, the logo's developer entry, the permission request and back-press broadcasts. app,
 * build and server come from ActivityTestBase. Each test starts activities itself and reads what
 * they started from the shadow application's queue.
 */
package com.taltevo.android.user.account;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.ActivityTestBase;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.AppGuidanceActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start of the app: the launcher activity, the guide and the sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest extends ActivityTestBase {

    /**
     * setUp grants all of these so forms build at once. The permission test denies them and
     * expects the request to list exactly these, in this order.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** The stand-in with the project's seed (stubs/server/data.json). */
    public static StubServer startSeeded() throws Exception {
        // The seed path is relative, so it resolves against the working directory the tests run
        // in.
        return StandInBackend.start(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
    }

    private Intent launcher() {
        // The manifest's launcher intent, which the first test shows resolves to LogonActivity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private LogonActivity launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible before returning it.
        return build(LogonActivity.class, intent).setup().get();
    }

    private LogonActivity openForm() {
        // With the first-open flag false, the launcher shows the form instead of the guide.
        LocalPreferences.saveBoolean(app, "pref_key_first_time_open", false);
        return launch(launcher());
    }

    private String nextStarted() {
        // Each call consumes one intent from the shadow queue. Repeated calls walk the starts in
        // order, and null means nothing more was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts use a custom layout, so the text comes from its toast_text view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void type(Activity activity, String phone, String password) {
        EditText etPhone = activity.findViewById(R.id.et_phone);
        // Focus is set on the view and reported to the shadow as current focus, so the activity
        // sees a focused field as after real typing. The no-focus test covers the other case.
        etPhone.requestFocus();
        shadowOf(activity).setCurrentFocus(etPhone);
        etPhone.setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
    }

    private static void signIn(Activity activity, String phone, String password) {
        type(activity, phone, password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void firstOpenShowsTheGuideThenTheFormAndASignedInUserGoesToMain() {
        assertEquals(LogonActivity.class.getName(), launcher().getComponent().getClassName());
        // With no first-open flag stored, the launcher finishes at once and starts the guide.
        assertTrue(launch(launcher()).isFinishing());
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGuidanceActivity.class.getName(), guideIntent.getComponent().getClassName());

        AppGuidanceActivity guide = build(AppGuidanceActivity.class, guideIntent).setup().get();
        // The default passed is true, so reading false proves that creating the guide stored the
        // flag. The next launch therefore shows the form.
        assertFalse(LocalPreferences.getBoolean(app, "pref_key_first_time_open", true));
        ViewPager pager = guide.findViewById(R.id.pager);
        View options = guide.findViewById(R.id.layout_options);
        assertEquals(3, pager.getAdapter().getCount());
        // After 400 ms on page 0 the options stay hidden. They appear only on the last of the
        // three pages.
        idleFor(400);
        assertEquals(View.GONE, options.getVisibility());
        pager.setCurrentItem(2);
        idleFor(400);
        assertEquals(View.VISIBLE, options.getVisibility());
        // Leaving the last page hides the options at once, with no idle needed.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, options.getVisibility());

        LogonActivity form = launch(launcher());
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.et_phone));

        // A stored login sends the launcher straight to MainActivity, finishing itself.
        LocalPreferences.saveLogin(app, 10001, "token");
        assertTrue(launch(launcher()).isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void signInStoresTheLoginAndClosesEverySignInScreen() throws Exception {
        server = startSeeded();
        LogonActivity first = openForm();
        // actionActivity starts a second form from the application context. Launching it leaves
        // two sign-in screens open.
        LogonActivity.actionActivity(app);
        LogonActivity second = launch(shadowOf(app).getNextStartedActivity());
        // Clearing the queue drops earlier starts, so nextStarted later sees only what sign-in
        // starts.
        shadowOf(app).clearNextStartedActivities();

        signIn(second, "13800000001", "123456");
        // Sign-in replies asynchronously, so waitFor polls until the form finishes.
        waitFor(second::isFinishing);
        // Signing in on one form also finishes the other open one.
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
        // A good sign-in stores uid and token and sets a session id. It caches the account name
        // and fills the scene, entity, community, forum and namespace values from the seed's data
        // for this user.
        assertTrue(LocalPreferences.isLoggedIn(app));
        assertEquals(10001, LocalPreferences.getUid(app));
        assertNotNull(LocalPreferences.getToken(app));
        assertFalse(StaticUtils.getSessionId().isEmpty());
        assertEquals("张三", UserCacheSupport.get(app).getAccountName());
        assertEquals("scene-family-20001", SceneHelper.getToken());
        assertEquals(20001, EntityHelper.getEntityContextId());
        assertEquals(Long.valueOf(30001), EntityHelper.getCurrentCommunityId());
        assertTrue(EntityHelper.isCurrentMemberActive());
        assertEquals(40001, ForumHelper.getDefaultForumId());
        assertEquals("community_mix", SharedPreferenceManager.getString(app, "key_namespace_community_type", null));

        // signed out, the next form opens with the last phone and the focus on the password
        LocalPreferences.offLine(app);
        // The controller stops at create, so the prefilled last phone and the password focus are
        // checked as set during creation, before the rest of the lifecycle runs.
        ActivityController<LogonActivity> controller = build(LogonActivity.class, launcher()).create();
        LogonActivity next = controller.get();
        assertEquals("13800000001", ((EditText) next.findViewById(R.id.et_phone)).getText().toString());
        assertTrue(next.findViewById(R.id.et_password).isFocused());
        controller.start().resume().visible();

        // The second seeded user lands in an enterprise scene with membership awaiting approval.
        // That phone replaces the stored last logon account.
        signIn(next, "13800000002", "abc12345");
        waitFor(next::isFinishing);
        assertEquals(10002, LocalPreferences.getUid(app));
        assertEquals("scene-enterprise-50001", SceneHelper.getToken());
        assertEquals("enterprise", EntityHelper.getEntityType());
        assertEquals(GroupMemberStatus.WAITING_FOR_APPROVAL, EntityHelper.getGroupMemberStatus());
        assertEquals("13800000002", LocalPreferences.getString(app, "pref_key_last_logon_account", null));
    }

    @Test
    public void signingInWithNoFieldFocusedOpensTheMainScreenOnceFromTheGuideAndFromTheForm() throws Exception {
        server = startSeeded();
        // The same sign-in runs once from the guide, which holds the form fields too, and once
        // from the form. Text is set without focusing any field.
        for (int i = 0; i < 2; i++) {
            LocalPreferences.offLine(app);
            Activity activity = i == 0 ? build(AppGuidanceActivity.class, null).setup().get() : openForm();
            shadowOf(app).clearNextStartedActivities();
            ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
            ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
            activity.findViewById(R.id.btn_sign_in).performClick();
            waitFor(activity::isFinishing);
            // Idling runs posted work, so a second start would be queued. The null that follows
            // shows MainActivity was started exactly once.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), nextStarted());
            assertNull(nextStarted());
        }
    }

    @Test
    public void theFormChecksItsFieldsAndShowsTheServersError() throws Exception {
        server = startSeeded();
        LogonActivity activity = openForm();
        EditText phone = activity.findViewById(R.id.et_phone);
        EditText password = activity.findViewById(R.id.et_password);
        View button = activity.findViewById(R.id.btn_sign_in);
        // The button is enabled only while both fields hold text; clearing either disables it
        // again.
        assertFalse(button.isEnabled());
        phone.setText("13800000001");
        assertFalse(button.isEnabled());
        password.setText("x");
        assertTrue(button.isEnabled());
        phone.setText("");
        assertFalse(button.isEnabled());

        // performClick calls the listener even on a disabled button. So the checks run in order:
        // missing phone, then missing password, then a seven-digit phone rejected as invalid, all
        // before any request.
        button.performClick();
        assertEquals(app.getString(R.string.sign_up_no_phone), lastToast());
        type(activity, "13800000001", "");
        button.performClick();
        assertEquals(app.getString(R.string.sign_in_no_password), lastToast());
        type(activity, "1380000", "123456");
        button.performClick();
        assertEquals(app.getString(R.string.sign_up_phone_invalid), lastToast());

        // A wrong password reaches the server, and its error shows as a toast. Nothing is stored
        // and the form stays open.
        signIn(activity, "13800000001", "654321");
        waitFor(() -> "手机号码或密码错误".equals(lastToast()));
        assertFalse(LocalPreferences.isLoggedIn(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void touristModeShowsTheCloseButtonAndSigningInBringsTheLaunchActivityBack() throws Exception {
        server = startSeeded();
        LocalPreferences.saveBoolean(app, "pref_key_first_time_open", false);
        // Opening MainActivity with no login fails the AUTH check. The next start is a
        // tourist-mode form with a close button and no skip link.
        MainActivity main = build(MainActivity.class, null).setup().get();
        assertFalse(AccessController.verify(main, Access.AUTH));
        LogonActivity tourist = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, tourist.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, tourist.findViewById(R.id.tv_hangout).getVisibility());

        signIn(tourist, "13800000001", "123456");
        waitFor(tourist::isFinishing);
        // Signing in from tourist mode restarts LogonActivity with FLAG_ACTIVITY_CLEAR_TOP set in
        // its flags.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LogonActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        LocalPreferences.offLine(app);
        // After signing out, the same tourist intent shows the form again, and the close button
        // just finishes it.
        LogonActivity closing = launch(tourist.getIntent());
        closing.findViewById(R.id.iv_close).performClick();
        assertTrue(closing.isFinishing());
    }

    @Test
    public void theLinksAndTheLogoOpenTheirScreens() {
        LogonActivity activity = openForm();
        shadowOf(app).clearNextStartedActivities();
        // The skip link opens main without storing a login.
        activity.findViewById(R.id.tv_hangout).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertFalse(LocalPreferences.isLoggedIn(app));
        activity.findViewById(R.id.tv_regist).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.tv_password_forgetten).performClick();
        assertEquals(PasswordForgottenActivity.class.getName(), nextStarted());

        // The region row starts the chooser for a result. The test builds the chooser from that
        // intent, taps row 1 and hands its result code and intent back. The form then writes the
        // chosen code.
        activity.findViewById(R.id.layout_region_code).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ChoiceCountryAndRegionActivity chooser = build(ChoiceCountryAndRegionActivity.class, request.intent).setup().get();
        // The chooser has no id for its list, so the list is taken as the first child of the
        // content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("+852", ((TextView) activity.findViewById(R.id.tv_region_code)).getText().toString());

        shadowOf(app).clearNextStartedActivities();
        View logo = activity.findViewById(R.id.img_logo);
        // Five taps start nothing even after 1.5 s of idling. The count is kept, so a sixth tap
        // opens developer options once the looper idles again, and the logo's alpha is back at 1.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        idleFor(1500);
        assertNull(nextStarted());
        logo.performClick();
        idleFor(1500);
        assertEquals(DeveloperOptionsActivity.class.getName(), nextStarted());
        assertEquals(1f, logo.getAlpha(), 0f);
    }

    @Test
    public void missingPermissionsAreAskedForAndTheFormIsBuiltEitherWay() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        LocalPreferences.saveBoolean(app, "pref_key_first_time_open", false);
        // The form must be built whether the answer is denied or granted. Until the answer
        // arrives, the layout is not set and et_phone is absent.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            LogonActivity activity = launch(launcher());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
            assertNull(activity.findViewById(R.id.et_phone));

            int[] results = new int[PERMISSIONS.length];
            Arrays.fill(results, result);
            // The result is delivered by hand, with the request's code and the same value for
            // every permission.
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
            assertNotNull(activity.findViewById(R.id.et_phone));
        }
    }

    @Test
    public void backOnTheSignInAndGuideScreensBroadcastsExit() {
        final List<Integer> states = new ArrayList<>();
        // The receiver records the state extra of each authorization action. Back on the form and
        // on the guide must each send one with state 5.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", 0));
            }
        }, new IntentFilter("com.taltevo.android.innospring.localaction.authorization"));

        LogonActivity activity = openForm();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        build(AppGuidanceActivity.class, null).setup().get().onBackPressed();
        // LocalBroadcastManager delivers through the main looper, so idling is needed before the
        // states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 5), states);
    }
}
