/*
 * A WebView base that enables JavaScript, adds to the user agent, turns off password saving, and
 * exposes a JsBridge named "android" whose close() ends in the subclass's doClose(). Links with
 * http or https schemes load in this view. Other schemes are sent to an Activity through an
 * ACTION_VIEW intent, and only when some app can handle them. All of this setup runs from the
 * constructor.
 */
package com.q1.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.internal.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class DefaultWebView extends WebView {
    protected Context context;
    /**
     * Static, so the reflected method is looked up once and shared by all instances.
     */
    static Method addJsInterfaceMethod;

    DefaultWebView(Context context) {
        super(context);
        this.context = context;
        // Runs inside the constructor, before subclass field initializers; doClose is only reached
        // later, from page script.
        initWebView(context);
    }

    private WebChromeClient createChromeClient() {
        return new ChromeClient();
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (isHttpUrl(url)) {
                    webView.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                    // activity.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // If no app resolves the intent, the link is dropped; true is returned either
                    // way, so the WebView never loads a non-http URL itself.
                    if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }
                return true;
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        // append ua
        SdkUtils.appendUserAgent(this);

        // web设置
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSavePassword(false);
        setWebViewClient(createWebViewClient());
        setWebChromeClient(createChromeClient());
        // Removes any interface registered under this name before the bridge is added.
        removeJavascriptInterface("searchBoxJavaBridge_");
        addJsInterface(new JsBridge() {
            @Override
            @JavascriptInterface
            public void close() {
                // JsBridge's own close runs first, then the subclass's doClose.
                super.close();
                DefaultWebView.this.doClose();
            }
        }, "android");
    }

    private void addJsInterface(Object obj, String name) {
        try {
            loadAddJsInterfaceMethod();
            // If the reflective call fails for any of the caught reasons, the stack trace is
            // printed and no bridge is added, so page calls to close have no effect.
            addJsInterfaceMethod.invoke(this, obj, name);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * http或https开头的url（可在浏览器中打开的ＵＲＬ）
     */
    private boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();
        // The comparison ignores case, so "HTTPS" also counts as a browser URL.
        return "http".compareToIgnoreCase(scheme) == 0 || "https".compareToIgnoreCase(scheme) == 0;
    }

    private void loadAddJsInterfaceMethod() throws NoSuchMethodException {
        if (addJsInterfaceMethod == null) {
            addJsInterfaceMethod = WebView.class.getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
        }
    }

    abstract void doClose();
}
