/*
 * Checks that OnRecyclerItemClickListener reports a tap and a long press with the view holder
 * under the touch. A 200 × 500 list of five 50-pixel rows gets the listener through an anonymous
 * subclass that records each callback. Synthetic touch events are then sent, with the main looper
 * run by hand between them.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adpter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnRecyclerItemClickListenerTest {

    @Test
    public void tapAndLongPressReportTheRow() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows are 50 pixels high, so all five fit in 250 of the 500 pixels and row n
                // covers y from 50n to 50n + 50.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        final List<String> events = new ArrayList<>();
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Layout positions let the assert tell which row each gesture hit.
                events.add("click " + vh.getLayoutPosition());
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                events.add("long " + vh.getLayoutPosition());
            }
        });
        // Exact specs fix the list at 200 by 500 so every row is laid out before the touches.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 200, 500);

        long down = SystemClock.uptimeMillis();
        // y = 75 falls in row 1 (50 to 100); a down and up 50 ms apart make a tap, and idling then
        // runs anything the gesture posted.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 75, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 75, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The clock moved with the idle, so the second gesture takes a fresh down time.
        down = SystemClock.uptimeMillis();
        // y = 175 falls in row 3 (150 to 200).
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 175, 0));
        // Idling 100 ms past the long-press timeout with the finger still down lets the long press
        // fire before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 175, 0));

        // One event per gesture: the up that ends the long press must not also report a click.
        assertEquals(Arrays.asList("click 1", "long 3"), events);
    }
}
