/*
 * Forwards purchase, registration, login and resume/pause events to the TeaAgent applog SDK once
 * initTouTiao has set the enabled flag. initTouTiao acts only for channels starting with "tt_". It
 * reads an "appName*aid" string resource named after the package, checks that TeaAgent can be
 * loaded, then initialises it. Any failure on that path leaves every event method a no-op.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class AnalyticsManager {
    public static final String TAG = "p";
    /**
     * Shared gate for every event method; it becomes true only at the end of a successful
     * initTouTiao.
     */
    public boolean enabled = false;

    public void onPurchase(int price) {
        if (enabled) {
            // Only the price is passed; the other purchase fields are null, the count is 1 and
            // success is true.
            EventUtils.setPurchase(null, null, null, 1, null, null, true, price);
        }
    }

    /**
     * Looks the resource up by name at run time, so a missing resource yields id 0 rather than
     * failing at build time.
     */
    private int findStringId(Activity activity, String name) {
        Resources resources = activity.getResources();
        return resources.getIdentifier(name, "string", activity.getPackageName());
    }
    /**
     * The holder class is loaded on the first getInstance call, which creates the one instance
     * without explicit locking.
     */
    static class Holder {
        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return Holder.INSTANCE;
    }

    public void initTouTiao(Activity activity) {
        if (!AppInfo.getChannel().startsWith("tt_")) {
            return;
        }
        // For package "com.example.game" the resource name becomes "q1_tt_com_example_game".
        String touTiaoName =  "q1_tt_" + activity.getPackageName().replace(".", "_");
        // A missing resource (id 0) makes getString throw; the outer catch logs it and enabled
        // stays false.
        try {
            // resource value has the form "appName*aid"
            String config = activity.getString(findStringId(activity, touTiaoName));
            // A value with no "*" gives a one-element array, so split[1] throws into the outer
            // catch; a non-numeric aid fails the same way in parseInt.
            final String[] split = config.split("\\*");
            if (!split[0].isEmpty() && !split[1].isEmpty()) {
                Logger.logInfo("initTouTiao appName:" + split[0] + " <-->aid:" + split[1]);
                try {
                    // Confirms the class is on the classpath before TeaAgent is first touched, and
                    // returns quietly if it is absent.
                    Class.forName("com.ss.android.common.applog.TeaAgent");
                } catch (ClassNotFoundException e) {
                    Logger.logInfo("com.ss.android.common.applog.TeaAgent is null");
                    return;
                }
                TeaAgent.init(TeaConfigBuilder.create(activity).setAppName (split[0]).setChannel("toutiao").setAid(Integer.parseInt(split[1])).createTeaConfig());
                enabled = true;
                Log.d(TAG, "头条SDK初始化成功 ");
            }
        } catch (Exception e) {
            Logger.logInfo("头条SDK没有集成");
        }


    }

    public void onResume(Context context) {
        if (enabled) {
            TeaAgent.onResume(context);
        }
    }

    public void onRegister(boolean success) {
        if (enabled) {
            EventUtils.setRegister("userRegister", success);
        }
    }

    public void onPause(Context context) {
        if (enabled) {
            TeaAgent.onPause(context);
        }

    }

    public void onLogin(boolean success) {
        if (enabled) {
            EventUtils.setLogin("userLogin", success);
        }

    }

}
