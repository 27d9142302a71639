/*
 * Shows a URL in a web view placed in the main dialog layout's container, with no title. The close
 * button and the web page's own close both pop the stack; the page's own close does so only while
 * this page is still on top. Because display rebuilds the views, each attach creates a new web
 * view and loads the URL again.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.q1.sdk.internal.ResourceUtil;

class WebPage extends DialogPage {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    /**
     * Replaced on each attach; the previous one goes away with the old dialog.
     */
    private PageWebView webView;

    WebPage(String url) {
        this.url = url;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_dialog_main");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        FrameLayout container = (FrameLayout) findView(contentView, "q1dialog_container");
        webView = new PageWebView(contentView.getContext());
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);

        findView(contentView, "q1_web_view_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.closePage();
            }
        });
    }

    @Override
    public int getTitleId() {
        // 0 means no title, so DialogPage leaves the title text unchanged.
        return 0;
    }

    /**
     * The web view's close comes from the JavaScript thread, so the page is closed on the main
     * thread, and only while it is still the page shown.
     */
    private class PageWebView extends DefaultWebView {
        PageWebView(Context context) {
            super(context);
        }

        @Override
        void doClose() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An identity check, so a close that arrives after the player has moved on
                    // pops nothing.
                    if (PageNavigator.currentPage() == WebPage.this) {
                        PageNavigator.closePage();
                    }
                }
            });
        }
    }
}
