package com.q1.sdk.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The SDK's dialog window: it stays open on an outside touch.
 */
class BaseDialog extends Dialog {

    BaseDialog(Context context, int theme) {
        super(context, theme);
        // An outside touch never closes this dialog, even a cancelable one.
        setCanceledOnTouchOutside(false);
    }
}
