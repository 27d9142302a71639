/*
 * Runs response handling as TaskExecutor tasks. runAction shows the loading page, and parseAsync
 * reads the result code from a response and routes it to an ApiListener as success or a resolved
 * error message.
 */
package com.q1.sdk.internal.response;

import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.task.DefaultHandler;
import com.q1.sdk.internal.task.TaskExecutor;
import com.q1.sdk.ui.PageNavigator;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 解析结果
 */
final class CallbackHelper {


    private static ResultCodeResolver resolver = ResultCodeResolver.getInstance();


     static TaskExecutor<Void> runAction(final DefaultHandler handler) {
        return TaskExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                PageNavigator.showLoading(handler);
                return null;
            }
        }, TaskExecutor.executor);
    }

    /**
     * 解析结果并回调给界面
     */
     static TaskExecutor<Void> parseAsync(final JSONObject json, final int command, final ApiListener listener, final DefaultHandler handler) {
        // handler is dereferenced while submitting, so it must not be null. A null listener means
        // the code is logged and nothing else happens.
        return TaskExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final int code = JsonFields.getCode(json);

                Logger.logInfo("InnerCallbackParser code:" + code);

                if (listener != null) {
                    // Only code 1 counts as success. A missing code reads as -9, which maps to a
                    // common error message. An unknown command makes getMessageId throw from
                    // inside this task.
                    if (resolver.isSuccess(code))
                        listener.onSuccess(json);
                    else
                        listener.onError(code, resolver.getMessageId(command, code));
                }
                return null;
            }
        }, TaskExecutor.executor, handler.getExecutor());

    }

}
