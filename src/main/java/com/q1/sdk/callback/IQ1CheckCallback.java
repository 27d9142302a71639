/*
 * Result callback with no payload on success and a text message on error.
 */
package com.q1.sdk.callback;

public interface IQ1CheckCallback {
    void onSuccess();

    void onError(String error);

}
