/*
 * Login result callback: either an error code with a message, or the user info.
 */
package com.q1.sdk.callback;

public interface IQ1SdkLoginCallback {
    void onError(int code, String message);

    void onLogin(Q1UserInfo userInfo);
}
