package com.q1.sdk.ui;

import android.content.Context;

import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.ResourceUtil;

class MainDialog extends BaseDialog {

    public DialogPage page;

    public MainDialog(Context context) {
        super(context, ResourceUtil.getStyle("Q1MainDialog"));
    }

    public void showPage(DialogPage newPage) {
        if (page != null) {
            getWindow().getDecorView().getRootView().removeOnAttachStateChangeListener(page);
        }
        page = newPage;
        setContentView(newPage.getLayoutId());

        // The page is added as an attach-state listener on the window's root view, so it is told
        // when the dialog window attaches and detaches; the page it replaces is removed first.
        getWindow().getDecorView().getRootView().addOnAttachStateChangeListener(newPage);
    }

    @Override
    public void onBackPressed() {
        Logger.logInfoWithTag(MainDialog.class.getSimpleName(), "onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.logInfoWithTag(MainDialog.class.getSimpleName(), "onDetach");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfoWithTag(MainDialog.class.getSimpleName(), "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logInfoWithTag(MainDialog.class.getSimpleName(), "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
