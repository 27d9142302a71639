/*
 * Base class for platform adapters. It holds shared state (the current activity, sdkType and the
 * login flag) and gives every hook a default that does nothing or returns a neutral value.
 * Subclasses override what their SDK supports. The U3d* methods put results into maps and send
 * them through UnityPlatformDelegate under fixed notification names, and Unity relies on those
 * names. Lifecycle hooks refresh contextActivity, which BJRestartGame, DialogExit and goURL
 * dereference, so one of the hooks or setActivity has to run before those three are used.
 */
package com.solberen.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.solberen.android.SystemConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台SDK抽象
 */
public abstract class UnityPlatformSDK {

    private static final String TAG = "UnityPlatformSDK";

    /*SDK类型*/
    protected int sdkType = SystemConstant.SDK_TYPE_DEFAULT;

    /**
     * Stays null until onCreate, another lifecycle hook or setActivity stores an activity. Each
     * hook overwrites it with the activity it receives.
     */
    protected Activity contextActivity;

    /*是否开启DEBUG*/
    protected boolean isDebug = false;

    /*是否登录成功*/
    protected boolean isLogined = false;

    static public final int VAL_CLOSE = 0;
    static public final int VAL_OPEN = 1;

    public Activity getActivity() {
        return contextActivity;
    }

    public void uniPay(String jsonData) {
        Log.i(TAG, "uniPay content: " + jsonData);
    }


    /*****************
     * SDK
     ****************/

    /**
     * 初始化SDK
     */
    public void initSDK(int type) {
        sdkType = type;
    }

    /*****************
     * DEBUG
     ****************/

    /**
     * 设置是否开启DEBUG
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 是否开启DEBUG
     */
    public boolean isDebug() {
        return isDebug;
    }

    public void BJRestartGame() {

        // The restart is posted to the main thread. It schedules the app's launch intent with
        // AlarmManager 100 ms ahead and then asks Unity to exit, so the app is launched again
        // after it closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                Intent intent = contextActivity.getPackageManager().
                        getLaunchIntentForPackage(contextActivity.getApplicationContext().getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(
                        contextActivity.getApplicationContext(), 223344, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) contextActivity.getApplicationContext().
                        getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
                // exit() only sends kNdGameCenterExit to Unity. It does not end the process in
                // this class.
                exit();
            }
        });
    }

    public void confirmExit(int val) {

    }

    public void exit() {
        UnityPlatformDelegate.sendMessage("kNdGameCenterExit", "");
    }

    public String getPushToken() {
        return null;
    }

    public void DialogExit(int val) {

        Log.i(TAG, "DialogExit:" + val);
        // A value of 1 skips the dialog and only reports the confirm-exit result. Any other value
        // builds an AlertDialog directly, so the caller has to be on a thread with a Looper,
        // normally the UI thread.
        if (val == 1) {
            U3dSendResultForConfirmExitCallback();
            return;
        }


        new AlertDialog.Builder(contextActivity).
                setTitle("提示").setMessage("是否退出游戏?").setPositiveButton("是",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" leads to the same Unity exit message as exit(). "No" only
                        // dismisses the dialog.
                        exit();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /*****************
     * LIFECYCLE
     ****************/

    public void setActivity(Activity activity) {
        this.contextActivity = activity;
    }

    public void onStart(Activity activity) {
        setActivity(activity);
    }

    public void onResume(Activity activity) {
        setActivity(activity);
    }

    public void onPause(Activity activity) {
        setActivity(activity);
    }

    public void onStop(Activity activity) {
        setActivity(activity);
    }

    public void onDestroy(Activity activity) {
        setActivity(activity);
    }

    public void onRestart(Activity activity) {
        setActivity(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onBackPressed() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        setActivity(activity);
    }

    /*****************
     * APP
     ****************/
    public String getMacAddress() {
        return "";
    }

    /**
     * Returns null instead of throwing for malformed JSON. Callers that use the result right away
     * then fail with a NullPointerException.
     */
    public JSONObject parseJson(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return jsonObject;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /*****************
     * 切换账号
     ****************/

    public void switchAccount() {

    }

    public boolean IsZhiyouShowUserCenter() {
        return false;
    }

    public boolean IsZhiyouShowSwitchAccount() {
        return false;
    }

    public void ShowZhiyouSwitchAccount() {

    }

    public void ShowZhiyouUserCenter() {

    }

    public void enterAppBBS(String val) {

    }

    public void goToStore(String storeId) {

    }

    public void enterPlatform(String val) {

    }

    public void loadAppShop(String params) {

    }

    public void setLanguage(String language) {

    }

    public void stat(int statId, String jsonData) {
    }

    /*****************
     * 派发
     ****************/


    public void U3dLoginSuccessCallback(String userId, String userName, String imageUrl) {
        // The flag is set before the message is sent, so isLogined() already reports true when
        // Unity handles kLoginNotification.
        isLogined = true;
        Log.d(TAG, "loginSuccessCallback----userId: " + userId + " userName: " + userName + " type: " + sdkType);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("userId", userId);
        dataMap.put("userName", userName);
        dataMap.put("imageUrl", imageUrl);
        // Stored as a string, so sdkType 3 is sent as "3".
        dataMap.put("accountType", sdkType + "");

        U3dLoginCallabck(dataMap);
    }

    public void U3dSendResultForConfirmExitCallback() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("cmd", SystemConstant.CMD_CONFIRM_EXIT);
        U3dSendResultCallback(dataMap);
    }

    public String getThirdChannel() {
        return "";
    }

    public void U3dLoginFailCallback() {
        isLogined = false;
        // With a null map, toUnityParams gives "". Unity therefore tells failure apart from
        // success by the empty payload under the same kLoginNotification.
        U3dLoginCallabck(null);
    }

    public void U3dLoginOutCallback() {
        isLogined = false;
        UnityPlatformDelegate.sendMessage("kLeavePlatformNotification", "");
    }

    public void U3dSessionInvalidCallabck(Map<String, Object> dataMap) {
        UnityPlatformDelegate.sendMessage("kSessionInvalidNotification", dataMap);
    }

    public void U3dThirdPaySuccessCallabck(Map<String, Object> dataMap) {
        UnityPlatformDelegate.sendMessage("kThirdPaySuccessNotification", dataMap);
    }

    public void U3dSwitchWaitLayerCallback(int open) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("open", open);
        // The value is stored as an Integer, so open=1 reaches Unity as {"open":1}.
        UnityPlatformDelegate.sendMessage("kSwitchWaitLayerNotification", map);
    }

    public void bugReport(String roleName) {
    }


    public void pay(String payInfo, String params) {
        Log.i(TAG, "pay orderId:" + payInfo + " itemId:" + params);
    }

    public void payConfirm(String orderId, String cpOrderId, double cpAmount, String cpExtra) {

    }


    public void U3dBenjiePaySuccessCallabck(Map<String, Object> dataMap) {

        UnityPlatformDelegate.sendMessage("kBenjiePaySuccessNotification", dataMap);
    }

    public void goURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // If no installed app can handle the URI, the ActivityNotFoundException is swallowed
            // and nothing happens.
            contextActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void U3dLoginCallabck(Map<String, Object> dataMap) {
        UnityPlatformDelegate.sendMessage("kLoginNotification", dataMap);
    }

    public void U3dSendResultCallback(Map<String, Object> dataMap) {
        UnityPlatformDelegate.sendMessage("kResultNotification", dataMap);
    }

    public void U3dLoadAppShopCallabck(Map<String, Object> dataMap) {
        UnityPlatformDelegate.sendMessage("kLoadAppShopNotification", dataMap);
    }

    public void U3dSDKInitFinishCallback(Map<String, Object> dataMap) {
        // A null map is replaced so that the channel can always be added. A map the caller
        // supplies is changed in place.
        if (dataMap == null) {
            dataMap = new HashMap<String, Object>();
        }
        dataMap.put("channel", getThirdChannel());
        UnityPlatformDelegate.sendMessage("kSDKInitFinishNotification", dataMap);
    }

    public void U3dSendStatNotification(String val) {
        UnityPlatformDelegate.sendMessage("kSendStatNotification", val);
    }

    public void share(String desc, String shareInfo) {

    }

    public void login() {
    }

    public void logout() {
    }

    /**
     * The base version returns false whatever the field holds. Subclasses that track login have to
     * override it to return isLogined.
     */
    public boolean isLogined() {
        return false;
    }

    public void invokeSDKMethod(int msgId, String jsonData) {
        // Both the login-fail and restart messages clear the login flag. Only restart goes on to
        // schedule a relaunch and ask Unity to exit.
        if (SystemConstant.SDK_INVOKE_LOGIN_FAIL == msgId) {
            isLogined = false;
        } else if (SystemConstant.SDK_RESTART_GAME == msgId) {
            isLogined = false;
            BJRestartGame();

        }
    }

    public void setScreenOrientation(int orientationMode) {

    }

    public boolean isOpenWebPay(String jsonData) {
        return false;
    }
}
