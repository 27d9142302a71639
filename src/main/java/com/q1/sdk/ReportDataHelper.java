/*
 * Fans each analytics call out to two singletons, ThinkingAnalytics and SensorsAnalytics, in that
 * order, and for role login and creation also saves the role in RoleInfoStore. Every method except
 * init first checks the static flag bTaReportInit and returns at once while it is false, so
 * nothing is reported or stored until init has succeeded. init loads metadata, opens RoleInfoStore
 * and starts ThinkingAnalytics before SensorsAnalytics, and the SensorsAnalytics return value
 * alone becomes the flag. profileAppend is the one reporting method that reaches only
 * SensorsAnalytics.
 */
package com.q1.sdk;

import android.content.Context;

import com.q1.sdk.sensorsdata.SensorsAnalytics;
import com.q1.sdk.storage.MetaDataConfig;
import com.q1.sdk.storage.RoleInfoStore;
import com.q1.sdk.thinkingdata.ThinkingAnalytics;

public class ReportDataHelper {

    public static final String TAG = "ReportDataHelper";
    /**
     * Starts false and is written only in init, either from SensorsAnalytics.init or as false on
     * any exception; a ThinkingAnalytics init that fails without throwing does not clear it.
     */
    static private boolean bTaReportInit = false;

    static public void track(String event, String props) {
        if (!bTaReportInit) return;
        // ThinkingAnalytics is called before SensorsAnalytics; if the first call throws, the
        // second is skipped and the exception reaches the caller, since no method here except init
        // catches.
        ThinkingAnalytics.getInstance().track(event, props);
        SensorsAnalytics.getInstance().track(event, props);
    }

    static public void registerSuperProperties(String properties) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().setSuperProperties(properties);
        SensorsAnalytics.getInstance().registerSuperProperties(properties);
    }

    static public void clearSuperProperties() {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().clearSuperProperties();
        SensorsAnalytics.getInstance().clearSuperProperties();
    }

    static public void profileSet(String property, String value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetProperty(property, value);
        SensorsAnalytics.getInstance().setProfile(property, value);
    }

    static public void profileIncrement(String property, long value) {
        if (!bTaReportInit) return;
        // The same long amount is added on both sides: ThinkingAnalytics through userAdd,
        // SensorsAnalytics through incrementProfile.
        ThinkingAnalytics.getInstance().userAdd(property, value);
        SensorsAnalytics.getInstance().incrementProfile(property, value);
    }

    static public void profileSet(String property, boolean value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetProperty(property, value);
        SensorsAnalytics.getInstance().setProfile(property, value);
    }

    static public void profileSet(String property, long value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetProperty(property, value);
        SensorsAnalytics.getInstance().setProfile(property, value);
    }

    static public void profileSet(String property, double value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetProperty(property, value);
        SensorsAnalytics.getInstance().setProfile(property, value);
    }

    static public void profileSetOnce(String property, boolean value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetOnceProperty(property, value);
        SensorsAnalytics.getInstance().setProfileOnce(property, value);
    }

    static public void profileSetOnce(String property, String value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetOnceProperty(property, value);
        SensorsAnalytics.getInstance().setProfileOnce(property, value);
    }

    static public void profileSetOnce(String property, long value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetOnceProperty(property, value);
        SensorsAnalytics.getInstance().setProfileOnce(property, value);
    }

    static public void profileSetOnce(String property, double value) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSetOnceProperty(property, value);
        SensorsAnalytics.getInstance().setProfileOnce(property, value);
    }

    static public void profileAppend(String property, String value) {
        if (!bTaReportInit) return;
        // Only SensorsAnalytics receives appended values; there is no ThinkingAnalytics call in
        // this method.
        SensorsAnalytics.getInstance().appendProfile(property, value);
    }

    static public void profileSetOnce(String properties) {
        if (!bTaReportInit) return;
        // All properties arrive as one string, passed unchanged to userSetOnce and to
        // setOnceProfileFromJson, so the caller supplies one text that both sides must accept.
        ThinkingAnalytics.getInstance().userSetOnce(properties);
        SensorsAnalytics.getInstance().setOnceProfileFromJson(properties);
    }

    static public void profileSet(String properties) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().userSet(properties);
        SensorsAnalytics.getInstance().setProfileFromJson(properties);
    }

    static public void updateTotalRevenue(long price) {
        if (!bTaReportInit) return;
        // price goes unchanged to totalPay on both sides; no rounding or unit conversion happens
        // here.
        ThinkingAnalytics.getInstance().totalPay(price);
        SensorsAnalytics.getInstance().totalPay(price);
    }

    static public void createRole(int serverId, String serverName, int roleId, String roleName, int roleLevel, int vipLevel, int fee, int userId, String userName) {
        if (!bTaReportInit) return;
        // The argument order here differs from the createRole signature: userId and serverId swap
        // ends. Keep this order in step with RoleInfoStore.saveRoleInfo.
        RoleInfoStore.saveRoleInfo(userId, roleId, roleName, roleLevel, vipLevel, serverId);
        ThinkingAnalytics.getInstance().createRole(serverId, serverName, roleId, roleName, roleLevel, vipLevel, fee, userId, userName);
        SensorsAnalytics.getInstance().createRole(serverId, serverName, roleId, roleName, roleLevel, vipLevel, fee, userId, userName);
    }

    static public void levelUp(int level) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().levelUp(level);
        SensorsAnalytics.getInstance().levelUp(level);
    }

    static public void vipLevelUp(int vip) {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().vipLevelUp(vip);
        SensorsAnalytics.getInstance().vipLevelUp(vip);
    }

    static public void onStart() {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().onStart();
        SensorsAnalytics.getInstance().onStart();
        // setReportIsFirst(0) runs after both analytics onStart calls, and only when the flag is
        // set.
        RoleInfoStore.setReportIsFirst(0);
    }

    static public void onPause() {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().onPause();
        SensorsAnalytics.getInstance().onPause();
    }

    static public void onResume() {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().onResume();
        SensorsAnalytics.getInstance().onResume();
    }

    static public void updateName(String name)
    {
        if (!bTaReportInit) return;
        ThinkingAnalytics.getInstance().updateName(name);
        SensorsAnalytics.getInstance().updateName(name);
    }

    static public void login(int userId, int roleId, String roleName, int roleLevel, int vipLevel, int serverId) {
        if (!bTaReportInit) return;
        // The role is saved before either analytics singleton is called, so the store holds it
        // even if a later call throws.
        RoleInfoStore.saveRoleInfo(userId, roleId, roleName, roleLevel, vipLevel, serverId);
        ThinkingAnalytics.getInstance().login(userId, roleId, roleName, roleLevel, vipLevel, serverId);
        SensorsAnalytics.getInstance().login(userId, roleId, roleName, roleLevel, vipLevel, serverId);
    }

    static public void init(Context context) {
        try {
            // An exception in any step skips the later ones, so if loadMetaData throws, neither
            // RoleInfoStore nor either analytics singleton is initialised.
            MetaDataConfig.loadMetaData(context);
            RoleInfoStore.init(context);

            ThinkingAnalytics.getInstance().init(context);

            // Calling init again repeats every step and replaces the flag with the new
            // SensorsAnalytics result.
            bTaReportInit = SensorsAnalytics.getInstance().init(context);
        } catch (Exception e) {
            // The stack trace is only printed; init returns void, so the caller gets no result,
            // and every later call stays a no-op.
            bTaReportInit = false;
            e.printStackTrace();
        }
    }
}
