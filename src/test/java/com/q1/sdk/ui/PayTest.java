/*
 * Covers the payment flow. Each Q1PlatformSDK.pay overload, otherLoginPay, and Unity's U3dUniPay
 * opens a pay dialog showing the amount. Clicking a payment button sends MOrderAdd to the
 * PlatformServer, hides the dialog and asks the host to start Q1RechargeView for a result, which
 * loads the order page in a WebView. Tests build that activity from the recorded intent and feed
 * it activity results, the back key or the JavaScript bridge's close. They then check which
 * IQ1SdkPayCallback method fired and with which code and message.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.SdkTestSupport;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.solberen.android.BenjieUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {
    /**
     * JUnit creates a new test instance per test, so each test starts with ok and error null. Each
     * field stays null until its own callback fires.
     */
    private final PayResult result = new PayResult();

    static class PayResult implements IQ1SdkPayCallback {
        /**
         * ok holds the onResponse code and error the onErrorResponse code. msg holds the message
         * from whichever of the two fired last.
         */
        Integer ok, error;
        String msg;

        @Override
        public void onErrorResponse(int code, String message) {
            error = code;
            msg = message;
        }

        @Override
        public void onResponse(int code, String message) {
            ok = code;
            msg = message;
        }
    }

    private int res(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, and only while it is showing. Once a payment button
        // hides it, this returns null.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(res(name, "id"));
    }

    private String money() {
        // Also serves as the wait for the pay page to appear.
        await(() -> view("q1_pay_money") != null);
        return ((TextView) view("q1_pay_money")).getText().toString();
    }

    private Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.requests("MOrderAdd");
        // Parameters of the most recent MOrderAdd request. With none recorded, get(-1) throws.
        return orders.get(orders.size() - 1);
    }

    /** Clicks the pay page's button and builds the recharge screen that host was asked to start. */
    private Q1RechargeView recharge(Activity host, String button) {
        money();
        view(button).performClick();
        // Robolectric records start requests instead of launching activities. getNext consumes the
        // request, and the pay dialog must already be hidden.
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return Robolectric.buildActivity(Q1RechargeView.class, intent).setup().get();
    }

    /**
     * Tests pass "success", "fail" and other values under pay_result.
     */
    private static Intent payResult(String value) {
        return new Intent().putExtra("pay_result", value);
    }

    private void assertResult(Integer ok, Integer error, String msg) {
        assertEquals(ok, result.ok);
        assertEquals(error, result.error);
        // A null msg means the platform's android.R.string.cancel text is expected.
        assertEquals(msg == null ? activity.getString(android.R.string.cancel) : activity.getString(res(msg, "string")), result.msg);
    }

    private void installWeChat() {
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for com.tencent.mm so the q1_iv_weixin button finds
        // WeChat. Without it, the click only shows a toast.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
    }

    @Test
    public void managerPayOverloadsOrderByAlipayAndReportSuccess() {
        Q1PlatformSDK.pay(1, 2, "v", 9, "p", "r", "c", "yuan", result);
        // The first call only checks the amount shown. The second call's dialog becomes the latest
        // one, which money and view read.
        assertEquals("\u00a5 9", money());

        Q1PlatformSDK.pay(3, 77, "ORDER-A", 6, "Gem", "gem_6", "ext", result);
        assertEquals("\u00a5 6", money());
        Q1RechargeView recharge = recharge(activity, "q1_iv_alipay");
        Map<String, String> order = lastOrder();
        // Worked mapping for q1_iv_alipay: paytype 2, serverid 3, roleid 77, productid ORDER-A,
        // amount 6. The fifth argument "Gem" lands in extra, "gem_6" in callbackurl and "ext" in
        // ordersign.
        assertEquals("2|3|77|ORDER-A|6|Gem|gem_6|ext", order.get("paytype") + "|" + order.get("serverid") + "|"
                + order.get("roleid") + "|" + order.get("productid") + "|" + order.get("amount") + "|"
                + order.get("extra") + "|" + order.get("callbackurl") + "|" + order.get("ordersign"));

        WebView web = recharge.findViewById(res("webView1", "id"));
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://p-m.4g.playhost.example:800/payment/Pay?order=ORD"));
        // The page is loaded with an empty Referer header, and an "android" JavaScript interface
        // is registered.
        assertEquals("", shadow.getLastAdditionalHttpHeaders().get("Referer"));
        assertNotNull(shadow.getJavascriptInterface("android"));
        // Triggers page-finished by hand, after which the SDK loads a javascript: URL defining
        // uuid and appid.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:var uuid=('"));
        assertTrue(shadow.getLastLoadedUrl().contains("var appid=('10086');"));

        // "success" gives onResponse(1) with Q1_Pay_Success and finishes the activity.
        recharge.onActivityResult(1, Activity.RESULT_OK, payResult("success"));
        assertResult(1, null, "Q1_Pay_Success");
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void startPayOverloadsOrderByWeChatAndReportFailure() {
        installWeChat();
        Q1PlatformSDK.pay(5, "open-1", 18, "vip", "CNY", "30", "csv", result);
        assertEquals("\u00a5 18", money());

        Q1PlatformSDK.pay(5, "open-1", 12, "vip", "CNY", "30", result);
        Q1RechargeView recharge = recharge(activity, "q1_iv_weixin");
        // q1_iv_weixin orders with paytype "1", and the amount comes from the second call (12).
        assertEquals("1", lastOrder().get("paytype"));
        assertEquals("open-1", lastOrder().get("productid"));
        assertEquals("12", lastOrder().get("amount"));

        recharge.onActivityResult(1, Activity.RESULT_OK, payResult("fail"));
        // "fail" gives onErrorResponse(4) with Q1_Pay_Fail.
        assertResult(null, 4, "Q1_Pay_Fail");
    }

    @Test
    public void stringLevelPayCancelsThroughThePageBridge() throws Exception {
        Q1PlatformSDK.pay(5, "open-2", "abc", "vip", "CNY", "30", "csv", result);
        settle();
        // A non-numeric amount string ("abc") opens no dialog, while "12" below is accepted.
        assertNull(ShadowDialog.getLatestDialog());

        Q1PlatformSDK.pay(5, "open-2", "12", "vip", "CNY", "30", "csv", result);
        Q1RechargeView recharge = recharge(activity, "q1_iv_alipay");
        assertEquals("12", lastOrder().get("amount"));
        Object bridge = shadowOf((WebView) recharge.findViewById(res("webView1", "id"))).getJavascriptInterface("android");
        // Calls the bridge's close method by reflection, as page script would. This cancels with
        // error 4 and the cancel text.
        bridge.getClass().getMethod("close").invoke(bridge);
        assertResult(null, 4, null);
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void refusedOrderTakesTheLoadingViewAway() throws Exception {
        // An amount of 0 still sends the order. When the server refuses it, the loading view is
        // cleared, the pay dialog stays showing and no success is reported.
        Q1PlatformSDK.pay(3, 77, "ORDER-0", 0, "Gem", "gem_0", "ext", result);
        assertEquals("\u00a5 0", money());
        view("q1_iv_alipay").performClick();
        await(() -> !server.requests("MOrderAdd").isEmpty() && "ORDER-0".equals(lastOrder().get("productid")));
        settle();
        assertNull(getStatic(PageNavigator.class, "loading"));
        assertTrue(((Dialog) getStatic(PageNavigator.class, "dialog")).isShowing());
        assertNull(result.ok);
    }

    @Test
    public void otherLoginPayCancelsOnTheBackKey() {
        Q1PlatformSDK.otherLoginPay(6, "open-3", 25, "lv", "vip", "ORD-9", result);
        Q1RechargeView recharge = recharge(activity, "q1_iv_alipay");
        // otherLoginPay puts 6 in serverid, open-3 in productid and 25 in amount.
        assertEquals("6|open-3|25", lastOrder().get("serverid") + "|" + lastOrder().get("productid") + "|" + lastOrder().get("amount"));

        // The back key cancels with error 4 and the cancel text, and finishes the activity.
        recharge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(null, 4, null);
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void uniPayFromUnityNotifiesOnlyASuccess() {
        UnityPlayer.messages.clear();
        BenjieUnityPlayerActivity game = Robolectric.buildActivity(BenjieUnityPlayerActivity.class).setup().get();
        Q1PlatformSDK.setDebug(true);

        // From the JSON: serverId 3 gives serverid 3, and price 6.99 is recorded as amount "6".
        // orderItem "gem pack" arrives in extra as "gem+pack", orderNo in callbackurl and
        // orderSign in ordersign.
        game.U3dUniPay("{\"price\":6.99,\"itemName\":\"Gem\",\"orderNo\":\"CP-1\",\"roleId\":\"r1\","
                + "\"serverId\":3,\"orderItem\":\"gem pack\",\"orderSign\":\"sig\"}");
        Q1RechargeView recharge = recharge(game, "q1_iv_alipay");
        Map<String, String> order = lastOrder();
        assertEquals("3|6|gem+pack|CP-1|sig", order.get("serverid") + "|" + order.get("amount") + "|"
                + order.get("extra") + "|" + order.get("callbackurl") + "|" + order.get("ordersign"));

        recharge.onActivityResult(1, Activity.RESULT_OK, payResult("fail"));
        // A "fail" result sends no kThirdPaySuccessNotification; only the later "success" does.
        assertFalse(sentToUnity());
        recharge.onActivityResult(1, Activity.RESULT_OK, payResult("success"));
        assertTrue(sentToUnity());
    }

    private static boolean sentToUnity() {
        // Scans every message, comparing the name at index 1.
        for (String[] message : UnityPlayer.messages) {
            if ("kThirdPaySuccessNotification".equals(message[1])) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rechargeResultRules() {
        Q1PlatformSDK.pay(5, "open-4", 3, "vip", "CNY", "30", result);
        Q1RechargeView recharge = recharge(activity, "q1_iv_alipay");

        // An unknown pay_result value counts as a cancel: error 4 with the cancel text.
        recharge.onActivityResult(1, Activity.RESULT_OK, payResult("other"));
        assertResult(null, 4, null);

        // error is reset so each following case must set it again.
        result.error = null;
        recharge.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertResult(null, 4, null);

        result.error = null;
        // RESULT_CANCELED with null data, on request code 1, triggers no callback.
        recharge.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(result.error);

        // A pay app's link opens that app with request code 123252, whose return counts as success.
        WebView web = recharge.findViewById(res("webView1", "id"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?x=1");
        assertEquals(123252, shadowOf(recharge).getNextStartedActivityForResult().requestCode);
        // Even RESULT_CANCELED with no data reports success for this request code, unlike request
        // code 1 above.
        recharge.onActivityResult(123252, Activity.RESULT_CANCELED, null);
        assertResult(1, null, "Q1_Pay_Success");
    }

    @Test
    public void weChatMissingAndNoInitOrderNothing() throws Exception {
        int orders = server.requests("MOrderAdd").size();
        Q1PlatformSDK.pay(5, "open-5", 3, "vip", "CNY", "30", result);
        money();
        // Without WeChat registered, the click only shows the missing-WeChat toast, and no
        // MOrderAdd request is sent.
        view("q1_iv_weixin").performClick();
        settle();
        assertEquals("未检测到微信，请安装登录最新版本的微信！", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.requests("MOrderAdd").size());

        resetSdk();
        // After resetSdk no init has run. ShadowDialog.reset clears the record of earlier dialogs,
        // so the null check below sees only dialogs opened by these calls, and there must be none.
        ShadowDialog.reset();
        Q1PlatformSDK.pay(5, "open-6", 3, "vip", "CNY", "30", result);
        Q1PlatformSDK.pay(1, 2, "v", 9, "p", "r", "c", "yuan", result);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
