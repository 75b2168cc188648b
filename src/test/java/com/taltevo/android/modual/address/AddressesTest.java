package com.taltevo.android.modual.address;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonParser;
import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.ActivityTestBase;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.base.FragmentLaunchActivity;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.enterprise.EnterpriseInfoActivity;
import com.taltevo.android.enterprise.fragment.EnterpriseDetailFragment2;
import com.taltevo.android.enterprise.fragment.EnterpriseEmptyFragment;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.address4service.ServiceAddressClaimActivity;
import com.taltevo.android.modual.region.RegionActivity;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.user.account.LogonActivityTest;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.ui.user.SceneDTO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list and its rows, the enterprise screens, the service address form, access. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest extends ActivityTestBase {

    /**
     * These are the values of the positive and negative dialog buttons, -1 and -2, which
     * `AlertDialog.getButton` takes.
     */
    private static final int OK = -1, CANCEL = -2;

    @Before
    public void setUp() throws Exception {
        server = LogonActivityTest.startSeeded();
        StandInBackend.signIn(app, server, 10001);
    }

    /**
     * Builds, creates, starts and resumes the activity with the given intent, then returns it.
     */
    private <T extends Activity> T host(Class<T> clazz, Intent intent) {
        return build(clazz, intent).setup().get();
    }

    private Activity hostStarted() {
        // Screens opened through a fragment launch are rebuilt here in the launch activity, using
        // the intent the app last started.
        return host(FragmentLaunchActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** The next started screen (the fragment of a FragmentLaunch), then its extras' values, matches. */
    private void started(String regex) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // The fragment class key falls back to the component's class, and everything up to the
        // last dot is stripped. For example,
        // "com.taltevo.android.modual.address.fragment.AllAddressFragment" becomes
        // "AllAddressFragment".
        String s = extras.getString("key_fragment_class_name", intent.getComponent().getClassName()).replaceAll(".*\\.", "");
        for (String key : extras.keySet()) {
            s += " " + extras.get(key);
        }
        // The extras' values are appended in bundle key order, which tests do not rely on; they
        // bridge it with ".*" in their patterns. The appended ".*" makes this a prefix match.
        assertTrue(s, s.matches(regex + ".*"));
    }

    /** Presses the latest prompt's button: the prompt's message. */
    private static String prompt(int button) {
        // The message is read after the click, from the same dialog object, so it works even when
        // the click dismisses the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(ListView list, int position, int option) {
        // Inflates a fresh row view from the adapter, so clicks go through the listeners the
        // adapter sets on that row.
        return list.getAdapter().getView(position, null, list).findViewById(option);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the list through its own starter and runs the sync it asks for. */
    private Activity openList() {
        AllAddressFragment.actionActivity(app);
        Activity a = hostStarted();
        Intent sync;
        while (!(sync = shadowOf(app).getNextStartedService()).getComponent().getClassName().endsWith("DataSync")) ;
        // Runs the sync in the test with flags 0 and start id 1, instead of waiting for a real
        // service start.
        Robolectric.buildService(DataSync.class, sync).create().startCommand(0, 1);
        return a;
    }

    private void cacheCompany(String json) {
        // Writes the company straight into the entity cache, which the list reads for its company
        // rows.
        EntityCache.update(app, Entity.toEntity(GsonHelper.fromJson(json, EnterpriseDTO.class)));
    }

    @Test
    public void listShowsFamiliesAndCompaniesAndFamilyRowsAct() {
        // This community type is stored before the list opens, so the screen reads it on creation.
        SharedPreferenceManager.saveString(app, "key_namespace_community_type", "community_residential");
        Activity a = openList();
        ListView families = a.findViewById(R.id.list_family_addr), orgs = a.findViewById(R.id.list_org_addr);
        waitFor(() -> families.getCount() == 3);
        // With no company cached, the company section shows its empty layout and hides the list
        // header. Caching id 7 flips both.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_org_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.org_address).getVisibility());
        cacheCompany("{id:7}");
        waitFor(() -> orgs.getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.org_address).getVisibility());

        int[] options = {R.id.tv_option_report, R.id.tv_option_verify, R.id.tv_option_members, R.id.tv_option_qr, R.id.tv_option_modify};
        // Each option's screen is checked by class and by an id in its extras. The report option
        // carries 60001, and the others carry family 20001.
        String[] screens = {"AddressComplaintFragment.* 60001", "AddressIdentifyAccFragment.* 20001",
                "FamilyMemberFragment.* 20001", "QRCodePreviewActivity.*20001", "AddressEditorActivity.*20001"};
        for (int i = 0; i < options.length; i++) {
            row(families, 0, options[i]).performClick();
            started(screens[i]);
        }
        // A long press opens a menu; item 0 leads to the delete confirmation, whose message names
        // the first row's address.
        families.getOnItemLongClickListener().onItemLongClick(families, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("确定删除地址“阳光小区1栋101”吗？", prompt(OK));
        waitFor(() -> families.getCount() == 2);
        row(families, 1, R.id.tv_option_delete).performClick();
        prompt(OK);
        // The wait also covers the server array, so the delete must have reached the backend and
        // not just the list.
        waitFor(() -> families.getCount() == 1 && server.array("families").size() == 1);

        // report on a history record reclaims it
        row(families, 0, R.id.tv_option_report).performClick();
        // Reporting on the remaining row swaps family 20002 for 20003 in the cache before the
        // complaint screen opens for 60002.
        waitFor(() -> EntityCache.get(app, "family", 20003) != null && EntityCache.get(app, "family", 20002) == null);
        started("AddressComplaintFragment.* 60002");
    }

    @Test
    public void companyRowsLeaveOrCertifyAgainAndOpenTheDetail() {
        // User 10002 gets a second company, 50002, so the list has two company rows with different
        // option behaviour.
        server.array("enterprises").add(JsonParser.parseString("{id:50002,uid:10002,contactStatus:3}"));
        StandInBackend.signIn(app, server, 10002);
        ListView orgs = openList().findViewById(R.id.list_org_addr);
        waitFor(() -> orgs.getCount() == 2);
        orgs.performItemClick(null, 0, 0);
        started("EnterpriseDetailFragment2.* 50001");
        // Row 1's option asks first, and OK removes it.
        row(orgs, 1, R.id.tv_option).performClick();
        prompt(OK);
        waitFor(() -> orgs.getCount() == 1);
        // Row 0's option acts with no prompt: it empties the server's enterprises and opens a new
        // certificate application.
        row(orgs, 0, R.id.tv_option).performClick();
        waitFor(() -> orgs.getCount() == 0 && server.array("enterprises").size() == 0);
        started("EnterpriseCertificateApplicationActivity");
    }

    /** Selects the options menu's item: its title, null without one. */
    private static String selectMenu(Activity a) {
        // Builds the options menu by hand the way the window would, then selects the certify item
        // when the screen put one in.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.menu_option_enterprise_certify);
        // The result is null both when the item is missing and when selecting it is not handled.
        return item != null && a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item) ? item.getTitle().toString() : null;
    }

    @Test
    public void enterpriseDetailAndEmptyScreens() {
        StandInBackend.signIn(app, server, 10002);
        // The cached company has two address entries, shown on the detail screen as one text
        // joined by a newline.
        cacheCompany("{id:50001,name:甲,communityName:园,address:[{address:A},{address:B}],contactStatus:3}");
        EnterpriseDetailFragment2.actionActivity(app, 50001, "enterprise");
        Activity a = hostStarted();
        assertEquals("园 甲 A\nB 已认证", text(a, R.id.tv_community) + " " + text(a, R.id.tv_company) + " "
                + text(a, R.id.tv_addr) + " " + text(a, R.id.tv_status));
        assertEquals("退出公司", selectMenu(a));
        prompt(OK);
        // Confirming the leave finishes the screen only after the server answers, hence the wait.
        // The cached company is gone afterwards.
        waitFor(a::isFinishing);
        assertNull(EntityCache.get(app, "enterprise", 50001));

        // pending: certify leaves, tells the context listeners, opens the application
        server.array("enterprises").add(JsonParser.parseString("{id:50001,uid:10002}"));
        // contactStatus 1 is the pending case, with its own status text and menu title.
        cacheCompany("{id:50001,contactStatus:1}");
        boolean[] told = {false};
        TaltevoApp.OnContextChangedListener listener = () -> told[0] = true;
        TaltevoApp.bindContext(listener);
        Activity info = host(EnterpriseInfoActivity.class, new Intent(app, EnterpriseInfoActivity.class)
                .putExtra("key_enterprise_id", 50001L).putExtra("key_entity_type", "enterprise"));
        assertEquals("审核中", text(info, R.id.tv_status));
        assertEquals("重新认证", selectMenu(info));
        // Selecting the item runs without a prompt: the screen finishes and the bound context
        // listener fires.
        waitFor(() -> info.isFinishing() && told[0]);
        started("EnterpriseCertificateApplicationCreateFragment");

        EnterpriseDetailFragment2.actionActivity(app, 404, "enterprise");
        // Enterprise 404 has no cached or seeded entry, so its detail screen shows no certify
        // item.
        assertNull(selectMenu(hostStarted()));

        // no company: the empty screen's link opens the application
        Bundle args = new Bundle();
        // The hint passed in the arguments is shown as the empty screen's text.
        args.putString(EnterpriseEmptyFragment.KEY_HINT, "先认证");
        FragmentLaunch.launch(app, EnterpriseEmptyFragment.class.getName(), args);
        Activity empty = hostStarted();
        assertEquals("先认证", text(empty, R.id.tv_hint));
        empty.findViewById(R.id.tv_certification).performClick();
        // The link closes the empty screen at once, with no server call to wait for.
        assertTrue(empty.isFinishing());
        started("EnterpriseCertificateApplicationActivity");
    }


    private String save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest toast's text, which holds the validation message or the server's
        // error.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void serviceAddressFormChecksEachFieldThenCreates() {
        Activity a = host(ServiceAddressClaimActivity.class, null);
        a.onBackPressed();
        // The back key only prompts; the negative button keeps the form open for the rest of the
        // test.
        assertEquals("放弃编辑此地址吗？", prompt(CANCEL));
        // The fields are checked in order: city, then contact name, then phone number. Each save
        // reports only the first failing field.
        assertEquals("请选择城市", save(a));
        a.findViewById(R.id.layout_city).performClick();
        // The city is chosen in the region screen, started for a result; the test hosts that
        // screen and sends its result back.
        var pick = shadowOf(a).getNextStartedActivityForResult();
        Activity region = host(RegionActivity.class, pick.intent);
        ((ListView) ((ViewGroup) region.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 3, 3);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        assertEquals("深圳市", text(a, R.id.tv_city));
        ((EditText) a.findViewById(R.id.et_address)).setText("科技路1号");
        ((EditText) a.findViewById(R.id.et_name)).setText(" ");
        // A name of one space fails, so a blank name counts as empty.
        assertEquals("请填写联系人姓名", save(a));
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        EditText phone = a.findViewById(R.id.et_cellphone);
        phone.setText("139");
        // A three-digit number fails the local check, so no request is sent.
        assertEquals("请输入正确的手机号码", save(a));
        // the server takes no 12x numbers: its text shows, the form stays
        phone.setText("12912345678");
        save(a);
        // Each poll calls save again, so the form is resent until the toast shows the server's
        // rejection. The screen must stay open.
        waitFor(() -> save(a).equals("手机号码格式不正确") && !a.isFinishing());
        phone.setText("13912345678");
        save(a);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The stored address is the city followed by the street; toString keeps the JSON quotes.
        assertEquals("\"深圳市科技路1号\"", server.array("serviceAddresses").get(0).getAsJsonObject().get("address").toString());
    }

    private void scene(String type, Integer status) {
        // Every scene points at entity 50001 with default forum 40001. A null status becomes the
        // JSON literal null.
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson("{sceneType:" + type + ",entityType:" + type
                + ",entityId:50001,defaultForumId:40001,status:" + status + "}", SceneDTO.class));
    }

    @Test
    public void accessServiceAndForumByScene() {
        Activity a = host(AddressEditorActivity.class, null);
        scene("family", null);
        // With no status the family scene is refused. OK on the prompt opens the address list.
        assertFalse(AccessController.verify(a, Access.SERVICE));
        assertEquals("请先添加您的家庭地址", prompt(OK));
        started("AllAddressFragment");
        scene("family", 1);
        assertFalse(AccessController.verify(a, Access.SERVICE));
        started("AllAddressFragment");
        scene("family", 3);
        // Status 3 allows both the service and the scene's own forum.
        assertTrue(AccessController.verify(a, Access.SERVICE) && AccessController.verify(a, Access.FORUM, "40001"));
        scene("family", 0);
        // Status 0 still opens a forum other than the default 40001, but refuses 40001 itself.
        assertTrue(AccessController.verify(a, Access.FORUM, "40009"));
        assertFalse(AccessController.verify(a, Access.FORUM, "40001"));
        assertEquals("请先添加您的家庭地址", prompt(CANCEL));

        scene("enterprise", 3);
        assertTrue(AccessController.verify(a, Access.SERVICE));
        scene("enterprise", 0);
        assertTrue(AccessController.verify(a, Access.FORUM, "40001"));
        assertFalse(AccessController.verify(a, Access.SERVICE));
        assertEquals("请先完成公司认证", prompt(OK));
        // For the enterprise scene, OK opens the certificate application with entity 50001 in its
        // extras.
        started("EnterpriseCertificateApplicationActivity.* 50001");
        // waiting: cancel gives the application up (leaves), then applies again
        StandInBackend.signIn(app, server, 10002);
        scene("enterprise", 1);
        // As user 10002 with status 1, cancelling leaves the company on the server and then starts
        // a new application.
        assertFalse(AccessController.verify(a, Access.SERVICE));
        prompt(CANCEL);
        // The application starts only after the leave request returns, hence the wait before
        // reading the intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started("EnterpriseCertificateApplicationActivity");
        assertEquals(0, server.array("enterprises").size());
    }

    @Test
    public void familyListShowsAgainWhenTheScreenComesBackFromTheBackStack() {
        FragmentActivity a = (FragmentActivity) openList();
        waitFor(() -> ((ListView) a.findViewById(R.id.list_family_addr)).getCount() == 3);
        // another screen covers the list (its view goes), then the back key brings it back
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Replacing the content destroys the list's view, so the back-stack pop below must rebuild
        // and refill it.
        assertNull(a.findViewById(R.id.list_family_addr));
        a.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        ListView families = a.findViewById(R.id.list_family_addr);
        waitFor(() -> families.getCount() == 3);
        // The first row's address shows the rebuilt adapter has the synced data, not just the
        // right row count.
        assertEquals("阳光小区1栋101", ((TextView) families.getAdapter().getView(0, null, families)
                .findViewById(R.id.tv_address)).getText().toString());
    }
}
