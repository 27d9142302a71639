/*
 * Static bridge between Android and Unity. init() reads the "PlatformSdkClassName" meta-data entry
 * from the application manifest, loads that class from this package by reflection and keeps the
 * single instance that getSDK() returns. getSDK() gives null until init() has run, and also when
 * creation fails. The sendMessage overloads forward a function name and a string, or a map
 * serialised as JSON, to Unity through UnitySendMessage. The two-argument forms always target the
 * GameObject "BenjieObject".
 */
package com.solberen.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solberen.android.CrashHandler;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Unity平台代理类
 */
@SuppressLint("NewApi")
public class UnityPlatformDelegate {

    private static final String TAG = "UnityPlatformDelegate";

    private static String platformSDKClassName = "";

    private static UnityPlatformSDK sdk;


    /**
     * 通用创建类
     */
    private static UnityPlatformSDK createClass(String className) {
        UnityPlatformSDK platformSDK;
        try {
            // The name is resolved only inside com.solberen.android.sdk and needs an accessible
            // no-argument constructor. Any failure, including a class that is not a
            // UnityPlatformSDK, is logged and returns null.
            platformSDK = (UnityPlatformSDK) Class.forName(
                    "com.solberen.android.sdk." + className).newInstance();
        } catch (Exception e) {
            Log.e("PaymentManager", "class create error:" + e.getMessage());
            platformSDK = null;
        }
        return platformSDK;
    }

    private static UnityPlatformSDK createPlatformSDK(String pkg) {
        Log.i(TAG, "Platform: " + pkg);
        UnityPlatformSDK sdk = null;
        try {
            // pkg is used only for logging. The class name comes from the static field that init()
            // set beforehand.
            sdk = createClass(platformSDKClassName);
        } catch (Exception e) {
            Log.e(TAG, "createPlatformSDK", e);
        }
        return sdk;
    }

    public static UnityPlatformSDK getSDK() {
        return sdk;
    }

    /*****************
     * SDK
     ****************/

    public static void init(final Activity context) {

        Log.i(TAG, "Init Unity Platform Delegate SDK...");

        Log.i(TAG, "Init Crash handler...");

        CrashHandler.getInstance().init(context);

        Log.i(TAG, "Init Crash handler...OK");

        Log.i(TAG, "Init Unity Platform SDK...");
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // If the application has no meta-data, bundle is null. The exception is caught and the
            // class name stays "", which then creates "com.solberen.android.sdk." and yields null.
            platformSDKClassName = bundle.getString("PlatformSdkClassName");

            // A missing or whitespace-only entry falls back to the base class name.
            if (platformSDKClassName == null || "".equals(platformSDKClassName.trim())) {
                platformSDKClassName = "UnityPlatformSDK";
            }

            Log.i(TAG, "Init Unity platformSDKClassName ..." + platformSDKClassName);

        } catch (Exception e) {
            Log.e(TAG, "init channel type", e);
        }
        sdk = createPlatformSDK(context.getPackageName());
        Log.i(TAG, "Init Unity Platform SDK...OK");
        Log.i(TAG, "Init Unity Platform Delegate SDK...OK");

    }

    public static void runInMainThread(Runnable r) {
        // Each call creates a Handler on the main looper and queues r there. The runnable runs
        // later and never before this method returns.
        new Handler(Looper.getMainLooper()).post(r);
    }


    public static void sendMessage(String func, String val) {
        Log.e(TAG ,"val----:" + val);
        sendMessage("BenjieObject", func, val);
    }

    public static void sendMessage(String objectName, String func, String val) {
        // Unity calls the method named func on the GameObject objectName, passing val as its
        // single string argument.
        UnityPlayer.UnitySendMessage(objectName, func, val);
    }

    public static void sendMessage(String func, Map<String, Object> dataMap) {
        String jsonString = toUnityParams(dataMap);
        sendMessage(func, jsonString);
    }

    public static String toUnityParams(Map<String, Object> dataMap) {
        // A null or empty map becomes "" and not "{}". For example {open=1} becomes {"open":1}.
        return (dataMap != null && dataMap.size() > 0) ? new JSONObject(
                dataMap).toString() : "";
    }
}
