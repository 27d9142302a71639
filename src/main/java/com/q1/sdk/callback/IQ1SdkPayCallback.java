/*
 * Payment result callback with separate error and normal paths, each carrying a code and a
 * message.
 */
package com.q1.sdk.callback;

public interface IQ1SdkPayCallback {
    void onErrorResponse(int code, String message);

    void onResponse(int code, String message);
}
