package com.taltevo.android.volley.vendor.thread;

import android.os.AsyncTask;

public class ThreadUtil {

    /** Runs the task on the shared pool, so several tasks may run at once. */
    public static void executeAsyncTask(WeakAsyncTask<?, ?, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
