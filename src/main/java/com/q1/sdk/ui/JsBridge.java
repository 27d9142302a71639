package com.q1.sdk.ui;

import android.webkit.JavascriptInterface;

import com.q1.sdk.internal.Logger;

/**
 * The object a web page reaches as "android".
 */
class JsBridge {

    /**
     * Reachable from page script only because of the annotation; it just logs.
     */
    @JavascriptInterface
    public void close() {
        Logger.logInfo("JsBridge close");
    }
}
