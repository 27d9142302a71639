package com.q1.sdk.ui;

import android.webkit.WebChromeClient;

/**
 * The SDK web views' chrome client.
 */
class ChromeClient extends WebChromeClient {
}
