package com.q1.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.CallbackHolder;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Activity that hosts the recharge page in a RechargeFragment and reports the outcome to
 * CallbackHolder as code 3 on success or 4 otherwise, with a string resource id.
 */
public class Q1RechargeView extends Activity implements RechargeCallback {
    private static final String TAG;

    static {
        TAG = "Q1RechargeView";
    }

    public static int channel;

    /**
     * Only channel and payUrl are used; the other order fields are accepted but not stored in the
     * intent.
     */
    public static Intent newIntent(int channel, int payType, String cpOrderId, int productId, String productName, String notifyUrl, String ext, String payUrl) {
        Intent intent = new Intent(Q1SdkManager.getInstance().getActivity(), Q1RechargeView.class);
        String value = RechargeWebHelper.saveChannel(channel, cpOrderId, productId, payType, productName, notifyUrl, ext, payUrl);
        intent.putExtra(RechargeWebHelper.pufTag, value);
        return intent;
    }

    @Override
    public void onRechargeResult(int code, int msg) {
        finishWithResult(code, msg);
    }

    @Override
    public void onRechargeDismiss(boolean immediately) {
        dismiss(immediately);
    }

    public void finishWithResult(int code, int msg) {
        CallbackHolder.getInstance().onResult(code, this.getString(msg));
        // -1 is Activity.RESULT_OK; the outcome itself goes only to CallbackHolder.
        this.setResult(-1);
    }

    public void dismiss(boolean immediately) {
        PageNavigator.closeAll();
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // This request code is always reported as success, whatever the resultCode or data.
        if (requestCode == 123252) {
            finishWithResult(3, ResourceUtil.getString("Q1_Pay_Success"));
            onRechargeDismiss(true);
            return;
        }
        if (data == null) {
            Logger.logInfo("Tobin data == null");
            return;
        }

        // Defaults to cancel; "success" turns it into success, "fail" changes only the message,
        // and any other value stays cancel.
        int code = 4;
        int msg = android.R.string.cancel;
        Logger.logInfo("Tobin requestCode:" + requestCode + " /resultCode:" + resultCode);

        // An intent without extras gives null, which stays cancel.
        String str = data.getStringExtra("pay_result");
        String result = str;
        Logger.logInfo("pay_result: " + result);
        if ("success".equalsIgnoreCase(result)) {
            code = 3;
            msg = ResourceUtil.getString("Q1_Pay_Success");
        } else if ("fail".equalsIgnoreCase(result)) {
            msg = ResourceUtil.getString("Q1_Pay_Fail");
        }

        finishWithResult(code, msg);
        dismiss(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = RechargeFragment.create(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getTag()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports cancel and closes everything; returning false still lets the
            // system see the key.
            finishWithResult(4, android.R.string.cancel);
            dismiss(true);
        }
        return false;
    }

    static class RechargeWebHelper {
        static final String pufTag = TAG + ".puf";

        @SuppressLint("DefaultLocale")
        private static String saveChannel(int channel, String cpOrderId, int productId, int payType, String productName, String notifyUrl, String ext, String payUrl) {
            // Stored in a static field, so a later recharge overwrites the channel of an earlier
            // one.
            Q1RechargeView.channel = channel;
            return payUrl;
        }

        @SuppressLint("SetJavaScriptEnabled")
        static void setupJsBridge(WebView webView, final RechargeCallback callback) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            try {
                // getDeclaredMethod looks only at the runtime class itself, so on a WebView
                // subclass that does not redeclare addJavascriptInterface it throws
                // NoSuchMethodException and no bridge is added.
                Method method = webView.getClass().getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
                if (method != null) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    method.invoke(webView, new JsBridge() {
                        @Override
                        @JavascriptInterface
                        public void close() {
                            Logger.logInfo("Q1RechargeView close!--------");
                            // With a null callback, close() from the page does nothing.
                            if (callback != null) {
                                callback.onRechargeResult(4, android.R.string.cancel);
                                callback.onRechargeDismiss(false);
                            }
                        }
                    }, "android");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        static String buildInjectScript() {
            // The values are placed inside single-quoted JavaScript literals without escaping, so
            // a quote inside any value ends the literal.
            return "javascript:var uuid=('" + SdkUtils.getDeviceDetails() + "');"
                    + "var appid=('" + AppInfo.getAppId() + "');"
                    + "var cpsuserid=('" + AppInfo.getCpsUserId() + "');"
                    + "var puid=('" + AppInfo.getPuid() + "');"
                    + "var pid=('" + AppInfo.getPid() + "');"
                    + "var radid=('" + AppInfo.getRadid() + "');"
                    + "var rsid=('" + AppInfo.getRsid() + "');"
                    + "var phonenum='" + SdkUtils.getPhoneNumber() + "'";
        }

        static HashMap<String, String> buildRefererHeaders(String referer) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", referer);
            Logger.logInfoWithTag("Tobin", "Referer: " + headers.toString());
            return headers;
        }

        static void loadUrlWithReferer(WebView webView, String url) {
            // A WebView with no page loaded yet sends an empty Referer.
            String referer = webView.getUrl() == null ? "" : webView.getUrl();
            webView.loadUrl(url, buildRefererHeaders(referer));
        }
    }
}
