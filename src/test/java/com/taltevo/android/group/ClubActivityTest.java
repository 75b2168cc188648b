/*
 * Tests the club list screen against a StubServer seeded by LogonActivityTest, after a real logon
 * request in setUp signs in user 10001. Screens are opened through ClubActivity.actionActivity;
 * started() then builds the next intent the application recorded as started. waitFor polls because
 * list loads, joins and invitations finish asynchronously. GroupHandler is tested by subclassing
 * it against the open club and reading what the server stored in its JSON arrays. tearDown
 * destroys every tracked activity before stopping the server.
 */
package com.taltevo.android.group;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunchActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.LogonRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.user.account.LogonActivityTest;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.LogonCommand;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.stub.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The club list: filters, row taps, new group, joining, inviting an admin. */
@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity built by started(), destroyed in tearDown.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Seeded stub server that backs the logon, group lists, memberships and invitations used
        // below.
        server = LogonActivityTest.startSeeded();
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier("13800000001");
        // The password is sent as the SHA-256 digest of the plain text, not the text itself.
        cmd.setPassword(EncryptUtils.digestSHA256("123456"));
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(app));
        cmd.setNamespaceId(999986);
        RestRequestManager.addRequest(new LogonRequest(app, cmd).call(), this);
        // Waits for the logon reply to store the session, so later screens and requests act as
        // user 10001.
        waitFor(() -> LocalPreferences.isLoggedIn(app));
    }

    @After
    public void tearDown() {
        hosts.forEach(ActivityController::destroy);
        // The server is stopped only after the activities, so their pending requests still reach
        // it.
        server.stop();
    }

    private <T extends Activity> T started(Class<T> clazz) {
        // Each call consumes the next started intent, so it must follow directly after the launch
        // it should pick up.
        hosts.add(Robolectric.buildActivity(clazz, shadowOf(app).getNextStartedActivity()).setup());
        return clazz.cast(hosts.get(hosts.size() - 1).get());
    }

    /**
     * Joins each row's tv_name text with a trailing semicolon, for example "阳光跑团;读书会;". Rows are
     * freshly inflated through the adapter with a null convertView.
     */
    private static String names(ListView list) {
        String s = "";
        for (int i = 0; i < list.getCount(); i++) {
            s += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText() + ";";
        }
        return s;
    }

    /** The club of the public groups, shown once its list arrived. */
    private ClubActivity openClub() {
        // One-argument form with a filter of public groups only, launched from a throwaway
        // activity.
        ClubActivity.actionActivity(Robolectric.setupActivity(Activity.class), "{privateFlag:0}");
        ClubActivity club = started(ClubActivity.class);
        // The list fills asynchronously, so the club is returned only once rows exist.
        waitFor(() -> ((ListView) club.findViewById(android.R.id.list)).getCount() > 0);
        return club;
    }

    /**
     * Clicks the button of the given AlertDialog.BUTTON_* kind on the latest dialog.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void listShowsTheCommunityGroupsByKeywordsAndPrivateFlag() {
        ClubActivity club = openClub();
        ListView list = club.findViewById(android.R.id.list);
        // With no title passed, the screen shows the public-groups title.
        assertEquals("公开群组", club.getSupportActionBar().getTitle());
        assertEquals("阳光跑团;读书会;", names(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每周六早上一起跑步", ((TextView) row.findViewById(R.id.tv_description)).getText());
        assertEquals("1人", ((TextView) row.findViewById(R.id.tv_member_count)).getText());

        // Three-argument form with an explicit title and a keyword filter on private groups; only
        // 1栋邻里 matches.
        ClubActivity.actionActivity(club, "邻里", "{keywords:'读书',privateFlag:1}");
        ClubActivity titled = started(ClubActivity.class);
        ListView list2 = titled.findViewById(android.R.id.list);
        waitFor(() -> list2.getCount() > 0);
        assertEquals("邻里", titled.getSupportActionBar().getTitle());
        assertEquals("1栋邻里;", names(list2));
    }

    @Test
    public void filterMenuPicksACategoryAndAllClearsIt() {
        ClubActivity club = openClub();
        ListView list = club.findViewById(android.R.id.list);
        // Each pass picks a category: checked is the position marked before the pick, and shown is
        // the list expected after it. For example, the second pass sees 读书 (position 2) still
        // checked from the first pass, picks 全部, and the full list returns.
        String[] picks = {"读书", "全部"};
        int[] checked = {0, 2};
        String[] shown = {"读书会;", "阳光跑团;读书会;"};
        for (int i = 0; i < picks.length; i++) {
            club.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
            // peek leaves the intent queued for started() and keeps it so the chooser's result can
            // be delivered as the reply to it.
            Intent request = shadowOf(club).peekNextStartedActivity();
            FragmentLaunchActivity chooser = started(FragmentLaunchActivity.class);
            // The chooser's single fragment has a ListView as its root view.
            ListView categories = (ListView) chooser.getSupportFragmentManager().getFragments().get(0).getView();
            waitFor(() -> categories.getCount() == 3);
            assertEquals(checked[i], categories.getCheckedItemPosition());
            // Position comes from the fixed category order 全部, 运动, 读书, which the next assert
            // confirms.
            int position = Arrays.asList("全部", "运动", "读书").indexOf(picks[i]);
            assertEquals(picks[i], categories.getItemAtPosition(position));
            categories.performItemClick(null, position, position);
            assertTrue(chooser.isFinishing());
            // The chooser finishes on the click, and its result intent is passed to the club as
            // the answer to the filter request.
            shadowOf(club).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
            // Copied into a local so the lambda captures a per-pass value.
            String expected = shown[i];
            waitFor(() -> names(list).equals(expected));
        }
    }

    @Test
    public void tapsOpenCreatorOrInfoScreenAndNewGroupNeedsServiceAccess() {
        ClubActivity club = openClub();
        ListView list = club.findViewById(android.R.id.list);
        // Row 0 (group 70001) opens the creator's info screen and row 1 (group 70002) the general
        // one; each expected string is the fragment's simple name plus the group id.
        String[] screens = {"PublicGroupInfoForCreatorFragment 70001", "PublicGroupInfoFragment 70002"};
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The regex cuts everything up to the last dot, leaving the simple class name.
            assertEquals(screens[i], intent.getStringExtra("key_fragment_class_name").replaceAll(".*\\.", "")
                    + " " + intent.getLongExtra("key_group_id", 0));
        }

        club.findViewById(R.id.tv_new_public_group).performClick();
        // In the default scene the new-group button opens the create screen.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("key_fragment_class_name").endsWith("CreatePublicGroupFragment"));
        // an enterprise member waiting for approval is told so and gets no create screen
        SceneHelper.setCurrentScene(app, GsonHelper.fromJson("{sceneType:'enterprise',status:1}", SceneDTO.class));
        club.findViewById(R.id.tv_new_public_group).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void joiningShowsProgressAndErrorsReachTheHandler() {
        ClubActivity club = openClub();
        ListView list = club.findViewById(android.R.id.list);
        // Joins group 70002 through the button on row 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_join).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog is shown while the join request runs and is dismissed when it returns.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // The server now holds a membership of user 10001 in group 70002 with memberStatus 1.
        assertEquals(1, member(70002).get("memberStatus").getAsInt());

        List<String> heard = new ArrayList<>();
        // Handler subclass that records each done and onError callback as text, so the test can
        // see which one the server reply reached.
        GroupHandler handler = new GroupHandler(club) {
            @Override
            public void done(Object data, int index) {
                heard.add("done " + index);
            }

            @Override
            public boolean onError(RestRequestBase request, int error, String message) {
                heard.add(error + " " + message);
                return true;
            }
        };
        // Subscribing again to a group already joined gets a 400 from the server, and it reaches
        // onError rather than done.
        handler.subscribe((GroupDTO) list.getItemAtPosition(1));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList("400 您已加入或已申请加入该群组"), heard);
    }

    @Test
    public void inviteSendsTheTextWithTheInviterNameAndCancelSendsNothing() {
        ClubActivity club = openClub();
        GroupDTO group = (GroupDTO) ((ListView) club.findViewById(android.R.id.list)).getItemAtPosition(1);
        GroupHandler handler = new GroupHandler(club) {
            @Override
            public void done(Object data, int index) {
            }
        };
        handler.invite(group, 10002);
        press(AlertDialog.BUTTON_NEGATIVE);
        UserInfo noName = new UserInfo();
        // Three inviter cases: the cached user named 张三, no cached user, and a user without a
        // name. The last two give the text without an inviter name.
        UserInfo[] users = {UserCacheSupport.get(app), null, noName};
        String[] texts = {"张三邀请您成为“读书会”的管理员", "您被邀请成为“读书会”的管理员", "您被邀请成为“读书会”的管理员"};
        for (int i = 0; i < users.length; i++) {
            UserCacheSupport.update(app, users[i]);
            handler.invite(group, 10002);
            press(AlertDialog.BUTTON_POSITIVE);
            // Copied for the lambda; each pass waits until one more invitation is stored.
            int count = i + 1;
            waitFor(() -> server.array("adminInvitations").size() == count);
            JsonObject invitation = server.array("adminInvitations").get(i).getAsJsonObject();
            assertEquals(texts[i], invitation.get("invitationText").getAsString());
            // Each stored invitation names group 70002, invitee 10002 and inviter 10001, the
            // signed-in user.
            assertEquals(70002 + " " + 10002 + " " + 10001, invitation.get("groupId") + " " + invitation.get("userId")
                    + " " + invitation.get("inviterUid"));
        }
        // Three confirmed invitations and no more, so the cancelled one never reached the server.
        assertEquals(3, server.array("adminInvitations").size());
    }

    /**
     * Returns the groupMembers entry for the given group and user 10001, or null if there is none.
     */
    private JsonObject member(long groupId) {
        for (JsonElement e : server.array("groupMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("groupId").getAsLong() == groupId && m.get("uid").getAsLong() == 10001) {
                return m;
            }
        }
        return null;
    }
}
