/*
 * Exercises ServiceAllianceTabFragment's paged list under Robolectric against a StubServer that
 * setUp seeds, with the current scene set to community 30001. Tests open the tab through
 * FragmentLaunch, or add it by hand, idle the main looper and then block in waitFor until a
 * condition on the list holds. They check paging, pull to refresh, the empty and failure hints,
 * and the detail intent of a tapped row. Every activity is built through start, so tearDown can
 * destroy each one before the server stops.
 */
package com.taltevo.android.vendor.modual.servicealliance;

import static com.taltevo.android.StandInBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taltevo.android.R;
import com.taltevo.android.StandInBackend;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.base.FragmentLaunchActivity;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceTabFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServiceAllianceTabFragmentTest {

    /**
     * Filled by start; tearDown destroys each entry before stopping the server.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // 12 services of type 1 in community 30001, then one of type 2 and one of community 30002
        StringBuilder seed = new StringBuilder("{\"serviceAlliances\":[");
        // Trace: ids 1 to 12 are type 1 in community 30001, id 13 is type 2, and id 14 belongs to
        // 30002. A type 1 tab of community 30001 should therefore list twelve services. No comma
        // goes before id 1.
        for (int id = 1; id <= 14; id++) {
            seed.append(id == 1 ? "" : ",").append(String.format("{\"id\":%d,\"ownerType\":\"community\",\"ownerId\":%d,"
                    + "\"parentId\":1,\"type\":%d,\"name\":\"服务%d\"}", id, id == 14 ? 30002 : 30001, id == 13 ? 2 : 1, id));
        }
        server = StandInBackend.start(seed.append("]}").toString());
        // This community is the one the tab's list is expected to match, which leaves id 14 out.
        SceneHelper.setCurrentScene(RuntimeEnvironment.getApplication(), GsonHelper.fromJson("{\"communityId\":30001}", SceneDTO.class));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        server.stop();
    }

    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private FragmentActivity open(long type) {
        Activity host = start(Activity.class, null);
        Bundle args = new Bundle();
        // Parent id 1 matches every seeded service. The launch intent is caught from the host's
        // shadow and builds a FragmentLaunchActivity that holds the tab in android.R.id.content.
        args.putLong(ServiceAllianceTabFragment.KEY_PARENT_ID, 1);
        args.putLong(ServiceAllianceTabFragment.KEY_TYPE, type);
        FragmentLaunch.launch(host, ServiceAllianceTabFragment.class.getName(), args);
        return start(FragmentLaunchActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /** Runs the posted refresh and its 3 s delay, then waits for the reply. */
    private static void afterRefresh(BooleanSupplier replied) {
        // The first idle runs the posted refresh, so its 3 s delay is already pending when idleFor
        // advances the clock past it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(replied);
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView lays out only rows near the screen. The row is scrolled in and laid out
        // first, or findViewByPosition would give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the row as a finger does; the screen that opened, if any. */
    private static Intent tap(FragmentActivity activity, RecyclerView list, int position) {
        View row = row(list, position);
        // A real down and up pair goes through the list's touch handling, which performClick would
        // skip. The point sits 10 px inside the row's top-left corner, and the 50 ms gap stays far
        // under Android's long-press timeout, so it reads as a tap.
        long time = SystemClock.uptimeMillis();
        float x = row.getLeft() + 10;
        float y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

        private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsPagesRefreshesAndOpensTheDetailOfATappedRow() {
        FragmentActivity activity = open(1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // 11 rows: the first ten services plus the loading row at the foot.
        afterRefresh(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("服务1", text(row(list, 0), R.id.tv_name));

        // the end of the list loads the next page, the last one
        list.smoothScrollToPosition(10);
        // Gives the smooth scroll time to reach the end, which asks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // 13 rows: all twelve services plus the foot row, whose loading view is GONE because no
        // further page exists.
        assertEquals("服务12", text(row(list, 11), R.id.tv_name));
        assertEquals(View.GONE, row(list, 12).findViewById(R.id.loading_view).getVisibility());

        // pull to refresh replaces the rows with the first page
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefresh();
        afterRefresh(() -> list.getAdapter().getItemCount() == 11);

        // a tap on the loading row at the foot opens nothing; one on a service opens its detail
        assertNull(tap(activity, list, 10));
        // Position 1 is the second service, and its detail intent carries the tab's type 1.
        Intent detail = tap(activity, list, 1);
        assertEquals(ServiceAllianceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("data").contains("\"name\":\"服务2\""));
        assertEquals(1, detail.getLongExtra("type", 0));
    }

    @Test
    public void loadsWhenVisibleShowsNoDataOnAnEmptyPageAndRetriesAfterAFailure() throws Exception {
        // a tab that is not visible yet loads once it becomes visible
        Bundle args = new Bundle();
        args.putLong(ServiceAllianceTabFragment.KEY_TYPE, 9);
        Fragment tab = ServiceAllianceTabFragment.newInstance(args);
        // The tab is hidden before it is attached, so it must not start refreshing. Once it is
        // visible, the hint it shows is the empty-page text, since no service has type 9.
        tab.setUserVisibleHint(false);
        start(BaseFragmentActivity.class, null).getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        tab.setUserVisibleHint(true);
        afterRefresh(() -> "暂无数据~".equals(text(tab.getView(), R.id.tv_hint)));

        // A server started and stopped at once leaves nothing to answer, so the tab opened next is
        // expected to show the failure hint. setServerBase below points requests back at the
        // seeded server before the hint is tapped to retry.
        StubServer down = StandInBackend.start("{}");
        down.stop();
        FragmentActivity failed = open(1);
        TextView hint = (TextView) failed.findViewById(R.id.tv_hint);
        afterRefresh(() -> "加载失败，点击重试".contentEquals(hint.getText()));

        StaticUtils.setServerBase(server.getBaseUrl());
        hint.performClick();
        RecyclerView list = (RecyclerView) failed.findViewById(R.id.recycler_view);
        afterRefresh(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void theNoDataHintGivesWayToRowsThatALaterRefreshBrings() {
        FragmentActivity activity = open(9);
        View empty = activity.findViewById(R.id.layout_empty);
        afterRefresh(() -> "暂无数据~".equals(text(empty, R.id.tv_hint)));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Adds a type 9 service to the server's live collection, so the next refresh returns one
        // service. With the foot row that makes 2 rows, and the empty layout must hide.
        server.array("serviceAlliances").add(JsonParser.parseString("{\"id\":15,\"ownerType\":\"community\","
                + "\"ownerId\":30001,\"parentId\":1,\"type\":9,\"name\":\"服务15\"}"));
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefresh();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        afterRefresh(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
