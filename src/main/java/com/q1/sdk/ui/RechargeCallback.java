package com.q1.sdk.ui;

/**
 * What the recharge page reports to the activity that hosts it.
 */
interface RechargeCallback {
    /**
     * msg is a string resource id, such as android.R.string.cancel on close.
     */
    void onRechargeResult(int code, int msg);

    void onRechargeDismiss(boolean immediately);
}
