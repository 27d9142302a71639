/*
 * Hosts a RechargeFragment over the activity's content and turns payment outcomes into a
 * CallbackHolder result, then closes every page. Outcomes arrive three ways: RechargeCallback
 * calls from the JS bridge's close, onActivityResult from a launched screen, and the back key.
 * RechargeWebHelper keeps the static pieces: the intent builder stores the pay type in the static
 * payType field and passes only the pay URL as an extra, and the WebView helpers add the bridge,
 * build an injected script and load URLs with a Referer header.
 */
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

import com.q1.sdk.callback.Q1CallBackCode;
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
 * CallbackHolder as Q1_PAY_SUCCESS on success or Q1_PAY_CANCEL otherwise, with a string resource id.
 */
public class Q1RechargeView extends Activity implements RechargeCallback {
    private static final String TAG = "Q1RechargeView";

    /**
     * Static and shared, written by savePayType, so each new recharge replaces the value from the
     * last one.
     */
    public static int payType;

    /**
     * Only payType and payUrl are used; the other order fields are accepted but not stored in the
     * intent.
     */
    public static Intent newIntent(int payType, int serverId, String productId, int amount, String extra, String callbackUrl, String sign, String payUrl) {
        // Uses the SDK's current activity as the context for the intent.
        Intent intent = new Intent(Q1SdkManager.getInstance().getActivity(), Q1RechargeView.class);
        String value = RechargeWebHelper.savePayType(payType, productId, amount, serverId, extra, callbackUrl, sign, payUrl);
        intent.putExtra(RechargeWebHelper.EXTRA_PAY_URL, value);
        return intent;
    }

    @Override
    public void onRechargeResult(int code, int msg) {
        // msg is a string resource id, turned into text in finishWithResult.
        finishWithResult(code, msg);
    }

    @Override
    public void onRechargeDismiss(boolean immediately) {
        dismiss(immediately);
    }

    public void finishWithResult(int code, int msg) {
        CallbackHolder.getInstance().onResult(code, this.getString(msg));
        // The outcome itself goes only to CallbackHolder.
        this.setResult(RESULT_OK);
    }

    public void dismiss(boolean immediately) {
        // Closes all pages through PageNavigator before finishing this activity; the immediately
        // flag is not used here.
        PageNavigator.closeAll();
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request code 123252 is reported as success whatever resultCode and data hold, and the
        // method returns before the data check.
        if (requestCode == 123252) {
            finishWithResult(Q1CallBackCode.Q1_PAY_SUCCESS, ResourceUtil.getString("Q1_Pay_Success"));
            onRechargeDismiss(true);
            return;
        }
        // With no result data, nothing is reported and the activity stays open.
        if (data == null) {
            Logger.logInfo("Tobin data == null");
            return;
        }

        // Starts as cancel. Example: "Success" gives success, while "FAIL" keeps the cancel code
        // but uses the fail message.
        int code = Q1CallBackCode.Q1_PAY_CANCEL;
        int msg = android.R.string.cancel;
        Logger.logInfo("Tobin requestCode:" + requestCode + " /resultCode:" + resultCode);

        // An intent without extras gives null, which stays cancel.
        String result = data.getStringExtra("pay_result");
        Logger.logInfo("pay_result: " + result);
        if ("success".equalsIgnoreCase(result)) {
            code = Q1CallBackCode.Q1_PAY_SUCCESS;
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

        // The fragment receives all the intent extras, including the pay URL under EXTRA_PAY_URL.
        Fragment fragment = RechargeFragment.create(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getTag()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports cancel and closes. Every key returns false, and super.onKeyDown is not
        // called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(Q1CallBackCode.Q1_PAY_CANCEL, android.R.string.cancel);
            dismiss(true);
        }
        return false;
    }

    static class RechargeWebHelper {
        /**
         * The extra key is the tag plus ".puf", "Q1RechargeView.puf".
         */
        static final String EXTRA_PAY_URL = TAG + ".puf";

        @SuppressLint("DefaultLocale")
        private static String savePayType(int payType, String productId, int amount, int serverId, String extra, String callbackUrl, String sign, String payUrl) {
            // Stored in a static field, so a later recharge overwrites the pay type of an earlier
            // one.
            Q1RechargeView.payType = payType;
            // Returns the pay URL unchanged, and newIntent puts it in the intent as the only
            // extra.
            return payUrl;
        }

        @SuppressLint("SetJavaScriptEnabled")
        static void setupJsBridge(WebView webView, final RechargeCallback callback) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            try {
                // getDeclaredMethod looks only at the WebView's runtime class, not its
                // superclasses; a NoSuchMethodException is printed and the bridge is then not
                // added.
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
                            if (callback != null) {
                                // A close from the page reports cancel and then asks for a dismiss
                                // that is not immediate.
                                callback.onRechargeResult(Q1CallBackCode.Q1_PAY_CANCEL, android.R.string.cancel);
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
            // Builds a javascript: URL that declares page globals, each value pasted between
            // single quotes as is.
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
            // Carries the current page as the Referer header for the next load.
            headers.put("Referer", referer);
            Logger.logInfoWithTag("Tobin", "Referer: " + headers.toString());
            return headers;
        }

        static void loadUrlWithReferer(WebView webView, String url) {
            // Uses the WebView's current URL as the referer, or an empty string when nothing has
            // loaded yet.
            String referer = webView.getUrl() == null ? "" : webView.getUrl();
            webView.loadUrl(url, buildRefererHeaders(referer));
        }
    }
}
