package com.q1.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1CallBackCode;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.Q1SdkManager;

/**
 * Static entry point for the game. Every method forwards to AppInfo or to the Q1SdkManager
 * singleton and holds no state of its own.
 */
public class Q1PlatformSDK {

    public static String appId() {
        return AppInfo.getAppId();
    }

    public static String appKey() {
        return AppInfo.getAppKey();
    }

    public static void bindPhone(String phone, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkState(phone, cb);
    }

    public static void bindPhoneConfirm(String phone, String code, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkRecord(phone, code, cb);
    }

    public static void checkRegisterCaptcha(String account, String pwd, int mode, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().loginWithCode(account, pwd, mode, cb);
    }

    public static void checkRetrieveAccount(String account, IQ1CheckAccountCallback cb) {
        Q1SdkManager.getInstance().checkAccount(account, cb);
    }

    public static void checkRetrieveCaptcha(String p1, String p2, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkPayment(p1, p2, cb);
    }

    public static void checkUsernameExists(String mode, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().queryAccountInfo(mode, cb);
    }

    public static String[] getAccountInfo() {
        return Q1SdkManager.getInstance().getAccountHistory();
    }

    public static int getIdAuth() {
        return Q1SdkManager.getInstance().getHistoryCount();
    }

    public static int getSDKChange() {
        return Q1SdkManager.getInstance().getSdkCode();
    }

    /** 访客登录 */
    public static void guestLogin(IQ1SdkLoginCallback ok) {
        Q1SdkManager.getInstance().guestLogin(ok);
    }

    public static boolean hasPermission(String p) {
        return Q1SdkManager.getInstance().hasPermission(p);
    }

    public static void idAuth(String name, String idNum, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().queryRecord(name, idNum, cb);
    }

    public static void idAuth(boolean mode) {
        Q1SdkManager.getInstance().onLoginResult(mode);
    }

    public static String imeiMD5() {
        return Q1SdkManager.getInstance().getDeviceHash();
    }

    /**
     * Returns whatever Q1SdkManager.init reports for this activity.
     */
    public static boolean init(Activity activity) {
        return Q1SdkManager.getInstance().init(activity);
    }

    public static boolean isDebug() {
        return Q1SdkManager.getInstance().isLoginPending();
    }

    public static boolean isEmulator() {
        return Q1SdkManager.getInstance().isConfigReady();
    }

    public static boolean isIdAuth() {
        return Q1SdkManager.getInstance().hasHistory();
    }

    public static void levelUp(int level, int vip, String power, int coin, String reason) {
        Q1SdkManager.getInstance().recordEventC(level, vip, power, coin, reason);
    }

    /** 正常登录 */
    public static void login(IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().login(cb);
    }

    public static void loginInfo(int p1, int p2, String p3, int power, String level, String vip) {
        Q1SdkManager.getInstance().recordLog(p1, level, p2, p3, power, vip);
    }

    /** 游戏账号"登录并绑定" */
    public static void loginWithBind(String p1, String p2, int p3, IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().loginWithCode(p1, p2, p3, cb);
    }

    /** 游戏登出 */
    public static void logout() {
        Q1SdkManager.getInstance().resetSession();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

    public static void oneKeyLogin(String p1, String p2, IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().loginWithAccount(p1, p2, cb);
    }

    /**
     * A null or empty url returns without reaching Q1SdkManager, so openPanel never sees an empty
     * string from this path.
     */
    public static void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
                    Q1SdkManager.getInstance().openPanel(url);
        }
    }

    /** 第三方登录 */
    public static void otherLogin(int channel, String openId, String token, String nick, String avatar, IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().otherLogin(channel, openId, token, nick, avatar, cb);
    }

    public static void otherLoginPay(
            int channel, String openId, int amount, String level, String vip, String orderNo, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(channel, openId, amount, level, vip, orderNo, cb);
    }

    /**
     * Every pay overload hands cb on to Q1SdkManager. The result arrives through the callback, not
     * a return value.
     */
    public static void pay(int consume, int gold, String product, int count, String currency, String order, String method, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().pay(consume, gold, product, count, currency, order, method, cb);
    }

    public static void pay(int p1, int p2, String vip, int level, String price, String role, String csv, String yuan, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().pay(p1, p2, vip, level, price, role, csv, cb);
    }

    public static void pay(int channel, String openId, int level, String vip, String currency, String amount, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(channel, openId, level, vip, currency, amount, cb);
    }

    public static void pay(int channel, String openId, int level, String vip, String currency, String amount, String csv, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(channel, openId, level, vip, currency, amount, cb);
    }

    /**
     * This overload takes level as text and must turn it into an int before calling startPay.
     */
    public static void pay(int channel, String openId, String level, String vip, String currency, String amount, String csv, IQ1SdkPayCallback cb) {
        // For "12" levelInt is 12. For "", "abc" or null, parseInt throws.
        int levelInt;
        try {
            levelInt = Integer.parseInt(level);
        } catch (Exception e) {
            // On a parse failure startPay is not reached; the caller gets the error.
            if (cb != null) {
                cb.onErrorResponse(Q1CallBackCode.Q1_Error, e.getMessage());
            }
            return;
        }
        // From here the call is identical to the int-level overload.
        Q1SdkManager.getInstance().startPay(channel, openId, levelInt, vip, currency, amount, cb);
    }

    public static int pid() {
        return AppInfo.getPid();
    }

    public static int puid() {
        return AppInfo.getPuid();
    }

    public static String radid() {
        return AppInfo.getRadid();
    }

    /** 推荐人 */
    public static int recommender() {
        return AppInfo.getRecommender();
    }

    /** 账号注册 */
    public static void registerByPhone(String p1, String p2, String p3, int p4, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().queryStatus(p1, p2, p3, p4, cb);
    }

    /** 账号注册 */
    public static void registerByUsername(String mode, String pwd, int p3, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().queryFor(mode, pwd, p3, cb);
    }

    /**
     * The overload without csv goes to recordLogSimple, and the one with csv goes to recordLogFull.
     */
    public static void reportPayment(int player, String product, int price, String currency, String amount, String order) {
        Q1SdkManager.getInstance().recordLogSimple(player, product, price, currency, amount, order);
    }

    public static void reportPayment(int player, String product, int price, String currency, String amount, String order, String csv) {
        Q1SdkManager.getInstance().recordLogFull(player, product, price, currency, amount, order, csv);
    }

    /** 权限申请 */
    public static void requestPermission(String permission, final IQ1PermissionCallback cb) {
        Q1SdkManager.getInstance().requestPermission(permission, cb);
    }

    /** 强制权限申请 */
    public static void requestPermissionForce(String permission) {
        Q1SdkManager.getInstance().clearPermission(permission);
    }

    /** 请求验证码-注册使用 */
    public static void requestRegisterCaptcha(String account, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkAccountState(account, cb);
    }

    /** 重置密码 */
    public static void retrievePwd(String p1, String p2, String p3, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().queryOrder(p1, p2, p3, cb);
    }

    /** 角色创建 */
    public static void roleCreate(int p1, int p2, String p3, int level, String p4) {
        Q1SdkManager.getInstance().recordEvent(p1, p2, p3, level, p4);
    }

    /** 角色登录 */
    public static void roleLogin(int p1, int p2, String p3, int level, String p4) {
        Q1SdkManager.getInstance().recordEventB(p1, p2, p3, level, p4);
    }

    public static String rsid() {
        return AppInfo.getRsid();
    }

    public static boolean sessionValid() {
        return Q1SdkManager.getInstance().isLoginValid();
    }

    public static void setDebug(boolean mode) {
        Q1SdkManager.getInstance().setLoginPending(mode);
    }

    /**
     * type and value are passed through unchanged.
     */
    public static void setExtraData(int type, String value) {
        // The returned instance is thrown away. The call is kept only so getInstance runs before
        // the static setActor.
        Q1SdkManager.getInstance();
        // setActor is static, so it is called on the class rather than on the instance.
        Q1SdkManager.setActor(type, value);
    }

    public static void setLogcat(boolean enable) {
        Q1SdkManager.getInstance().setDebug(enable);
    }

    /** 实名认证回调 */
    public static void setQ1AuthListener(IQ1IDAuthCallback cb) {
        Q1SdkManager.getInstance().setIdAuthCallback(cb);
    }

    public static void setQ1SDKListener(Q1SDKListener listener) {
        Q1SdkManager.getInstance().setSdkListener(listener);
    }

    /** 设置广告码 */
    public static void setRadidAndRsid(String p1, String p2) {
        AppInfo.setRadidAndRsid(p1, p2);
    }

    public static void setRegion(int code) {
        Q1SdkManager.getInstance().onStateChanged(code);
    }

    /** 用户中心 */
    public static void showUserCenter() {
        Q1SdkManager.getInstance().showUserCenter();
    }

    public static void startEvent(String event, String label) {
        Q1SdkManager.getInstance().recordUserData(event, label);
    }

    public static void userEvent(int p1, int p2, String p3, int level, String p4, String vip, String power) {
        Q1SdkManager.getInstance().recordEventExtra(p1, p2, p3, level, p4, vip, power);
    }

    public static String uuid() {
        return Q1SdkManager.getInstance().getDeviceInfo();
    }

    public static boolean visitor() {
        return Q1SdkManager.getInstance().isLoggedIn();
    }
}
