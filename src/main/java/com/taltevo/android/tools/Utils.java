package com.taltevo.android.tools;

import android.database.Cursor;

import com.taltevo.android.developer.ELog;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /** Progress dialog types, see {@link #getProgressDialogMsg(int)}. */
    public static final int PROGRESS_TYPE_WAITING = 7;

    public static boolean isNullString(String str) {
        return str == null || str.length() == 0;
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static String getProgressDialogMsg(int type) {
        if (type == PROGRESS_TYPE_WAITING) {
            return "请稍候...";
        }
        return "加载中...";
    }

    /** Logs the screen that called it (the caller's class), for usage analysis in debug logs. */
    public static void doAnalysis() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) {
            ELog.d(TAG, "doAnalysis: " + stack[3].getClassName());
        }
    }
}
