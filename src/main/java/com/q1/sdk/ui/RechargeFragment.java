/*
 * Loads the pay URL from the fragment's arguments into a web view and reports back to the host
 * activity, which must implement RechargeCallback. HTTP and HTTPS links stay in the web view and
 * go through the helper that adds a referer. Any other scheme is handed to the system as a view
 * intent. After each page finishes loading, a script built by the helper is run in it, and the
 * helper's bridge links the page to the callback.
 */
package com.q1.sdk.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.callback.Q1CallBackCode;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.ResourceUtil;

/**
 * Shows the order's pay page. Links the web view cannot open (a pay app's scheme) start that app
 * with request code 123252; the page's "android.close()" and the close button cancel.
 */
public class RechargeFragment extends Fragment {

    /**
     * The arguments must hold the pay URL under EXTRA_PAY_URL, which onCreateView reads.
     */
    static Fragment create(Bundle extras) {
        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout("q1_activity_recharge_view_sys"), container, false);
        // This cast throws if the host activity does not implement RechargeCallback.
        final RechargeCallback callback = (RechargeCallback) getActivity();
        WebView webView = (WebView) view.findViewById(ResourceUtil.getId("webView1"));
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Q1RechargeView.RechargeWebHelper.loadUrlWithReferer(webView, url);
                } else {
                    try {
                        // Started from the activity, so the result comes back to the activity's
                        // onActivityResult, not to this fragment's.
                        getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 123252);
                    } catch (ActivityNotFoundException e) {
                        Logger.logInfo("no app for " + url);
                    }
                }
                // True in both branches, so the web view never loads a URL by itself; every
                // http(s) load goes through loadUrlWithReferer.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Runs after each load finishes, so every new page gets the script again.
                webView.loadUrl(Q1RechargeView.RechargeWebHelper.buildInjectScript());
            }
        });
        Q1RechargeView.RechargeWebHelper.setupJsBridge(webView, callback);
        view.findViewById(ResourceUtil.getId("q1_web_view_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel result is reported before the dismiss, with the platform's cancel
                // string id as its message.
                callback.onRechargeResult(Q1CallBackCode.Q1_PAY_CANCEL, android.R.string.cancel);
                callback.onRechargeDismiss(false);
            }
        });
        Q1RechargeView.RechargeWebHelper.loadUrlWithReferer(webView, getArguments().getString(Q1RechargeView.RechargeWebHelper.EXTRA_PAY_URL));
        return view;
    }
}
