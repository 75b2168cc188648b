/*
 * Drives the service alliance detail screen under Robolectric. Each test starts the screen through
 * actionActivity with a JSON service, then checks three things: the bound views, the image banner
 * as the main looper's fake clock advances, and the intents its rows start. open must run first,
 * as it fills the shared controller and activity fields. tearDown destroys any controller still
 * held.
 */
package com.taltevo.android.vendor.modual.servicealliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.WebViewActivity;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.vendor.modual.enterprisesettled.ShowLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceAllianceDetailActivityTest {

    /**
     * Set by open; null before that, or after a test has destroyed the screen itself.
     */
    private ActivityController<ServiceAllianceDetailActivity> controller;
    private Activity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private void open(String json) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceAllianceDetailActivity.actionActivity(host, json, 5);
        // The intent that actionActivity started on the plain host is read back from the host's
        // shadow and builds the screen, so the test sees the extras the launcher writes. The type
        // 5 given here is what the apply intent must later carry.
        controller = Robolectric.buildActivity(ServiceAllianceDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the started intent is read.
        // getNextStartedActivity takes the intent off the queue, so each click sees only its own,
        // and null means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idleSeconds(int seconds) {
        // Moves Robolectric's fake clock and runs the tasks due in that span, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void showsAServiceAndOpensItsDialerLinkLocationAndApplication() {
        open("{\"name\":\"法律服务\",\"description\":\"<p>合同审查</p><p>工作日 <b>9:00</b></p><p><br/></p>\","
                + "\"address\":\"A座201\",\"contactMobile\":\"02160000001\",\"serviceUrl\":\"https://example.com/law\","
                + "\"discountDesc\":\"首次免费\",\"buttonTitle\":\"预约咨询\",\"latitude\":31.23,\"longitude\":121.47,"
                + "\"attachments\":[{},{},{}]}");
        assertEquals("法律服务", ((ServiceAllianceDetailActivity) activity).getSupportActionBar().getTitle().toString());
        // The expected text has paragraphs split by a blank line and the bold tag dropped, and the
        // trailing empty paragraph leaves nothing behind.
        assertEquals("合同审查\n\n工作日 9:00", text(R.id.showBuildingInfo));
        assertEquals("A座201", text(R.id.showBuildingAddress));
        assertEquals("02160000001", text(R.id.showPhoneNum));
        assertEquals("首次免费", text(R.id.tv_discount_desc));
        assertEquals("预约咨询", text(R.id.tv_apply));

        // the banner turns every 3 s, waits while it is dragged and wraps after the last image
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        CyclicCirclePageIndicator indicator = (CyclicCirclePageIndicator) activity.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        idleSeconds(3);
        assertEquals(1, pager.getCurrentItem());
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // 7 s spans more than two 3 s periods, so a page still at 1 shows the banner is held while
        // dragged, not merely late.
        idleSeconds(7);
        assertEquals(1, pager.getCurrentItem());
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        idleSeconds(3);
        assertEquals(2, pager.getCurrentItem());
        idleSeconds(3);
        // With three pages, the turn after index 2 wraps to 0.
        assertEquals(0, pager.getCurrentItem());

        assertEquals("tel:02160000001", click(R.id.call_linear).getDataString());
        assertEquals(WebViewActivity.class.getName(), click(R.id.layout_link).getComponent().getClassName());
        assertEquals(ShowLocationActivity.class.getName(), click(R.id.layout_address).getComponent().getClassName());
        Intent apply = click(R.id.tv_apply);
        assertEquals(ServiceAllianceApplyActivity.class.getName(), apply.getComponent().getClassName());
        // The apply screen gets the whole service back as JSON under data, plus the type given to
        // open.
        assertTrue(apply.getStringExtra("data").contains("\"discountDesc\":\"首次免费\""));
        assertEquals(5, apply.getLongExtra("type", 0));
    }

    @Test
    public void hidesWhatIsNotGivenAndTellsWhenLinkOrLocationIsMissing() {
        // one image, no link, and only half of the coordinates
        open("{\"name\":\"印刷\",\"latitude\":31.23,\"attachments\":[{}]}");
        assertEquals("暂无", text(R.id.showBuildingAddress));
        assertEquals(View.GONE, visibility(R.id.call_linear));
        assertEquals(View.GONE, visibility(R.id.discount_container));
        assertEquals(View.GONE, visibility(R.id.tv_apply));
        // A single image leaves the indicator INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.indicator));

        assertNull(click(R.id.layout_link));
        assertEquals("机构暂未上传对应信息", text(R.id.snackbar_text));
        // After 5 s the first snackbar has left the view tree, so the one checked next can only
        // come from the location row.
        idleSeconds(5);
        assertNull(activity.findViewById(R.id.snackbar_text));
        // A latitude without a longitude is expected to count as no location.
        assertNull(click(R.id.layout_address));
        assertEquals("机构暂未上传对应信息", text(R.id.snackbar_text));
    }

    @Test
    public void showsTheEmptyStateWhenNoServiceIsGiven() {
        open(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(R.id.layout_content));
        ArrayList<View> shown = new ArrayList<>();
        activity.findViewById(R.id.layout_root).findViewsWithText(shown, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isShown());
    }

    @Test
    public void theBannerStopsTurningOnceTheScreenIsGone() {
        open("{\"name\":\"法律服务\",\"attachments\":[{},{}]}");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        idleSeconds(3);
        assertEquals(1, pager.getCurrentItem());
        // Clearing the field keeps tearDown from destroying the screen twice. With two images a
        // running timer would wrap to 0, so page 1 holding after 3 more seconds shows the timer
        // stopped with the screen.
        controller.pause().stop().destroy();
        controller = null;
        idleSeconds(3);
        assertEquals(1, pager.getCurrentItem());
    }
}
