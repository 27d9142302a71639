package com.q1.sdk.internal.task;

import com.q1.sdk.internal.LoginCallbackImpl;
import com.q1.sdk.internal.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * One task run on an executor. Also holds the worker pool and the login answer handler that the
 * SDK registers at init.
 */
public class TaskExecutor<T> {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    private static LoginCallbackImpl loginCallback;

    private final FutureTask<T> task;

    private TaskExecutor(Callable<T> callable) {
        // done() runs once the task ends by success, failure or cancel. Calling get() here turns
        // the thrown exception into a log line, so a failed task that nobody waits on still shows
        // up.
        task = new FutureTask<T>(callable) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception e) {
                    Logger.logError("task failed: " + e);
                }
            }
        };
    }

    /**
     * Waits until the task has run.
     */
    public T get() throws Exception {
        return task.get();
    }

    /**
     * Stored in a static field: getLoginCallback returns null until init has run.
     */
    public static void init(LoginCallbackImpl callback) {
        loginCallback = callback;
    }

    public static LoginCallbackImpl getLoginCallback() {
        return loginCallback;
    }

    public static <T> TaskExecutor<T> submit(Callable<T> callable, Executor executor) {
        TaskExecutor<T> task = new TaskExecutor<T>(callable);
        executor.execute(task.task);
        return task;
    }

    /**
     * Leaves the caller's thread through executor, then runs callable on callbackExecutor.
     */
    public static <T> TaskExecutor<T> submit(Callable<T> callable, Executor executor, final Executor callbackExecutor) {
        final TaskExecutor<T> task = new TaskExecutor<T>(callable);
        // The hop means callbackExecutor.execute is called from executor's thread, not from the
        // caller's.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbackExecutor.execute(task.task);
            }
        });
        return task;
    }
}
