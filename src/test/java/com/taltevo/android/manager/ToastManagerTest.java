/*
 * Checks that ToastManager shows its text centered in the toast_text view of a custom layout, with
 * a short duration for toast and a long one for showToastLong with a string resource.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the latest toast, asserts it is centered, and returns the text of its toast_text view.
     */
    private String shownText() {
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void showsTheTextInTheCustomLayout() {
        ToastManager.toast(context, "hello");
        assertEquals("hello", shownText());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // The resource id is resolved to its string, which the toast then shows.
        ToastManager.showToastLong(context, R.string.app_name);
        assertEquals(context.getString(R.string.app_name), shownText());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
