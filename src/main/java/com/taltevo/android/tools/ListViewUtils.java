package com.taltevo.android.tools;

import android.widget.ListView;

public class ListViewUtils {

    /** Rows scrolled smoothly at most; from further down the list first jumps this close. */
    private static final int SMOOTH_SCROLL_ROWS = 10;

    public static void smoothScrollListViewToTop(ListView listView) {
        if (listView.getFirstVisiblePosition() > SMOOTH_SCROLL_ROWS) {
            listView.setSelection(SMOOTH_SCROLL_ROWS);
        }
        listView.smoothScrollToPosition(0);
    }
}
