/*
 * Permission result callback that tells a one-time denial apart from an always-denied answer.
 */
package com.q1.sdk.callback;

public interface IQ1PermissionCallback {
    void onGranted();

    void onDenied();

    void onAlwaysDenied();
}
