/*
 * Reads string settings from the app manifest's meta-data. loadMetaData must run before any
 * getter, because the getters read the static Bundle it sets, and that Bundle is null until then.
 * If the package lookup fails, an empty Bundle is used instead. Each getter returns the value for
 * its key, or an empty string when the key is missing.
 */
package com.q1.sdk.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataConfig {
    private static Bundle metaData;

    public static String getThinkingAppId() {
        return getMetaString("Q1_THINKING_APPID");
    }

    private static String getMetaString(String key) {
        return metaData.getString(key, "");
    }

    public static void loadMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives null: the getters then read an empty Bundle.
            metaData = info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
            e.printStackTrace();
        }
    }

    public static String getThinkingUrl() {
        return getMetaString("Q1_THINKING_URL");
    }

    public static String getSensorsUrl() {
        return getMetaString("Q1_SENSORS_URL");
    }
}
