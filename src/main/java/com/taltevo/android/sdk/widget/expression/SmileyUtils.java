package com.taltevo.android.sdk.widget.expression;

import android.graphics.Rect;
import android.view.View;

public class SmileyUtils {

    /** Soft keyboards are taller than this (dp); smaller gaps are system bars. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * True when the window's visible frame ends well above the bottom of the root view, i.e. the
     * soft keyboard covers the rest.
     */
    public static boolean isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > KEYBOARD_MIN_HEIGHT_DP * rootView.getResources().getDisplayMetrics().density;
    }
}
