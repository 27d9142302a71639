/*
 * Writes to Android logcat. Every method except logForced writes only while Q1SdkManager's logcat
 * flag, set by setLogcat, is on. Output uses the fixed "Q1SDK" tag unless logInfoWithTag supplies
 * one.
 */
package com.q1.sdk.internal;

import android.util.Log;

public class Logger {
    private static String TAG = "Q1SDK";

    public static void logInfo(String info){
        if (Q1SdkManager.getInstance().isLogcat()){
            Log.i(TAG,info);
        }
    }

    public static void logInfoWithTag(String tag,String info){
        if (Q1SdkManager.getInstance().isLogcat()){
            Log.i(tag,info);
        }
    }

    public static void logDebug(String info){
        if (Q1SdkManager.getInstance().isLogcat()){
            Log.d(TAG,info);
        }
    }

    /**
     * Ignores the logcat flag and puts the caller's tag into the text, so ("pay", "ok") logs "pay
     * --> ok" under "Q1SDK".
     */
    public static void logForced(String tag, String info) {
        Log.i(TAG, tag + " --> " + info);
    }

    public static void logError(String info){
        if (Q1SdkManager.getInstance().isLogcat()){
            Log.e(TAG,info);
        }
    }
}
