/*
 * Shows the amount to pay and two payment buttons, and turns a button press into a server pay
 * request followed by a recharge screen. Each button calls AccountApi.requestPay with its own type
 * number, 1 for weixinButton and 2 for alipayButton, plus the order data stored by the
 * constructor, with the int ids and the amount converted to strings. On success, the response's
 * url goes with the same data into Q1RechargeView.newIntent, that intent is started from the SDK
 * activity, and onDismiss then closes this dialog. On error the code and message id are only
 * logged.
 */
package com.q1.sdk.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.ApiListener;

import java.util.List;

import org.json.JSONObject;

class PayCenterPage extends DialogPage {
    private AccountStore accountStore;
    private boolean cancelable;
    private int appId;
    private int serverId;
    private int roleId;
    private String productId;
    private int amount;
    private String extraInfo;
    private String callbackUrl;
    private String sign;

    ImageView weixinButton;
    ImageView alipayButton;

    TextView moneyText;

    PayCenterPage(int appId, boolean cancelable, int serverId, int roleId, String productId, int amount,
                  String extraInfo, String callbackUrl, String sign) {
        this.cancelable = cancelable;
        this.appId = appId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.productId = productId;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.callbackUrl = callbackUrl;
        this.sign = sign;
    }

    /**
     * Asks the package manager whether any activity matches the explicit component named here; a
     * non-empty result is taken to mean that package is installed.
     */
    public static boolean isAlipayInstalled() {
        PackageManager pm = Q1SdkManager.getInstance().getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin"));
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return activities.size() > 0;
    }

    /**
     * Same test as isAlipayInstalled, but on a launcher-style intent for another component; the
     * number of matches is also logged.
     */
    private static boolean isWeChatInstalled() {
        PackageManager pm = Q1SdkManager.getInstance().getContext().getPackageManager();
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        Logger.logInfo("packageInstalled ResolveInfo size: " + activities.size());
        return activities.size() > 0;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_pay_center");
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        accountStore = AccountStore.getInstance();

        weixinButton = (ImageView) findView(view, "q1_iv_weixin");
        alipayButton = (ImageView) findView(view, "q1_iv_alipay");

        moneyText = (TextView) findView(view, "q1_pay_money");
        // The amount is shown as an integer after a currency sign and a space, so amount 30 gives
        // "¥ 30"; it is not scaled.
        moneyText.setText("\u00a5 " + amount);

        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this button checks for an installed app first; when the query finds
                // nothing, a long toast is shown and no pay request is sent.
                if (!isWeChatInstalled()) {
                    Toast.makeText(Q1SdkManager.getInstance().getActivity(), "未检测到微信，请安装登录最新版本的微信！",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                AccountApi.requestPay(1, "" + serverId, "" + roleId, productId, "" + amount, extraInfo, callbackUrl, sign,
                        new ApiListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                // A missing url field yields an empty string, which is still
                                // passed on to the recharge intent.
                                String url = json.optString("url", "");

                                Log.e("PayCenter", "url: " + url);
                                Intent rechargeIntent = Q1RechargeView.newIntent(1, serverId, productId, amount, extraInfo,
                                        callbackUrl, sign, url);
                                // The recharge screen is started with request code 1 on the SDK's
                                // current activity, so its result is delivered to that activity
                                // rather than to this page.
                                Q1SdkManager.getInstance().getActivity().startActivityForResult(rechargeIntent, 1);
                                Log.e("PayCenter", "onResponse: " + json.toString());
                                // The dismiss comes after the recharge screen is launched and
                                // closes the pay dialog behind it.
                                onDismiss();
                            }

                            @Override
                            public void onError(int code, int messageId) {
                                Log.e("PayCenter", " code: " + code + " //msgId:" + messageId);
                            }
                        }, getHost());
            }

        });

        alipayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flow as the other button, but with type 2 in both the request and the
                // recharge intent.
                AccountApi.requestPay(2, "" + serverId, "" + roleId, productId, "" + amount, extraInfo, callbackUrl, sign,
                        new ApiListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                String url = json.optString("url", "");
                                Log.e("PayCenter", "url: " + url);
                                Intent rechargeIntent = Q1RechargeView.newIntent(2, serverId, productId, amount, extraInfo,
                                        callbackUrl, sign, url);
                                Q1SdkManager.getInstance().getActivity().startActivityForResult(rechargeIntent, 1);
                                Log.e("PayCenter", "onResponse: " + json.toString());
                                onDismiss();
                            }

                            @Override
                            public void onError(int code, int messageId) {
                                Log.e("PayCenter", " code: " + code + " //msgId:" + messageId);
                            }
                        }, getHost());
            }

        });
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_title_pay_center");
    }

    /**
     * Whether the dialog can be cancelled is set by the caller through the constructor flag.
     */
    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public boolean isBackButtonVisible() {
        return false;
    }

    /**
     * Besides the base behaviour, this dismisses the whole dialog, so a successful pay request
     * closes the pay center.
     */
    @Override
    protected void onDismiss() {
        super.onDismiss();
        dismissDialog();
    }

}
