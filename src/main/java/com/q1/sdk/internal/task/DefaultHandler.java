package com.q1.sdk.internal.task;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.ui.PageNavigator;

import java.util.concurrent.Executor;

/**
 * Where the answers of a request are delivered (the main thread) and, for a request made from a
 * page, the dialog that shows that page.
 */
public class DefaultHandler {
    /**
     * One handler on the main looper, shared by every instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // post always queues the task, so it runs later even when called on the main thread.
            mainHandler.post(command);
        }
    };

    private final Dialog dialog;

    public DefaultHandler() {
        this(null);
    }

    /**
     * A null dialog marks a request made outside a page: no loading view is hidden, and close does
     * nothing.
     */
    public DefaultHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    public Executor getExecutor() {
        return mainExecutor;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Closes the pages of the dialog this handler belongs to; a handler without a dialog has none.
     */
    public void close() {
        if (dialog != null) {
            PageNavigator.closeAll();
        }
    }
}
