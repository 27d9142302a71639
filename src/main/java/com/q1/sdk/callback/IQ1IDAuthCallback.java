/*
 * Receives the outcome of identity verification; success carries the account type.
 */
package com.q1.sdk.callback;

public interface IQ1IDAuthCallback {
    void onAuthFail();
    void onAuthSuccess(int type);
}
