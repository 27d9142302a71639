package com.q1.sdk.internal;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1CallBackCode;

/**
 * The login and pay callbacks of the calls in progress.
 */
public class CallbackHolder {
    /**
     * One shared holder: each set replaces the callback before it, so only the latest call's
     * callback hears a result.
     */
    private static final CallbackHolder instance = new CallbackHolder();

    private IQ1SdkLoginCallback loginCallback;
    private IQ1SdkPayCallback payCallback;

    public static CallbackHolder getInstance() {
        return instance;
    }

    public IQ1SdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(IQ1SdkLoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setPayCallback(IQ1SdkPayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * The recharge screen's outcome: Q1_PAY_SUCCESS reaches onResponse as Q1_OK, any other code
     * reaches onErrorResponse as it is.
     */
    public void onResult(int code, String message) {
        // With no pay callback the outcome is dropped.
        if (payCallback == null) {
            return;
        }
        if (code == Q1CallBackCode.Q1_PAY_SUCCESS) {
            payCallback.onResponse(Q1CallBackCode.Q1_OK, message);
        } else {
            payCallback.onErrorResponse(code, message);
        }
    }

    /**
     * A result that arrives after this goes nowhere.
     */
    public void clear() {
        loginCallback = null;
        payCallback = null;
    }
}
