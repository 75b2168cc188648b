/*
 * Robolectric tests of the main screen against a backend started from SEED: the tab pager and
 * toolbar, the official and nearby activity lists with paging, favourites and failure panels, the
 * tag adapter's footer, and opening door locks by shake or from a list. setUp starts the server,
 * signs user 10001 in and sets scene s1 before any activity starts. start records each controller
 * so tearDown can destroy them before stopping the BLE service and the server. Main-looper time
 * moves only through idle. The locks are played by found, which feeds scan results to the
 * adapter's LE callback, and by reply, which broadcasts a checksummed frame.
 */
package com.taltevo.android.vendor.main.fragment;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.base.*;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.modual.activity.ActivityScope;
import com.taltevo.android.modual.activity.fragment.OfficialActivitesFragment;
import com.taltevo.android.plugin.accesscontrol.*;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.plugin.bt.helper.*;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.*;
import com.taltevo.android.vendor.main.adapter.*;
import com.taltevo.android.vendor.main.view.*;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.hotTag.TagDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.stub.StubServer;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.*;

/** The main screen, its activity lists, and opening doors (the test plays the locks). */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Scene s1, made current in setUp: community 1 in city 9 with officialFlag 1; the list tests'
     * expected rows follow from these two ids.
     */
    static final String SCENE = "{'uid':10001,'sceneToken':'s1','name':'阳光花园','communityId':1,'cityId':9,'officialFlag':1}";
    /**
     * Seed for the backend: two scenes for user 10001; three activities, where postId 1 (community
     * 1) and postId 2 (community 2) are not official and postId 3 (community 1) is; one promotion,
     * id 7; one message for the user, which gives the alert icon its new-message form; and a door
     * key each for LOCK and OTHER_LOCK.
     */
    static final String SEED = "{'scenes':[" + SCENE + ",{'uid':10001,'sceneToken':'s2','name':'滨海小区','communityId':2,'cityId':9}],"
            + "'activities':[{'postId':1,'subject':'读书会','official':false,'communityId':1,'cityId':9},"
            + "{'postId':2,'subject':'球赛','official':false,'communityId':2,'cityId':9},"
            + "{'postId':3,'subject':'消防演练','official':true,'communityId':1,'cityId':9}],"
            + "'promotions':[{'id':7,'content':'摇一摇开门','startTime':0,'endTime':4102444800000}],"
            + "'messages':[{'id':1,'uid':10001,'appId':1,'content':'a'}],'doorKeys':[{'userId':10001,"
            + "'hardwareId':'00:11:22:33:44:55','secret':'AQID'},{'userId':10001,'hardwareId':'00:11:22:33:44:66','secret':'BAUG'}]}";
    // advertises the lock's service id 8D96A006-0001-64C2-0001-9ACC4838521C (little-endian)
    static final byte[] RECORD = {0x11, 0x07, 0x1C, 0x52, 0x38, 0x48, (byte) 0xCC, (byte) 0x9A,
            0x01, 0x00, (byte) 0xC2, 0x64, 0x01, 0x00, 0x06, (byte) 0xA0, (byte) 0x96, (byte) 0x8D};
    /**
     * Holds the seed's first door key and OTHER_LOCK the second, while AA:BB:CC:DD:EE:FF used
     * below has no key at all.
     */
    static final String LOCK = "00:11:22:33:44:55";
    static final String OTHER_LOCK = "00:11:22:33:44:66";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is enabled in setUp, is where found reaches the LE scan callback, and counts GATT
     * connections per remote device.
     */
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    /**
     * Made for every test but only added to the sensor manager in the shake test; shake sends its
     * events with this sensor.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Every start appends here and tearDown destroys each one, so a test that destroys an activity
     * itself removes it from the list first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The backend must be up and the user signed in before any activity is started, because
        // the screens fetch from it as they come up.
        server = StandInBackend.start(SEED);
        StandInBackend.signIn(app, server, 10001);
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson(SCENE, SceneDTO.class));
        // A static flag outlives a test in the same JVM, so it is reset here to keep one test's
        // lock connection state out of the next.
        AccessConstants.isConnectDevice = false;
        BleHelperTest.allowBleService(app);
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        controllers.forEach(ActivityController::destroy);
        BleHelper.getInstance().stopBleService(app);
        server.stop();
    }

    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views exist and are laid out on return.
        controllers.add(Robolectric.buildActivity(clazz, intent).setup());
        return clazz.cast(controllers.get(controllers.size() - 1).get());
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given time while advancing the clock by it; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each call consumes one started intent, so two calls in a row check two separate starts;
        // null means nothing more was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String lastToast() {
        // The latest toast must exist and use the custom layout holding R.id.toast_text, or this
        // fails before returning.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or it has no standard message view, so it can be
        // polled before the dialog appears.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The menu item's icon, once the unread count (read 200 ms after a change) is shown. */
    private static int icon(MainActivity main, int id) {
        idle(200);
        // getCreatedFromResId gives the drawable resource the icon was inflated from, which
        // callers compare with R.drawable ids.
        return shadowOf(main.getToolbar().getMenu().findItem(id).getIcon()).getCreatedFromResId();
    }

    private static String rows(android.support.v4.app.Fragment fragment) {
        // Gives pending binding and layout 20 ms before the children are read.
        idle(20);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        String subjects = "";
        // Stops one short of the child count so the last child, the footer count speaks of, is
        // left out; a list showing only its footer gives an empty string.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            subjects += ((TextView) list.getChildAt(i).findViewById(R.id.tv_subject)).getText() + ";";
        }
        return subjects;
    }

    private static View firstRow(android.support.v4.app.Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getChildAt(0);
    }

    private void addActivity(int postId, String subject) {
        // A non-official community-1 activity in city 9, so the next load shows it in scene s1's
        // nearby list and in the city list.
        server.array("activities").add(server.gson.toJsonTree(Map.of("postId", postId, "subject", subject,
                "official", false, "communityId", 1, "cityId", 9)));
    }

    /** Shakes; the locks answer the scan, which ends after its period. */
    private String shake(String... locks) {
        // Moves the clock a second on first, so repeated calls are spaced in time instead of
        // landing at the same instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The sample's magnitude is about 28.7, the square root of 25² + 10² + 9.8² = 821, well
        // above the 9.8 of gravity alone.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{25f, 10f, 9.8f}).build());
        // Results are delivered during the scan the shake started; with no locks given, the scan
        // finds nothing.
        found(locks);
        // Lets the scan period run out so the app acts on what was found and shows its toast.
        idle(AccessConstants.SHAKE_SCAN_PERIOD);
        return lastToast();
    }

    private void found(String... locks) {
        for (String lock : locks) {
            // Every address reports the same advertising record at RSSI -60, so known and unknown
            // ones alike look like the lock service; the adapter must hold exactly one LE scan
            // callback, which only a running scan provides.
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(lock), -60, RECORD);
        }
    }

    private void reply(int state) {
        // The state is put big-endian in bytes 3 and 4: state 261 (0x0105) gives 0x01 and 0x05,
        // and byte 7 is left for the checksum.
        byte[] frame = {(byte) 0xA5, 8, 0, (byte) (state >> 8), (byte) state, 0, 0, 0};
        // Byte 7 becomes the XOR of bytes 0 to 6: for state 261 that is 0xA5 ^ 0x08 ^ 0x01 ^ 0x05
        // = 0xA9.
        for (int i = 0; i < 7; i++) {
            frame[7] ^= frame[i];
        }
        // Sent as the broadcast a characteristic change produces; idle(0) then lets the receiver
        // run and post its toast.
        app.sendBroadcast(new Intent(BleConstants.ACTION_CHARACTERISTIC_CHANGED).putExtra(BleConstants.EXTRA_VALUE, frame));
        idle(0);
    }

    @Test
    public void tabsToolbarMenuBannerAccountViewAndPromotion() {
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.left_main_view_pager);
        ViewGroup tabs = main.findViewById(R.id.left_main_tabs);
        // getItem(2) is a FragmentDelayer whose real fragment stays null until its tab is shown.
        FragmentDelayer third = (FragmentDelayer) ((MainFragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(tabs.getChildCount() == 4 && third.getFragment() == null);
        // The seeded promotion appears as a dialog, and the unread seeded message gives the alert
        // icon its new-message form on the first tab.
        waitFor(() -> "摇一摇开门".equals(dialogText()));
        waitFor(() -> icon(main, R.id.menu_alert) == R.drawable.ic_option_session_index_with_new);
        // dragged half way from the transparent first tab to the opaque second one
        Drawable toolbar = main.getToolbar().getBackground();
        // Dragging left by half the pager's width puts the toolbar halfway between the first tab's
        // alpha 0 and the second's 255, about 127.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertEquals(127, toolbar.getAlpha(), 1);
        // Dragging back the same distance settles on the first tab again, so the alpha returns to
        // 0.
        pager.fakeDragBy(pager.getWidth() / 2f);
        pager.endFakeDrag();
        assertEquals(0, toolbar.getAlpha());

        // The third tab creates its delayed fragment, makes the toolbar opaque and swaps the alert
        // icon to the grey variant that still carries the new-message mark.
        tabs.getChildAt(2).performClick();
        assertEquals(R.drawable.ic_option_session_grey_with_new, icon(main, R.id.menu_alert));
        assertTrue(tabs.getChildAt(2).isSelected() && third.getFragment() instanceof ActivitiesFragment);
        assertTrue(toolbar.getAlpha() == 255 && main.getSupportActionBar().isShowing());

        // scan asks for the camera: refused, nothing opens; allowed, the scanner opens at once
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.menu_action_qrcode);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Drops earlier starts so nextStarted sees only what each permission result starts.
        shadowOf(app).clearNextStartedActivities();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), nextStarted());
        // the shake's location grant opens no scanner
        main.onRequestPermissionsResult(1, PermissionUtils.PERMISSION_LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(nextStarted());
        // With the camera already granted the click starts the scanner at once, with no request.
        shadowOf(main).clickMenuItem(R.id.menu_action_qrcode);
        assertEquals(CaptureActivity.class.getName(), nextStarted());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // Settings opens through a generic launcher intent whose extra names the fragment class to
        // host.
        assertEquals(SettingsFragment.class.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("key_fragment_class_name"));
        shadowOf(main).clickMenuItem(R.id.menu_alert);
        // Hosting the session intent in a FragmentLaunchActivity shows the one seeded message;
        // once it is seen, the icon loses its _with_new mark.
        Intent session = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionFragment.class.getName(), session.getStringExtra("key_fragment_class_name"));
        assertEquals(1, ((ListView) start(FragmentLaunchActivity.class, session).findViewById(R.id.list_messages)).getCount());
        assertEquals(R.drawable.ic_option_session_grey, icon(main, R.id.menu_alert));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The array is built before anything is set, so its second entry is the original network;
        // null stands for no connection and shows net_state, and restoring the original hides it
        // again.
        for (NetworkInfo info : new NetworkInfo[]{null, cm.getActiveNetworkInfo()}) {
            shadowOf(cm).setActiveNetworkInfo(info);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(0);
            assertEquals(info == null ? View.VISIBLE : View.GONE, main.findViewById(R.id.net_state).getVisibility());
        }

        TextView account = (TextView) main.getToolbar().findViewWithTag(CurrentAccountInfoView.VIEW_TAG);
        assertEquals("阳光花园", account.getText().toString());
        account.performClick();
        // The dialog's list fills with the two seeded scenes, and position 1 is s2.
        ListView scenes = ShadowDialog.getLatestDialog().findViewById(R.id.list_scenes);
        waitFor(() -> scenes.getCount() == 2);
        scenes.performItemClick(null, 1, 1);
        idle(0);
        // Choosing s2 switches the token and the account name, and the nearby list reloads with
        // community 2's only non-official row, postId 2.
        assertEquals("s2", SceneHelper.getToken());
        assertEquals("滨海小区", account.getText().toString());
        waitFor(() -> rows(third.getFragment()).equals("球赛;"));

        // the contacts tab hides the action bar; the last tab has the account menu
        tabs.getChildAt(1).performClick();
        idle(0);
        assertFalse(main.getSupportActionBar().isShowing());
        tabs.getChildAt(3).performClick();
        idle(0);
        assertTrue(main.getSupportActionBar().isShowing() && main.getToolbar().getMenu().findItem(R.id.menu_action_qrcode) == null);
        // the account tab's list starts below the toolbar, so its add buttons can be tapped
        int[] title = new int[2];
        idle(20);
        main.findViewById(R.id.tv_org_title).getLocationInWindow(title);
        // getBottom() > 0 makes sure the toolbar was laid out, since a bottom of 0 would let any
        // title position pass.
        assertTrue(title[1] >= main.getToolbar().getBottom() && main.getToolbar().getBottom() > 0);

        // Once signed out, both the account view and the alert item start LogonActivity, hence two
        // reads in turn.
        LocalPreferences.offLine(app);
        shadowOf(app).clearNextStartedActivities();
        account.performClick();
        shadowOf(main).clickMenuItem(R.id.menu_alert);
        assertEquals(LogonActivity.class.getName(), nextStarted());
        assertEquals(LogonActivity.class.getName(), nextStarted());

        // a promotion shows once: the next start shows the next one
        server.array("promotions").add(server.gson.toJsonTree(Map.of("id", 8, "content", "第二条", "startTime", 0, "endTime", 4102444800000L)));
        // remove(0) takes the first MainActivity's controller out so tearDown does not destroy it
        // a second time.
        controllers.remove(0).destroy();
        start(MainActivity.class, null);
        // The fresh MainActivity shows id 8's dialog, since id 7 has already been shown.
        waitFor(() -> "第二条".equals(dialogText()));
    }

    /** The colour of a placeholder drawable (one solid colour), read from its file. */
    private int colour(int drawable) throws IOException {
        // The path is built from the resource's entry name relative to the working directory, and
        // pixel (12, 12) comes back as an ARGB int, so the image must be at least 13 pixels each
        // way.
        return ImageIO.read(new File("src/main/res/drawable/" + app.getResources().getResourceEntryName(drawable) + ".png")).getRGB(12, 12);
    }

    /** The contrast ratio of two colours, as WCAG reckons it. */
    private static double contrast(int a, int b) {
        double[] luminance = new double[2];
        // c picks the colour; i walks its bytes from the lowest, so 0 is blue, 1 green and 2 red,
        // matching the weights 0.0722, 0.7152 and 0.2126; the alpha byte is never read.
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < 3; i++) {
                double v = ((c == 0 ? a : b) >> (8 * i) & 255) / 255.0;
                // Each channel is linearised: values up to 0.03928 are divided by 12.92, larger
                // ones are offset by 0.055, scaled by 1.055 and raised to the power 2.4.
                luminance[c] += new double[]{0.0722, 0.7152, 0.2126}[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
            }
        }
        // The lighter luminance goes on top, so the ratio is at least 1; white against black gives
        // (1 + 0.05) / (0 + 0.05) = 21.
        return (Math.max(luminance[0], luminance[1]) + 0.05) / (Math.min(luminance[0], luminance[1]) + 0.05);
    }

    @Test
    public void toolbarIconsAndTheAccountNameShowOnEveryTab() throws IOException {
        MainActivity main = start(MainActivity.class, null);
        ViewGroup tabs = main.findViewById(R.id.left_main_tabs);
        TextView account = (TextView) main.getToolbar().findViewWithTag(CurrentAccountInfoView.VIEW_TAG);
        waitFor(() -> icon(main, R.id.menu_alert) == R.drawable.ic_option_session_index_with_new);
        // Tab 1 is skipped because it hides the action bar.
        for (int tab : new int[]{0, 2, 3}) {
            tabs.getChildAt(tab).performClick();
            idle(200);
            // the first tab's toolbar is transparent over the theme's light page (#fafafa), the others' opaque
            int behind = tab == 0 ? 0xFFFAFAFA : ((ColorDrawable) main.getToolbar().getBackground()).getColor();
            // Text needs a ratio of 4.5 or more; on the first tab the account name is judged
            // against bg_company_name's colour, not the page.
            assertTrue(contrast(account.getCurrentTextColor(), tab == 0 ? colour(R.drawable.bg_company_name) : behind) >= 4.5);
            Menu menu = main.getToolbar().getMenu();
            Set<Integer> colours = new HashSet<>();
            for (int i = 0; i < menu.size(); i++) {
                int icon = shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId();
                // Icons need 3 or more, and colours.add returns false for a colour already seen,
                // so the icons in one menu must all differ in colour.
                assertTrue(contrast(colour(icon), behind) >= 3 && colours.add(colour(icon)));
                String name = app.getResources().getResourceEntryName(icon);
                if (name.endsWith("_with_new")) {
                    // The unread icon's name with _with_new removed names its read variant.
                    int read = colour(app.getResources().getIdentifier(name.replace("_with_new", ""), "drawable", app.getPackageName()));
                    // Sums the red and blue differences between the two icons; red 0xFF against
                    // 0x33 alone gives 204, past the 150 needed, while green is not compared.
                    assertTrue(Math.abs((colour(icon) >> 16 & 255) - (read >> 16 & 255)) + Math.abs((colour(icon) & 255) - (read & 255)) > 150);
                }
            }
        }
    }

    @Test
    public void listsShowTheStandInsRowsAndFollowFavouritesRefreshesAndFailures() {
        MainActivity main = start(MainActivity.class, null);
        // The main fragment's child fragments are the tab pages in order: index 0 the official
        // list, index 2 the nearby tab's delayer.
        List<android.support.v4.app.Fragment> tabs = main.getMainFragment().getChildFragmentManager().getFragments();
        OfficialActivitesFragment official = (OfficialActivitesFragment) tabs.get(0);
        // Only postId 3 is official, so the official list has that single row.
        waitFor(() -> rows(official).equals("消防演练;"));
        idle(300);
        official.mFab.performClick();
        assertEquals(AddActivityActivity.class.getName(), nextStarted());
        // A long press opens the detail screen with the activity serialised as JSON in an extra.
        firstRow(official).performLongClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(ActivityDetailActivity.KEY_ACTIVITY_JSON).contains("消防演练"));
        // Favouriting swaps the row's button to cancel once the backend answers, and cancelling
        // swaps it back.
        firstRow(official).findViewById(R.id.btn_fav).performClick();
        waitFor(() -> firstRow(official).findViewById(R.id.btn_cancel_fav).getVisibility() == View.VISIBLE);
        firstRow(official).findViewById(R.id.btn_cancel_fav).performClick();
        waitFor(() -> firstRow(official).findViewById(R.id.btn_fav).getVisibility() == View.VISIBLE);

        // the nearby tab, made when shown; tapped again at the top it reloads, as a pull does
        ViewGroup tabBar = main.findViewById(R.id.left_main_tabs);
        tabBar.getChildAt(2).performClick();
        idle(0);
        ActivitiesFragment nearby = (ActivitiesFragment) ((FragmentDelayer) tabs.get(2)).getFragment();
        // Scene s1 is community 1, so of the non-official seed rows only postId 1 shows.
        waitFor(() -> rows(nearby).equals("读书会;"));
        addActivity(5, "跳蚤市场");
        tabBar.getChildAt(2).performClick();
        waitFor(() -> rows(nearby).equals("读书会;跳蚤市场;"));
        // Index 3 (postId 5) goes before index 0 (postId 1) so the first removal does not shift
        // the second; postId 2 and 3 remain, neither a non-official community-1 row.
        server.array("activities").remove(3);
        server.array("activities").remove(0);
        nearby.onRefresh();
        // A count of 1 is the footer alone, which brings up the empty panel.
        waitFor(() -> nearby.mAdapter.getItemCount() == 1);
        idle(100);
        assertEquals(UiSceneView.UiScene.EMPTY, nearby.mUiSceneView.getCurrentUiScene());
        assertEquals(View.VISIBLE, nearby.mUiSceneView.getView().getVisibility());
        // a tap on the failed panel reloads (still empty), and so does a tap on the empty one
        StaticUtils.setServerBase("http://localhost:1");
        nearby.onRefresh();
        waitFor(() -> nearby.mUiSceneView.getCurrentUiScene() == UiSceneView.UiScene.LOADING_FAILED);
        StaticUtils.setServerBase(server.getBaseUrl());
        idle(100);
        nearby.mUiSceneView.getView().performClick();
        waitFor(() -> {
            // Idling inside the condition lets the reload's posted work run between polls.
            idle(100);
            return nearby.mUiSceneView.getCurrentUiScene() == UiSceneView.UiScene.EMPTY;
        });
        addActivity(6, "义诊");
        nearby.mUiSceneView.getView().performClick();
        waitFor(() -> rows(nearby).equals("义诊;"));

        // alone, in the city scope: the whole city's activities
        ActivitiesFragment.actionActivity(app, "同城", ActivityScope.CITY.getCode());
        // actionActivity starts a FragmentLaunchActivity; its intent is taken from the started
        // queue and launched here.
        FragmentLaunchActivity city = start(FragmentLaunchActivity.class, shadowOf(app).getNextStartedActivity());
        // City 9's non-official rows left are postId 2 and postId 6, in that order.
        waitFor(() -> rows(city.getSupportFragmentManager().getFragments().get(0)).equals("球赛;义诊;"));
        // in scene s2 the user has no official privilege: no add button; signed out, adding asks to sign in
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson("{'sceneToken':'s2'}", SceneDTO.class));
        official.onRefresh();
        // In s2 no official rows come back, and the add button is INVISIBLE rather than GONE.
        waitFor(() -> rows(official).isEmpty() && official.mFab.getVisibility() == View.INVISIBLE);
        LocalPreferences.offLine(app);
        nearby.mFab.performClick();
        assertEquals(LogonActivity.class.getName(), nextStarted());
    }

    /** Scrolls the list to its last row, where it stops. */
    private static void scrollToEnd(android.support.v4.app.Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The last adapter position is the footer; 2000 ms lets the smooth scroll finish and any
        // next-page request it triggers be made.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2000);
    }

    /** The list's rows and its footer. */
    private static int count(android.support.v4.app.Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void bothActivityListsLoadTheNextPageAtTheEndAndTheOfficialOneSaysWhenItIsEmpty() {
        // 13 activities in each list: a page of 10, then 3 added after them
        for (int i = 10; i < 22; i++) {
            addActivity(i, "活动" + i);
            server.array("activities").add(server.gson.toJsonTree(Map.of("postId", i + 20, "subject", "官方活动" + i,
                    "official", true, "communityId", 1, "cityId", 9)));
        }
        MainActivity main = start(MainActivity.class, null);
        List<android.support.v4.app.Fragment> tabs = main.getMainFragment().getChildFragmentManager().getFragments();
        OfficialActivitesFragment official = (OfficialActivitesFragment) tabs.get(0);
        // Ten rows plus the footer make 11 for the first page; the other 3 arrive after scrolling,
        // making 14.
        waitFor(() -> count(official) == 11);
        scrollToEnd(official);
        waitFor(() -> count(official) == 14);

        ((ViewGroup) main.findViewById(R.id.left_main_tabs)).getChildAt(2).performClick();
        idle(0);
        ActivitiesFragment nearby = (ActivitiesFragment) ((FragmentDelayer) tabs.get(2)).getFragment();
        waitFor(() -> nearby.mAdapter.getItemCount() == 11);
        scrollToEnd(nearby);
        waitFor(() -> nearby.mAdapter.getItemCount() == 14);

        // no official activities in scene s2: the empty panel shows
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson("{'sceneToken':'s2'}", SceneDTO.class));
        official.onRefresh();
        // Only the footer is left, so the empty panel replaces the list.
        waitFor(() -> count(official) == 1);
        idle(100);
        ViewGroup frame = official.getView().findViewById(R.id.frame_root);
        // The empty panel is the frame's last child, and its first child's second child is the
        // message, so this path follows that layout exactly.
        TextView message = (TextView) ((ViewGroup) ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0)).getChildAt(1);
        assertEquals(app.getString(R.string.nearby_activity_empty_hint), message.getText().toString());
        assertEquals(View.GONE, frame.findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    @Test
    public void tagAdapterHasARowPerTagAndAFooter() {
        // One tag gives two rows: the tag at position 0 and the footer at 1.
        ActivityTagAdapter tagAdapter = new ActivityTagAdapter(Arrays.asList(GsonHelper.fromJson("{'name':'亲子'}", TagDTO.class)));
        List<String> taps = new ArrayList<>();
        tagAdapter.setOnItemClickListener((position, tag) -> taps.add(position + tag.getName()));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(tagAdapter);
        // Plain ints used as measure specs carry the UNSPECIFIED mode, so 480 and 800 are only
        // size hints; the list is laid out again after each flag change before its footer is read.
        for (boolean stop : new boolean[]{false, true}) {
            tagAdapter.setStopLoadingMore(stop);
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
            assertEquals(stop ? View.GONE : View.VISIBLE, list.getChildAt(1).findViewById(R.id.loading_view).getVisibility());
        }
        // A click on row 0 records its position followed by the tag's name.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("0亲子"), taps);
    }

    @Test
    public void aShakeOpensTheOneLockWithAKeyOrSaysWhyNot() {
        // Adding the accelerometer lets the shake listener receive the events shake sends.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Any sound the app plays reports a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        start(MainActivity.class, null);
        // The key cache is filled from the backend after start, and its first key is LOCK's, in
        // seed order.
        waitFor(() -> CacheDoorKey.loadCacheDoorkey(app) != null);
        UserKey keys = CacheDoorKey.loadCacheDoorkey(app);
        assertEquals(2, keys.getKeyItems().size());
        assertEquals(LOCK + "AQID", keys.getKeyItems().get(0).getMacAddress() + keys.getKeyItems().get(0).getKey());

        // Cases in turn: nothing found; only an unknown lock; a keyed lock with an empty key
        // cache; two keyed locks, which starts the lock list instead of leaving a toast.
        assertEquals("未搜索到门禁设备", shake());
        assertEquals("没有本门禁钥匙", shake("AA:BB:CC:DD:EE:FF"));
        CacheDoorKey.cacheDoorkey(app, new UserKey());
        assertEquals("您没有门禁钥匙", shake(LOCK));
        CacheDoorKey.cacheDoorkey(app, keys);
        shake(LOCK, OTHER_LOCK);
        assertEquals(AccesscontrolActivity.class.getName(), nextStarted());

        // one lock with a key: connected to for the open command; then the lock's replies
        shake("AA:BB:CC:DD:EE:FF", OTHER_LOCK);
        assertEquals(1, shadowOf(adapter.getRemoteDevice(OTHER_LOCK)).getBluetoothGatts().size());
        assertEquals(8, AccessConstants.curCmd);
        String[] messages = {"开门成功", "开门失败,钥匙过期", "开门失败，钥匙非法", "开门失败，钥匙类型非法", "开门失败，kid非法", "开门失败，校验失败"};
        // Each state goes out as a reply frame and must produce the message at the same index.
        int[] states = {0, 261, 1024, 1025, 1026, 1027};
        for (int i = 0; i < states.length; i++) {
            reply(states[i]);
            assertEquals(messages[i], lastToast());
        }

        // a user without keys: an empty list is stored
        server.array("doorKeys").remove(1);
        server.array("doorKeys").remove(0);
        controllers.remove(0).destroy();
        start(MainActivity.class, null);
        waitFor(() -> CacheDoorKey.loadCacheDoorkey(app).getKeyItems().isEmpty());

        // shake-to-open switched off: a dropped lock connection only ends the progress
        controllers.remove(0).destroy();
        // commit() writes synchronously, so the flag is set before the new MainActivity reads it.
        app.getSharedPreferences(SharedPreferenceManager.PREF_NAME, 0).edit().putBoolean(SharedPreferenceManager.KEY_SHAKE_CONFIG, false).commit();
        MainActivity main = start(MainActivity.class, null);
        app.sendBroadcast(new Intent(BleConstants.ACTION_GATT_DISCONNECTED));
        idle(0);
        // With shake off, the disconnect broadcast must leave the activity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void accesscontrolListsTheNearbyLocksWithKeysAndOpensTheTappedOne() {
        // The BLE service is started directly, without MainActivity, and the key cache is written
        // before the lock list starts.
        BleHelper.getInstance().startBleService(app);
        idle(0);
        CacheDoorKey.cacheDoorkey(app, GsonHelper.fromJson("{'keyItems':[{'macAddress':'" + LOCK + "','key':'AQID'},"
                + "{'macAddress':'" + OTHER_LOCK + "','key':'BAUG'}]}", UserKey.class));
        ListView locks = start(AccesscontrolActivity.class, null).findViewById(R.id.list_locks);
        // The repeated LOCK and the keyless address are dropped, leaving LOCK then OTHER_LOCK.
        found(LOCK, "AA:BB:CC:DD:EE:FF", OTHER_LOCK, LOCK);
        idle(0);
        assertEquals(2, locks.getCount());

        // tapped, the second lock is sent the open command: connected to first
        locks.performItemClick(null, 1, 1);
        // Only OTHER_LOCK, at position 1, gets a GATT connection.
        assertEquals(1, shadowOf(adapter.getRemoteDevice(OTHER_LOCK)).getBluetoothGatts().size());
        assertEquals(0, shadowOf(adapter.getRemoteDevice(LOCK)).getBluetoothGatts().size());
        assertEquals(8, AccessConstants.curCmd);
        // State 0 reads as opened.
        reply(0);
        assertEquals(app.getString(R.string.accesscontrol_opened), lastToast());
    }
}
