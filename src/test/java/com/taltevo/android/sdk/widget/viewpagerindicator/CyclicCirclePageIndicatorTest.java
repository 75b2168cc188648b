/*
 * Checks under Robolectric that a CyclicCirclePageIndicator bound to a three-page ViewPager
 * reports a finger drag through its scroll-state listener. The listener should report true once
 * when the drag starts and false once when the settle scroll ends, and the pager should end on
 * page 1.
 */
package com.taltevo.android.sdk.widget.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyclicCirclePageIndicatorTest {

    @Test
    public void dragOnThePagerReportsTrueThenFalse() {
        Context context = RuntimeEnvironment.getApplication();
        ChildViewPager pager = new ChildViewPager(context);
        // The adapter creates one plain View per position and adds it to the container, so
        // isViewFromObject can compare by identity. Three pages let a leftward drag from page 0
        // settle on page 1.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // the pager fills its pages only once it is in a window
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        // Idling runs the layout and page population that the pager posts after it is attached to
        // the activity window.
        shadowOf(Looper.getMainLooper()).idle();

        CyclicCirclePageIndicator indicator = new CyclicCirclePageIndicator(context);
        final List<Boolean> states = new ArrayList<>();
        indicator.setScrollStateChangedListener(new CyclicCirclePageIndicator.OnPageScrollStateChanged() {
            @Override
            public void onScrollStateChanged(boolean isScrolled) {
                states.add(isScrolled);
            }
        });
        indicator.setCount(3);
        indicator.setViewPager(pager, 0);

        long down = SystemClock.uptimeMillis();
        // The down event is at x=300. Moves follow every 20 px down to x=100, each timed 300 - x
        // ms after the down: x=280 is at +20 ms and x=100 at +200 ms. That distance exceeds the
        // pager's touch slop, so the pager starts dragging.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 280; x >= 100; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        // A single true shows the listener fires once per drag, not once per move event.
        assertEquals(Arrays.asList(true), states);

        // The up event at +250 ms, after the last move, ends the drag and lets the pager settle
        // toward page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 100, 100, 0));
        // the settle animation ends, then its end is posted to the next frame
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Nothing draws in the test, so computeScroll is called by hand. After the clock jump, the
        // first call moves to the scroller's final position and marks it finished. The second call
        // sees it finished and completes the scroll.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(true, false), states);
        // The 200 px leftward drag with a release carried the pager one page forward.
        assertEquals(1, pager.getCurrentItem());
    }
}
