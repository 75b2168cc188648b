/*
 * Runs background tasks on at most two threads in practice, because the queue is unbounded and
 * extra tasks wait in it; idle threads, core ones included, end after 30 seconds.
 */
package com.taltevo.android.core.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared pool for background work.
 */
public class ThreadPool extends ThreadPoolExecutor {

    public ThreadPool() {
        super(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
