/*
 * A single shared instance becomes the default uncaught-exception handler when init is called. It
 * keeps the handler that was installed before, and repeat calls leave that saved handler
 * unchanged.
 */
package com.solberen.android;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Skipped when this object is already installed, so previous never points back here and a
        // crash is not passed to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        Log.i(TAG, "installed for " + context.getPackageName());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // With no earlier handler, logging is all that happens.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
