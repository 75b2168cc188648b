/*
 * Opens IndexOfContactFragment alone in FragmentLaunchActivity through its actionActivity starter,
 * over a StandInBackend server seeded in setUp. It checks the resident and enterprise layouts, the
 * entry links and list rows, and search. It also checks reloads after cache, scene or connectivity
 * changes, and the hints for pending or inactive members. Each test signs in one seeded user, sets
 * the current scene and reads views from the hosted activity. started() reduces the next started
 * intent to a comparable string. tearDown destroys the host and stops the server, so every test
 * must call open.
 */
package com.taltevo.android.vendor.main.fragment;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.FragmentLaunchActivity;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.rest.user.ListContactsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.*;
import com.taltevo.stub.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** The contacts screen alone, through its own starter, over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IndexOfContactFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and destroyed in tearDown.
     */
    private ActivityController<FragmentLaunchActivity> host;
    private StubServer server;
    /**
     * The hosted activity that text, visibility and list read from.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        // 张三 and 20 neighbours with approved addresses in community 30001, 钱七 waiting there;
        // 李四 and 赵六 active at company 50001
        StringBuilder users = new StringBuilder(user(10001, "张三", "zhangsan", "13800000001", scene("f1", "family", 30001, 3))
                + user(10002, "李四", "lisi", "13800000002", scene("e1", "enterprise", 0, 3))
                + user(10004, "赵六", "zhaoliu", "13700000004", null) + user(10005, "钱七", "qianqi", "13600000005", scene("f5", "family", 30001, 1)));
        StringBuilder families = new StringBuilder("{id:20001,uid:10001,communityId:30001,membershipStatus:3},"
                + "{id:20005,uid:10005,communityId:30001,membershipStatus:1}");
        // Twenty neighbours, uids 10110 to 10129, each with family 201i in community 30001 and
        // membershipStatus 3. For example, i=10 gives family 20110 for uid 10110.
        for (int i = 10; i < 30; i++) {
            users.append(user(10100 + i, "邻居" + i, "linju" + i, "1350000" + i, null));
            families.append(",{id:201").append(i).append(",uid:101").append(i).append(",communityId:30001,membershipStatus:3}");
        }
        // Company 50001 lists 10002 and 10004, so the enterprise list starts with two colleagues.
        server = StandInBackend.start("{users:[" + users + "],families:[" + families + "],enterprises:["
                + "{id:50001,uid:10002,contactStatus:3},{id:50001,uid:10004,contactStatus:3}]}");
    }

    @After
    public void tearDown() {
        host.destroy();
        server.stop();
    }

    private static String user(long id, String name, String pinyin, String phone, String scene) {
        return String.format("{id:%d,accountName:'%s',pinyin:%s,identifierToken:'%s',scene:%s},", id, name, pinyin, phone, scene);
    }

    private static String scene(String token, String type, long communityId, int status) {
        // entityId is always 50001, and the type fills both sceneType and entityType.
        return String.format("{sceneToken:%s,sceneType:%s,entityType:%s,entityId:50001,communityId:%d,status:%d}", token, type, type, communityId, status);
    }

    private void setScene(String json) {
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson(json, SceneDTO.class));
    }

    /** Signs in with the scene and opens the screen through actionActivity. */
    private void open(long uid, String sceneJson) {
        // The user is signed in before the scene is set. The intent the starter queues is then
        // built and set up as the host.
        StandInBackend.signIn(app, server, uid);
        setScene(sceneJson);
        IndexOfContactFragment.actionActivity(app, "通讯录");
        host = Robolectric.buildActivity(FragmentLaunchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        a = host.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private ListView list() {
        return (ListView) a.findViewById(R.id.frame_contact_list).findViewById(R.id.list_view);
    }

    /** The next started screen: its class (or fragment) name, then its extras. */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // The fragment-name extra wins over the component. An intent with no component, such as a
        // dial intent, falls back to its action.
        String s = extras.getString("key_fragment_class_name", intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        // Everything up to the last dot is stripped, so android.intent.action.DIAL becomes DIAL
        // and a class becomes its simple name. The data URI follows after a space.
        s = s.replaceAll(".*\\.", "") + (intent.getData() == null ? "" : " " + intent.getData());
        extras.remove("key_fragment_class_name");
        // Extras are appended in key order through a TreeSet, so the result does not depend on
        // Bundle order. An example is "UserInfoActivity 10110".
        for (String key : new TreeSet<>(extras.keySet())) {
            s += " " + extras.get(key);
        }
        return s;
    }

    private String apiKey(String token) {
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(token);
        // The cache key the screen's request uses for a scene token, so tests can read or replace
        // the cached contacts.
        return new ListContactsBySceneRequest(app, cmd).getApiKey();
    }

    @Test
    public void residentSceneListsNeighboursAndTheEntriesOpenTheirScreens() {
        open(10001, scene("f1", "family", 30001, 3));
        assertEquals("通讯录", ((AppCompatActivity) a).getSupportActionBar().getTitle());
        // Twenty neighbours plus the signed-in resident make 21. The waiting member 10005 is not
        // counted.
        waitFor(() -> text(R.id.tv_member_count).equals("共21人"));
        assertEquals("邻居", text(R.id.tv_count_title));
        // VISIBLE is 0, so a sum of 0 proves both entries are visible at once.
        assertEquals(View.VISIBLE, visibility(R.id.layout_hotline) + visibility(R.id.layout_apartment));
        assertEquals(View.GONE, visibility(R.id.tv_hint_neighbor));
        assertEquals(View.GONE, visibility(R.id.layout_empty));

        int[] entries = {R.id.layout_hotline, R.id.layout_nc, R.id.layout_forum, R.id.layout_apartment};
        // Each expected string is the started fragment or activity name followed by its extras in
        // key order.
        String[] screens = {"HotlinesFragment 服务热线", "PrivateGroupListFragment 我的群组 1", "PublicGroupListActivity", "ApartmentListFragment 门牌"};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i], started());
        }
        // rows by pinyin: the neighbours (L), then 张三 (Z); a tap opens the person's profile
        ListView list = list();
        // The first contact row is read from position 1. In the resident scene rows have no call
        // button.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("邻居10", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_call).getVisibility());
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        assertEquals("UserInfoActivity 10110", started());
    }

    @Test
    public void enterpriseSceneListsColleaguesToCallSearchesThemAndFollowsTheCache() {
        open(10002, scene("e1", "enterprise", 0, 3));
        // The count shows the two colleagues at 50001.
        waitFor(() -> text(R.id.tv_member_count).equals("共2人"));
        assertEquals("同事", text(R.id.tv_count_title));
        for (int id : new int[]{R.id.layout_hotline, R.id.layout_apartment, R.id.tv_hint_neighbor, R.id.layout_empty}) {
            assertEquals(View.GONE, visibility(id));
        }
        ListView list = list();
        View row = list.getAdapter().getView(1, null, list);
        // Colleague rows show the phone, and their call button starts a DIAL intent with a tel:
        // URI.
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
        row.findViewById(R.id.btn_call).performClick();
        assertEquals("DIAL tel:13800000002", started());

        // search by name or part of a phone over the list; no match shows the hint; clearing hides it
        EditText search = (EditText) a.findViewById(R.id.txt_search);
        FrameLayout results = (FrameLayout) a.findViewById(R.id.frame_search_result);
        ListView found = (ListView) results.getChildAt(0).findViewById(R.id.list_view);
        // Each pair is a keyword and its expected match count. "0000" matches both 13800000002 and
        // 13700000004, giving 2, while "9999" matches none. Results arrive asynchronously, hence
        // waitFor.
        for (String[] c : new String[][]{{"赵", "1"}, {"0000", "2"}, {"9999", "0"}}) {
            search.setText(c[0]);
            waitFor(() -> results.getVisibility() == View.VISIBLE && found.getCount() == Integer.parseInt(c[1]));
        }
        assertEquals(View.VISIBLE, visibility(R.id.layout_search_hint));
        assertEquals(View.GONE, results.getChildAt(0).getVisibility());
        assertEquals("没有找到相关联系人", text(R.id.tv_blank_hint));
        // Clearing the text hides the results at once, without waiting.
        search.setText("");
        assertEquals(View.GONE, results.getVisibility());

        // a change of the cache redraws the list; a contact without an account opens nothing
        ContactCache.updateAll(app, apiKey("e1"), Arrays.asList(new Contact(0, "访客", "13500000000", "F")));
        waitFor(() -> text(R.id.tv_member_count).equals("共1人"));
        list.performItemClick(null, 1, 0);
        assertNull(started());

        // the network coming back reloads the list: the broadcast reaches the app's tracker first
        server.array("enterprises").add(GsonHelper.fromJson("{id:50001,uid:10001,contactStatus:3}", JsonObject.class));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped, then restored, with a broadcast and an idle each time. Meanwhile
        // the server has added 10001 to 50001, so the reload shows 3.
        for (NetworkInfo network : new NetworkInfo[]{null, cm.getActiveNetworkInfo()}) {
            shadowOf(cm).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> text(R.id.tv_member_count).equals("共3人"));
        // Exactly one content observer stays on the contact URI after the reloads.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(CacheProvider.CacheUri.CONTACT).size());
    }

    @Test
    public void aSearchStillRunningWhenTheScreenIsLeftEndsWithoutACrash() {
        open(10002, scene("e1", "enterprise", 0, 3));
        waitFor(() -> text(R.id.tv_member_count).equals("共2人"));
        FrameLayout results = (FrameLayout) a.findViewById(R.id.frame_search_result);
        File crashes = FileManager.getDir(app, FileManager.PATH_CRASH_FILE);
        // list() returns null when the crash directory does not exist yet, which counts as 0.
        int crashed = crashes.list() == null ? 0 : crashes.list().length;
        // the cache is held busy while the keyword is typed and the screen left
        synchronized (CacheDBHelper.getInstance(app)) {
            ((EditText) a.findViewById(R.id.txt_search)).setText("赵");
            FragmentManager fm = ((FragmentLaunchActivity) a).getSupportFragmentManager();
            // commitNow removes the fragment synchronously inside the lock, so the fragment is
            // gone before the cache can be read for the keyword.
            fm.beginTransaction().remove(fm.getFragments().get(0)).commitNow();
        }
        // The wait ends on either outcome, results shown or a new crash file. The crash count must
        // then be unchanged.
        waitFor(() -> results.getVisibility() == View.VISIBLE || crashes.list() != null && crashes.list().length > crashed);
        assertEquals(crashed, crashes.list() == null ? 0 : crashes.list().length);
    }

    @Test
    public void pendingOrInactiveMembersSeeTheirHintAndOnlyTheInactiveTheApplyLink() {
        open(10002, scene("e1", "enterprise", 0, 1));
        // the reply fills the cache, but a member who is not active sees no one
        waitFor(() -> !ContactCache.getDataMap(app, apiKey("e1")).isEmpty());
        // Idling lets the screen apply the filled cache before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("共0人", text(R.id.tv_member_count));
        assertEquals(View.VISIBLE, visibility(R.id.layout_empty));
        assertEquals("您的公司认证正在审核中", text(R.id.tv_hint));
        assertEquals(View.GONE, visibility(R.id.tv_certification));

        // Setting status 0 and announcing the context change reloads the screen with the other
        // hint and the certification link.
        setScene(scene("e1", "enterprise", 0, 0));
        TaltevoApp.onContextChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("认证公司后可查看同事", text(R.id.tv_hint));
        a.findViewById(R.id.tv_certification).performClick();
        // The certification screen gets the entity id and type as extras.
        assertEquals("EnterpriseCertificateApplicationActivity 50001 enterprise", started());
    }

    @Test
    public void aResidentErrorStaysInTheHintUntilTheSceneChangesWhichReloadsScrolledUpAndClearsTheSearch() {
        open(10005, scene("f5", "family", 30001, 1));
        String waiting = "您的地址正在审核中，审核通过后可查看邻居";
        waitFor(() -> text(R.id.tv_hint_neighbor).equals(waiting));
        assertEquals(View.VISIBLE, visibility(R.id.tv_hint_neighbor));
        // the apartment entry asks the SERVICE access first: a waiting member goes to the addresses
        a.findViewById(R.id.layout_apartment).performClick();
        // Only the screen name is compared; the extras after the first space are dropped.
        assertEquals("AllAddressFragment", started().replaceAll(" .*", ""));

        // approved meanwhile; a change of the cache keeps the error in the hint
        server.find("families", "id", 20005).addProperty("membershipStatus", 3);
        ContactCache.updateAll(app, apiKey("f5"), Arrays.asList(new Contact(1, "甲", null, "J")));
        // Waiting until the cache holds exactly the one replacement contact shows the change
        // landed before the hint is checked.
        waitFor(() -> ContactCache.getDataMap(app, apiKey("f5")).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(waiting, text(R.id.tv_hint_neighbor));

        // With status 3 and a context change the list reloads. The 20 neighbours, the first
        // resident and this member make 22.
        setScene(scene("f5", "family", 30001, 3));
        TaltevoApp.onContextChanged();
        waitFor(() -> text(R.id.tv_member_count).equals("共22人"));
        assertEquals(View.GONE, visibility(R.id.tv_hint_neighbor));

        ListView list = list();
        // The list is scrolled to row 20 with a search showing. Another context change must return
        // it to the top, clear the keyword and hide the results.
        list.setSelection(20);
        EditText search = (EditText) a.findViewById(R.id.txt_search);
        search.setText("邻居");
        waitFor(() -> visibility(R.id.frame_search_result) == View.VISIBLE);
        TaltevoApp.onContextChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, visibility(R.id.frame_search_result));
    }
}
