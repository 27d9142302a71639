/*
 * Reads the app's configuration from the manifest meta-data and stores the values the SDK learns
 * later (radid, rsid, install id, SDK code flags) in a private preferences file. load() must run
 * first: it caches the meta-data and opens the preferences that the getters and setters use. Most
 * meta-data getters read the cached bundle, but the app id and key re-read the manifest on every
 * call.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's config from the manifest meta-data, and the values the SDK saves for it.
 */
public class AppInfo {
    /**
     * Starts as an empty bundle, so meta() returns "" for every key until load() has run.
     */
    private static Bundle metaData = new Bundle();
    /**
     * Null until load(), so any preference getter or setter called before it throws a
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    private static Context context() {
        return Q1SdkManager.getInstance().getContext();
    }

    private static Bundle readMetaData() {
        try {
            Bundle bundle = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app without meta-data gets an empty bundle, so every lookup falls back to "".
            return bundle == null ? new Bundle() : bundle;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private static String value(Bundle bundle, String key) {
        // Any meta-data type is turned into text, so an integer entry 1001 becomes "1001". A
        // missing key becomes "".
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String meta(String key) {
        return value(metaData, key);
    }

    /**
     * Replaces the cached meta-data, so later meta() reads see the manifest as it is at this call.
     */
    public static void load() {
        metaData = readMetaData();
        prefs = context().getSharedPreferences("q1_app_info", Context.MODE_PRIVATE);
    }

    /**
     * Reads the manifest afresh rather than the cached bundle, so it works even before load().
     */
    public static String getAppId() {
        return value(readMetaData(), "Q1_APPID");
    }

    public static String getAppKey() {
        return value(readMetaData(), "Q1_APPKEY");
    }

    /**
     * An empty or non-numeric Q1_PID gives whatever SdkUtils.parseIntOrZero returns for it.
     */
    public static int getPid() {
        return SdkUtils.parseIntOrZero(meta("Q1_PID"));
    }

    public static int getPuid() {
        return SdkUtils.parseIntOrZero(meta("Q1_PUID"));
    }

    public static int getRecommender() {
        return SdkUtils.parseIntOrZero(meta("Q1_RECOMMENDER"));
    }

    public static String getPidName() {
        return meta("Q1_PIDNAME");
    }

    public static String getGameId() {
        return meta("Q1_GAMEID");
    }

    public static String getChannel() {
        return meta("Q1_CHANNEL");
    }

    public static String getCpsUserId() {
        return meta("Q1_CPSUSERID");
    }

    public static String getRadid() {
        return prefs.getString("radid", "");
    }

    public static String getRsid() {
        return prefs.getString("rsid", "");
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        prefs.edit().putString("radid", radid).putString("rsid", rsid).apply();
    }

    public static int getAppSdkCode() {
        // The value is -1 until setAppSdkCode has stored a value.
        return prefs.getInt("appSdkCode", -1);
    }

    public static void setAppSdkCode(int code) {
        prefs.edit().putInt("appSdkCode", code).apply();
    }

    public static int getSdkCodeSetFlag() {
        return prefs.getInt("sdkCodeSetFlag", -1);
    }

    public static void setSdkCodeSetFlag(int flag) {
        prefs.edit().putInt("sdkCodeSetFlag", flag).apply();
    }

    public static String getInstallId() {
        return prefs.getString("installId", "");
    }

    public static void setInstallId(String installId) {
        prefs.edit().putString("installId", installId).apply();
    }
}
