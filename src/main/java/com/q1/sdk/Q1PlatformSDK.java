/*
 * Static entry point that hands each SDK call either to the Q1SdkManager singleton or to the
 * static getters and setters of AppInfo, and Q1SdkManager is fetched afresh through getInstance on
 * every call. The class keeps no state of its own, so all session, login, payment and listener
 * state lives behind those two classes. Several methods forward under a different name, such as
 * logout to resetSession or oneKeyLogin to loginWithAccount. Some overloads drop an argument or
 * reorder one before forwarding. The only local logic is the empty-url check in openUrl and the
 * text-to-int price parsing in one pay overload.
 */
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

public class Q1PlatformSDK {

    /**
     * appId, appKey, pid, puid, radid, rsid and recommender read from AppInfo rather than
     * Q1SdkManager, so they do not go through getInstance.
     */
    public static String appId() {
        return AppInfo.getAppId();
    }

    public static String appKey() {
        return AppInfo.getAppKey();
    }

    public static void bindPhone(String phone, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().bindPhone(phone, cb);
    }

    public static void bindPhoneConfirm(String phone, String code, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().bindPhoneConfirm(phone, code, cb);
    }

    public static void checkRegisterCaptcha(String account, String code, int type, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkRegisterCaptcha(account, code, type, cb);
    }

    /**
     * The call lands in Q1SdkManager.checkAccount with an IQ1CheckAccountCallback, unlike the
     * IQ1CheckCallback used by the other check methods.
     */
    public static void checkRetrieveAccount(String account, IQ1CheckAccountCallback cb) {
        Q1SdkManager.getInstance().checkAccount(account, cb);
    }

    public static void checkRetrieveCaptcha(String account, String code, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkRetrieveCaptcha(account, code, cb);
    }

    public static void checkUsernameExists(String account, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().checkUsernameExists(account, cb);
    }

    /**
     * Returns whatever array getAccountHistory gives back; no copy or null check is made here.
     */
    public static String[] getAccountInfo() {
        return Q1SdkManager.getInstance().getAccountHistory();
    }

    public static int getIdAuth() {
        return Q1SdkManager.getInstance().getIdAuth();
    }

    public static int getSDKChange() {
        return Q1SdkManager.getInstance().getSdkCode();
    }

    /** 访客登录 */
    public static void guestLogin(IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().guestLogin(cb);
    }

    public static boolean hasPermission(String permission) {
        return Q1SdkManager.getInstance().hasPermission(permission);
    }

    public static void idAuth(String name, String idNum, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().idAuth(name, idNum, cb);
    }

    /**
     * This overload takes no name or ID number and forwards the cancelable flag to showIdAuth,
     * while the three-argument idAuth passes its data to Q1SdkManager.idAuth.
     */
    public static void idAuth(boolean cancelable) {
        Q1SdkManager.getInstance().showIdAuth(cancelable);
    }

    /**
     * Returns the result of getDeviceHash unchanged.
     */
    public static String imeiMD5() {
        return Q1SdkManager.getInstance().getDeviceHash();
    }

    public static boolean init(Activity activity) {
        return Q1SdkManager.getInstance().init(activity);
    }

    public static boolean isDebug() {
        return Q1SdkManager.getInstance().isDebug();
    }

    public static boolean isEmulator() {
        return Q1SdkManager.getInstance().isEmulator();
    }

    public static boolean isIdAuth() {
        return Q1SdkManager.getInstance().isIdAuth();
    }

    public static void levelUp(int eventType, int roleId, String roleName, int level, String extra) {
        Q1SdkManager.getInstance().levelUp(eventType, roleId, roleName, level, extra);
    }

    /** 正常登录 */
    public static void login(IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().login(cb);
    }

    /**
     * serverId is the fifth parameter here but moves to second place in the call to
     * Q1SdkManager.loginInfo, right after eventType; keep the two orders in step when editing
     * either signature.
     */
    public static void loginInfo(int eventType, int roleId, String roleName, int level, String serverId, String extra) {
        Q1SdkManager.getInstance().loginInfo(eventType, serverId, roleId, roleName, level, extra);
    }

    /** 游戏账号"登录并绑定" */
    public static void loginWithBind(String phone, String code, int bind, IQ1SdkLoginCallback cb) {
        // The public bind argument becomes the third argument of loginWithCode, between code and
        // the callback.
        Q1SdkManager.getInstance().loginWithCode(phone, code, bind, cb);
    }

    /** 游戏登出 */
    public static void logout() {
        // Only forwards to resetSession; no callback is taken, so the caller learns nothing about
        // the outcome from this method.
        Q1SdkManager.getInstance().resetSession();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

    /**
     * Forwards account and password to loginWithAccount with the same callback type the other
     * login methods use.
     */
    public static void oneKeyLogin(String account, String password, IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().loginWithAccount(account, password, cb);
    }

    /**
     * A null or empty url returns without reaching Q1SdkManager, so openUrl never sees an empty
     * string from this path.
     */
    public static void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
                    Q1SdkManager.getInstance().openUrl(url);
        }
    }

    /** 第三方登录 */
    public static void otherLogin(int channel, String openId, String token, String nick, String avatar, IQ1SdkLoginCallback cb) {
        Q1SdkManager.getInstance().otherLogin(channel, openId, token, nick, avatar, cb);
    }

    /**
     * Same forwarding as the seven-argument pay without roleId: both call startPay with identical
     * arguments.
     */
    public static void otherLoginPay(
            int payType, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(payType, serverOrderNo, goodsPrice, goodsName, goodsId, extra, cb);
    }

    /**
     * Overloads that take roleId call Q1SdkManager.pay, while those without it call startPay.
     */
    public static void pay(int payType, int roleId, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().pay(payType, roleId, serverOrderNo, goodsPrice, goodsName, goodsId, extra, cb);
    }

    /**
     * The yuan argument is not passed on, so this call does the same as the overload just above.
     */
    public static void pay(int payType, int roleId, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra, String yuan, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().pay(payType, roleId, serverOrderNo, goodsPrice, goodsName, goodsId, extra, cb);
    }

    public static void pay(int payType, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(payType, serverOrderNo, goodsPrice, goodsName, goodsId, extra, cb);
    }

    /**
     * The csv argument is not passed on; the call matches the overload without it.
     */
    public static void pay(int payType, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra, String csv, IQ1SdkPayCallback cb) {
        Q1SdkManager.getInstance().startPay(payType, serverOrderNo, goodsPrice, goodsName, goodsId, extra, cb);
    }

    /**
     * This overload takes the price as text and must turn it into an int before calling startPay.
     */
    public static void pay(int payType, String serverOrderNo, String goodsPrice, String goodsName, String goodsId, String extra, String csv, IQ1SdkPayCallback cb) {
        // For "12" price is 12. For "", "abc" or null, parseInt throws.
        int price;
        try {
            // Integer.parseInt also throws for "12.5", for " 12" with a space, and for
            // "3000000000", which is above the int maximum 2147483647; "+12" and "-5" do parse.
            price = Integer.parseInt(goodsPrice);
        } catch (Exception e) {
            // On a parse failure startPay is not reached; the caller gets the error.
            if (cb != null) {
                // With a null callback the parse failure is dropped silently and nothing else is
                // reported.
                cb.onErrorResponse(Q1CallBackCode.Q1_Error, e.getMessage());
            }
            return;
        }
        // From here the call is identical to the int-price overload.
        Q1SdkManager.getInstance().startPay(payType, serverOrderNo, price, goodsName, goodsId, extra, cb);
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
    public static void registerByPhone(String account, String password, String code, int type, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().registerByPhone(account, password, code, type, cb);
    }

    /** 账号注册 */
    public static void registerByUsername(String account, String password, int type, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().registerByUsername(account, password, type, cb);
    }

    /**
     * The two overloads log different fields to the same pay log.
     */
    public static void reportPayment(int payType, String orderNo, int price, String goodsName, String goodsId, String extra) {
        Q1SdkManager.getInstance().reportPayment(payType, orderNo, price, goodsName, goodsId, extra);
    }

    /**
     * This overload carries serverId, roleId and roleName plus three extra strings instead of an
     * order number and price; both overloads forward under the same name reportPayment.
     */
    public static void reportPayment(int payType, String serverId, int roleId, String roleName, String extra1, String extra2, String extra3) {
        Q1SdkManager.getInstance().reportPayment(payType, serverId, roleId, roleName, extra1, extra2, extra3);
    }

    /** 权限申请 */
    public static void requestPermission(String permission, final IQ1PermissionCallback cb) {
        Q1SdkManager.getInstance().requestPermission(permission, cb);
    }

    /** 强制权限申请 */
    public static void requestPermissionForce(String permission) {
        // No callback is taken, so this method gives the caller no result.
        Q1SdkManager.getInstance().requestPermissionForce(permission);
    }

    /** 请求验证码-注册使用 */
    public static void requestRegisterCaptcha(String account, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().requestRegisterCaptcha(account, cb);
    }

    /** 重置密码 */
    public static void retrievePwd(String account, String password, String code, IQ1CheckCallback cb) {
        Q1SdkManager.getInstance().retrievePwd(account, password, code, cb);
    }

    /** 角色创建 */
    public static void roleCreate(int eventType, int roleId, String roleName, int level, String extra) {
        Q1SdkManager.getInstance().roleCreate(eventType, roleId, roleName, level, extra);
    }

    /** 角色登录 */
    public static void roleLogin(int eventType, int roleId, String roleName, int level, String extra) {
        Q1SdkManager.getInstance().roleLogin(eventType, roleId, roleName, level, extra);
    }

    public static String rsid() {
        return AppInfo.getRsid();
    }

    public static boolean sessionValid() {
        return Q1SdkManager.getInstance().isLoginValid();
    }

    public static void setDebug(boolean debug) {
        Q1SdkManager.getInstance().setDebug(debug);
    }

    public static void setExtraData(int type, String value) {
        // The instance returned here is discarded; setActor is then called statically on
        // Q1SdkManager with the type and value unchanged.
        Q1SdkManager.getInstance();
        Q1SdkManager.setActor(type, value);
    }

    public static void setLogcat(boolean enable) {
        Q1SdkManager.getInstance().setLogcat(enable);
    }

    /** 实名认证回调 */
    public static void setQ1AuthListener(IQ1IDAuthCallback cb) {
        Q1SdkManager.getInstance().setIdAuthCallback(cb);
    }

    public static void setQ1SDKListener(Q1SDKListener listener) {
        Q1SdkManager.getInstance().setSdkListener(listener);
    }

    /** 设置广告码 */
    public static void setRadidAndRsid(String radid, String rsid) {
        // Writes both codes through AppInfo, the same class that radid and rsid read from.
        AppInfo.setRadidAndRsid(radid, rsid);
    }

    public static void setRegion(int region) {
        Q1SdkManager.getInstance().setRegion(region);
    }

    /** 用户中心 */
    public static void showUserCenter() {
        Q1SdkManager.getInstance().showUserCenter();
    }

    public static void startEvent(String event, String label) {
        Q1SdkManager.getInstance().startEvent(event, label);
    }

    /**
     * All seven arguments go through in the same order, including the three extra strings.
     */
    public static void userEvent(int eventType, int roleId, String roleName, int level, String extra1, String extra2, String extra3) {
        Q1SdkManager.getInstance().userEvent(eventType, roleId, roleName, level, extra1, extra2, extra3);
    }

    /**
     * uuid comes from Q1SdkManager.getUuid, unlike the other ids here, which come from AppInfo.
     */
    public static String uuid() {
        return Q1SdkManager.getInstance().getUuid();
    }

    public static boolean visitor() {
        return Q1SdkManager.getInstance().isVisitor();
    }
}
