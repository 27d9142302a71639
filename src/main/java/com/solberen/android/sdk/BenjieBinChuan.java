/*
 * Connects Unity to Q1PlatformSDK by filling in the UnityPlatformSDK hooks. onCreate initialises
 * the SDK, sends the init-finished notification with the channel to Unity, and installs listeners
 * that only log. login() calls the SDK login with iq1SdkLoginCallback, which stores userId and
 * reports success or failure to Unity. stat() and uniPay() parse JSON sent from Unity and forward
 * it to the SDK with that stored userId, so they expect a prior successful login. confirmExit
 * skips the native dialog and sends the confirm-exit result to Unity.
 */
package com.solberen.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1CallBackCode;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;
import com.solberen.android.SystemConstant;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BenjieBinChuan extends UnityPlatformSDK {


    private static final String TAG = BenjieBinChuan.class.getName();

    //标识SDK状态
    private boolean sdkInit = false;
    /**
     * Written only by iq1SdkLoginCallback.onLogin. Before any login, stat passes null to the SDK,
     * while uniPay's string concatenation sends the text "null".
     */
    String userId;

    @Override
    public void onCreate(Activity context, Bundle bundle) {
        super.onCreate(context, bundle);
        Q1PlatformSDK.setDebug(false);

        Q1PlatformSDK.setLogcat(true);
        // The result is kept so that login() can retry initialisation when this first attempt
        // returned false.
        sdkInit = Q1PlatformSDK.init(context);
        // Sent whatever sdkInit holds, so Unity gets kSDKInitFinishNotification even after a
        // failed init. The base method adds the channel from getThirdChannel().
        U3dSDKInitFinishCallback(null);

        Log.e("AuthLog", "MainActivity getIdAuth:" + Q1PlatformSDK.getIdAuth());
        // Both listeners installed here only log. Auth results do not change login state or reach
        // Unity.
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            @Override
            public void onAuthFail() {
                Log.e("AuthLog", "MainActivity onAuthFail");
            }

            @Override
            public void onAuthSuccess(int type) {
                Log.e("AuthLog", "MainActivity onAuthSuccess auth: " + type);
            }

            @Override
            public void sdkChange(int state) {
                super.sdkChange(state);
                Log.d(TAG, "sdkChange() called with: code = [" + state + "]");
            }
        });
        Q1PlatformSDK.setQ1AuthListener(new IQ1IDAuthCallback() {
            @Override
            public void onAuthFail() {
                Log.e("AuthLog", "IQ1IDAuthCallback onAuthFail");
            }

            @Override
            public void onAuthSuccess(int type) {
                Log.e("AuthLog", "IQ1IDAuthCallback onAuthSuccess auth: " + type);
            }
        });
    }

    private IQ1SdkLoginCallback iq1SdkLoginCallback = new IQ1SdkLoginCallback() {

        @Override
        public void onLogin(Q1UserInfo q1UserInfo) {
            if (q1UserInfo != null) {
                Log.e("Q1SDK", "MainActivity UserId:" + q1UserInfo.getUserId());
                Log.e("Q1SDK", "MainActivity OpenInfo:" + q1UserInfo.getOpenInfo());
                Log.e("Q1SDK", "MainActivity visitor:" + Q1PlatformSDK.visitor());
                // The user id becomes a string and is stored in userId. stat() and uniPay() read it
                // later, and it stays null until a login succeeds.
                userId = "" + q1UserInfo.getUserId();
                U3dLoginSuccessCallback(userId, userId, "");
                // Role and server arguments are zero or empty. Only userId and the two event names
                // carry data.
                Q1PlatformSDK.userEvent(0, 0, "", 0, userId, "userLogin", "SDKLoginSuccess");
            }
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "LoginFail:" + message);
            U3dLoginFailCallback();
        }
    };

    @Override
    public void login() {
        Log.e(TAG, "login----------");
        // When init had failed, this call only retries init and returns without opening the login.
        // A later login() call is needed to reach Q1PlatformSDK.login.
        if (!sdkInit) {
            sdkInit = Q1PlatformSDK.init(contextActivity);
            return;
        }

        Q1PlatformSDK.login(iq1SdkLoginCallback);
    }

    @Override
    public void logout() {
        Q1PlatformSDK.logout();
        // Clears the flag directly and does not call U3dLoginOutCallback, so Unity gets no
        // kLeavePlatformNotification from here.
        isLogined = false;
    }

    @Override
    public boolean isLogined() {
        Log.e(TAG, "isLogined----------" + isLogined);
        return isLogined;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
    }

    @Override
    public void onPause(Activity context) {
        super.onPause(context);
    }

    @Override
    public void invokeSDKMethod(int msgId, String jsonData) {
        super.invokeSDKMethod(msgId, jsonData);
        Log.e(TAG, msgId + "----------content----:" + jsonData);
    }

    @Override
    public void stat(int statId, String jsonData) {
        // 20001 进入游戏, 20002 角色创建, 20003 升级, 20005 付费
        Log.e(TAG, "sdkType---:" + statId + "---content---:" + jsonData);
        try {
            // parseJson returns null for malformed text. The next getInt then throws a
            // NullPointerException, which the catch below logs.
            JSONObject json = parseJson(jsonData);
            // All eight keys are read before the event type is checked. A payload without any of
            // them, for example a level-up without orderNo or price, throws JSONException, and no
            // event reaches the SDK.
            int serverId = json.getInt("serverId");
            int roleId = json.getInt("roleId");
            String loginId = json.getString("loginId");
            String roleName = json.getString("roleName");
            int roleLevel = json.getInt("roleLevel");
            String itemName = json.getString("orderItem");
            String orderNo = json.getString("orderNo");
            // The cast truncates toward zero, so a price of 6.99 is reported as 6.
            int totalAmount = (int) json.getDouble("price");


            if (SystemConstant.SDK_TYPE_STAT_LOGIN_SERVER == statId) {
                Log.e(TAG, "onEnterGame");
                Q1PlatformSDK.userEvent(serverId, roleId, roleName, roleLevel, userId, "login", null);
            } else if (SystemConstant.SDK_TYPE_STAT_ROLE_LEVELUP == statId) {
                Log.e(TAG, "onLevelUp");
                Q1PlatformSDK.levelUp(serverId, roleId, roleName, roleLevel, userId);
            } else if (SystemConstant.SDK_TYPE_STAT_CREATE_ROLE == statId) {
                Q1PlatformSDK.userEvent(serverId, roleId, roleName, roleLevel, userId, "create", null);
            } else if (20005 == statId) {
                // For payments the SDK receives the "orderItem" value as the item name, together
                // with the truncated price.
                Q1PlatformSDK.reportPayment(serverId, userId, totalAmount, itemName, orderNo, "");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    private IQ1SdkPayCallback iq1SdkPayCallback = new IQ1SdkPayCallback() {

        @Override
        public void onErrorResponse(int code, String msg) {
            Log.d(TAG, "onErrorResponse() called with: i = [" + code + "], s = [" + msg + "]");
        }

        @Override
        public void onResponse(int code, String message) {
            Log.d(TAG, "onResponse() called with: code = [" + code + "], s = [" + message + "]");
            // Only Q1_OK counts as success. Failure responses are logged and not forwarded to
            // Unity.
            if (code == Q1CallBackCode.Q1_OK) U3dThirdPaySuccessCallabck(null);
        }
    };


    @Override
    public void uniPay(String jsonData) {
        Log.i(TAG, "uniPay content: " + jsonData);
        try {
            JSONObject json = parseJson(jsonData);
            // The same truncation applies here: "price": 30.5 becomes 30 in the pay call.
            int totalAmount = (int) json.getDouble("price");
            String itemName = json.getString("itemName");
            String orderNo = json.getString("orderNo");
            String roleId = json.getString("roleId");
            int zoneId = json.getInt("serverId");
            String orderItem = json.getString("orderItem");
            String orderSign = json.getString("orderSign");
            // The item is URL-encoded as UTF-8 before it goes to the SDK. For example "gem pack"
            // becomes "gem+pack", and non-ASCII characters become %XX byte sequences.
            orderItem = URLEncoder.encode(orderItem, "UTF-8");
            Log.i(TAG, "orderItem:" + orderItem);
            // The pay result arrives asynchronously in iq1SdkPayCallback. Only a Q1_OK response
            // produces a Unity notification.
            Q1PlatformSDK.pay(zoneId, "" + userId, totalAmount, orderItem, orderNo, orderSign, iq1SdkPayCallback);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    @Override
    public void payConfirm(String orderId, String cpOrderId, double cpAmount, String cpExtra) {
        super.payConfirm(orderId, cpOrderId, cpAmount, cpExtra);
    }


    @Override
    public String getThirdChannel() {
        String channel = "binchuan_";
        try {
            // If pid() throws, the catch leaves the bare prefix "binchuan_" as the channel.
            channel = "binchuan_" + Q1PlatformSDK.pid();
        } catch (Exception e) {
            Log.e(TAG, "getThirdChannel fail", e);
        }
        Log.e(TAG, "channel ----:" + channel);
        return channel;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
    }

    @Override
    public void confirmExit(final int val) {
        // Always passes 1, whatever val is. The base DialogExit then skips the Yes/No dialog and
        // only sends the confirm-exit result to Unity.
        DialogExit(1);
    }
}
