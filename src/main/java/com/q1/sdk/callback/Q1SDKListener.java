/*
 * Base class for global SDK notifications. Each method only logs, so subclasses override just the
 * events they need; AccountVerifier calls the two auth methods after identity checks.
 */
package com.q1.sdk.callback;

import com.q1.sdk.internal.Logger;

public abstract class Q1SDKListener {

    public void sdkChange(int state) {
        Logger.logInfoWithTag("Q1SDKListener", "Q1SDKListener sdkChange");
    }

    public void onAuthSuccess(int type) {
        Logger.logInfoWithTag("Q1SDKListener", "Q1SDKListener onAuthSuccess");
    }

    public void onAuthFail() {
        Logger.logInfoWithTag("Q1SDKListener", "Q1SDKListener onAuthFail");
    }
}
