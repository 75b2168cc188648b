/*
 * Installs itself as the process-wide default uncaught exception handler, writes a report file for
 * each uncaught exception and then passes the exception to the handler it replaced. init must run
 * first. It stores the application context that the crash folder is looked up with, and it
 * installs the handler only when it is not already the default, keeping the previous handler. Each
 * report holds the app version, the device, the thread name and the stack trace.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.os.Build;

import com.taltevo.android.manager.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes a report of each uncaught exception under the crash folder, then hands the exception
 * on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveReport(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveReport(Thread thread, Throwable ex) {
        File dir = FileManager.getDir(mContext, FileManager.PATH_CRASH_FILE);
        dir.mkdirs();
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            writer.println("version: " + StaticUtils.getVersionName() + " (" + StaticUtils.getVersionCode() + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
