/*
 * Reports the same game events and profile updates to the ThinkingData Analytics SDK through an
 * eagerly created singleton. isSdkAvailable checks by class lookup that the library is present,
 * and every event and profile method returns early when it isn't. init stores the
 * ThinkingAnalyticsSDK instance in the sdk field, which getSdk hands to every other call. Event
 * methods combine buildCommonProperties (PID, a fixed area_id and the RoleInfoStore entries) with
 * event fields and call track, while profile methods use user_set, user_setOnce and user_add.
 * Nothing in this class writes to RoleInfoStore; it only reads it.
 */
package com.q1.sdk.thinkingdata;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.storage.MetaDataConfig;
import com.q1.sdk.storage.RoleInfoStore;
import com.q1.sdk.storage.TimeUtil;
import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.SdkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalytics {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ThinkingAnalytics instance = new ThinkingAnalytics();

    /**
     * Assigned only by init and null until then.
     */
    private ThinkingAnalyticsSDK sdk;

    public static ThinkingAnalytics getInstance() {
        return instance;
    }

    /**
     * Calls Class.forName on every check: it returns true when the ThinkingData class can be
     * loaded, and a ClassNotFoundException yields false. Each event and profile method calls this
     * first, so without the library they do nothing.
     */
    public boolean isSdkAvailable() {
        boolean result = false;
        try {
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            result = true;
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }
    // 打点
    private void trackEvent(String eventName, JSONObject properties) {
        if (!isSdkAvailable()) {
            return;
        }
        try {
            // If init hasn't run, getSdk returns null and the NullPointerException is caught and
            // printed below.
            getSdk().track(eventName, properties);
            Logger.logDebug("eventName: " + eventName);
            Logger.logDebug("properties: " + properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults are put first and stored entries copied over them. role_name and report_is_first
     * are then removed when present, the same shape the Sensors class produces.
     */
    public Map<String, Object> buildCommonProperties() {
        Map<String, Object> result = new HashMap<String, Object>();

        Map<String, Object> roleInfoMap = RoleInfoStore.getAllEntries();

        result.put("PID", AppInfo.getPid());
        result.put("area_id", 100);

        for (String key : roleInfoMap.keySet()) {
            result.put(key, roleInfoMap.get(key));
        }

        if (result.containsKey("role_name")) {
            result.remove("role_name");
        }

        if (result.containsKey("report_is_first")) {
            result.remove("report_is_first");
            result.remove("role_name");
        }


        return result;
    }

    // 角色升级事件
    public void levelUp(int newLevel) {
        if (!isSdkAvailable()) {
            return;
        }
        // The old level comes from RoleInfoStore, which this method doesn't update, so old_level
        // reflects whatever was last saved there.
        try {
            // 旧角色等级
            int oldLevel = RoleInfoStore.getRoleLevel();

            // 公共属性
            Map<String, Object> map = buildCommonProperties();
            JSONObject properties = new JSONObject(map);
            properties.put("old_level", oldLevel);
            properties.put("current_level", newLevel);

            // Calls track directly instead of trackEvent, so only the summary line below is
            // logged.
            getSdk().track("levelup", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_level", newLevel);
            // user_set overwrites latest_level each time.
            getSdk().user_set(jsonProfile);

            Logger.logDebug("levelup " + properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登陆事件
    public void login(int user_id, int role_id, String role_name, int role_level, int role_vip_level, int server_id) {
        if (!isSdkAvailable()) {
            return;
        }
        try {
            // The account id is built from role_id, so each role logs in as its own account: game
            // id 1001 and role 42 give "1001_100_42".
            String loginAccount = AppInfo.getGameId() + "_100_" + role_id;

            // Local copy of the field, so both calls use the same instance.
            ThinkingAnalyticsSDK sdk = getSdk();
            sdk.login(loginAccount);

            Map<String, Object> map = buildCommonProperties();
            JSONObject properties = new JSONObject(map);
            // Role fields come explicitly from the arguments, because buildCommonProperties reads
            // a store that this method doesn't update.
            properties.put("role_id", role_id);
            properties.put("role_name", role_name);
            properties.put("role_level", role_level);
            properties.put("role_vip_level", role_vip_level);

            properties.put("uuid", Q1PlatformSDK.uuid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());

            sdk.track("login", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_role_name", role_name);
            jsonProfile.put("latest_level", role_level);
            jsonProfile.put("latest_vip_level", role_vip_level);
            jsonProfile.put("latest_logintime", TimeUtil.formatNow());

            jsonProfile.put("latest_uuid", SdkUtils.getDeviceDetails());
            jsonProfile.put("latest_imei_idfa", SdkUtils.md5(SdkUtils.getDeviceSerial()));

            sdk.user_set(jsonProfile);

            // user_add adds 1 per login, keeping a running count in total_login.
            sdk.user_add("total_login", 1);

            Logger.logDebug("login " + properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 注册事件
    public void createRole(int server_id, String server_name, int role_id, String role_name, int role_level, int role_vip_level, int fee, int user_id, String user_name) {
        // user_name ends up in the first_user profile field.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();

            properties.put("first_pid", AppInfo.getPid());             // 玩家首次注册PID
            properties.put("first_pid_name", AppInfo.getPidName());    // 玩家首次注册PID名称

            properties.put("first_server_id", server_id);              // 玩家首次注册服务器ID
            properties.put("first_server_name", server_name);          // 玩家首次注册服务器名称
            properties.put("first_role_id", role_id);                  // 玩家首次注册角色ID
            properties.put("first_createtime", TimeUtil.formatNow());
            properties.put("first_area_id", 100); // 玩家首次注册运营分区

            properties.put("first_user_id", user_id);             // 玩家首次注册渠道平台帐号ID
            properties.put("first_user", user_name);              // 玩家首次注册渠道平台帐号名称

            // 玩家首次注册游戏ID
            properties.put("first_game_id", AppInfo.getGameId());

            // 玩家首次注册渠道ID
            properties.put("first_radid", AppInfo.getRadid());

            // 玩家首次注册推广活动ID
            properties.put("first_rsid", AppInfo.getRsid());

            // user_setOnce keeps values that are already set, so only the first createRole for a
            // user fills the first_* fields.
            getSdk().user_setOnce(properties);
            Logger.logDebug("setOnceUserProperties " + properties.toString());

            // totalPay has its own guard and try, so a failure there doesn't stop the create_role
            // event below.
            totalPay(fee);

            // Common properties come from RoleInfoStore, not from this method's arguments.
            Map<String, Object> map = buildCommonProperties();
            JSONObject createRoleProperties = new JSONObject(map);
            createRoleProperties.put("create_time", TimeUtil.formatNow());

            createRoleProperties.put("uuid", SdkUtils.getDeviceDetails());

            createRoleProperties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            createRoleProperties.put("radid", Q1PlatformSDK.radid());
            createRoleProperties.put("rsid", Q1PlatformSDK.rsid());

            getSdk().track("create_role", createRoleProperties);
            Logger.logDebug("createRole " + createRoleProperties.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 累计总充值 游戏内充值金额事件
    public void totalPay(long totalPay) {
        // The debug log below sits outside the try, so it runs even when user_add throws.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            getSdk().user_add("total_pay", totalPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logDebug("updateTotalRevenue " + totalPay);
    }

    // 初始化接口
    public void init(Context context) {
        // When the library is missing, sdk stays null; otherwise the instance is built from the
        // app id and server URL in MetaDataConfig.
        if (!isSdkAvailable()) {
            return;
        }
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, MetaDataConfig.getThinkingAppId(), MetaDataConfig.getThinkingUrl());
        Logger.logDebug("init ThinkingAnalyticsSDK ");
    }

    // 用户属性上传
    public void userSet(String properties) {
        // Parses the whole JSON string and overwrites each listed user property.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            getSdk().user_set(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为用户的某一数值型属性累加一个数值
     *
     * @param property 字段名称
     * @param value    数值
     */
    public void userAdd(String property, long value) {
        // Adds value to a numeric user property.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            getSdk().user_add(property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户的某一属性
     *
     * @param property 字段名称
     * @param value    字段值
     */
    public void userSetProperty(String property, Object value) {
        // Wraps one key/value pair in a JSONObject, because user_set takes an object.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put(property, value);
            getSdk().user_set(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common properties are written over the caller's keys, so a caller-supplied PID or area_id is
     * replaced.
     */
    public void track(String eventName, String properties) {
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject jsonProperties = new JSONObject(properties);
            Map<String, Object> map = buildCommonProperties();

            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                jsonProperties.put(key, map.get(key));
            }
            getSdk().track(eventName, jsonProperties);
            Logger.logDebug("eventName: " + eventName);
            Logger.logDebug("properties: " + jsonProperties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the super properties set through setSuperProperties; this call is not wrapped in a
     * try.
     */
    public void clearSuperProperties() {
        if (!isSdkAvailable()) {
            return;
        }
        getSdk().clearSuperProperties();
    }

    /**
     * 设置用户的属性，其值只设置一次，如果已设置又调用此接口将不会生效
     *
     * @param properties JSONObject类型的JSON属性字符串
     */
    public void userSetOnce(String properties) {
        // Only properties the user doesn't have yet are set.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            getSdk().user_setOnce(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户的某一属性，其值只设置一次，此接口不需要构建JSONObject调用
     *
     * @param property 字段名称
     * @param value    字段值
     */
    public void userSetOnceProperty(String property, Object value) {
        // Single-pair version of userSetOnce, building the JSONObject here.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put(property, value);
            getSdk().user_setOnce(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // vip升级事件
    public void vipLevelUp(int newLevel) {
        // Like levelUp, this reads the stored VIP level but never writes the new one back.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            // 旧角色vip等级
            int oldLevel = RoleInfoStore.getRoleVipLevel();
            // 公共属性
            Map<String, Object> roleProperties = buildCommonProperties();
            JSONObject properties = new JSONObject(roleProperties);
            properties.put("old_vip_level", oldLevel);
            properties.put("current_vip_level", newLevel);

            getSdk().track("vip_levelup", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_vip_level", newLevel);
            getSdk().user_set(jsonProfile);

            Logger.logDebug("vip_levelup  " + properties.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 游戏启动时调用一次，
    public void onStart() {
        // Uses the lowercase key pid, while buildCommonProperties uses PID. No common properties
        // are merged.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());

            jsonObject.put("uuid", SdkUtils.getDeviceDetails());
            // isFirst is sent only in on_start, since buildCommonProperties strips
            // report_is_first.
            jsonObject.put("isFirst", RoleInfoStore.getReportIsFirst());

            trackEvent("on_start", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK attaches these properties to the events that follow.
     */
    public void setSuperProperties(String superProperties) {
        if (!isSdkAvailable()) {
            return;
        }
        try {
            getSdk().setSuperProperties(new JSONObject(superProperties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 游戏被切换到后台时调用一次
    public void onPause() {
        // Same identifier payload as onResume; only JSONException is caught.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());

            jsonObject.put("uuid", SdkUtils.getDeviceDetails());

            trackEvent("on_pause", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 更新角色名
    public void updateName(String newName) {
        // The profile is updated before the event is sent. old_role_name is whatever RoleInfoStore
        // holds, since this method doesn't change the store.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_role_name", newName);
            getSdk().user_set(jsonProfile);

            Map<String, Object> map = buildCommonProperties();
            JSONObject properties = new JSONObject(map);
            properties.put("old_role_name", RoleInfoStore.getRoleName());
            properties.put("new_role_name", newName);
            getSdk().track("update_name", properties);
            Logger.logDebug("updateName " + properties.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field set by init; before init runs it is null, and most callers catch the
     * resulting NullPointerException in their try blocks.
     */
    private ThinkingAnalyticsSDK getSdk() {
        return sdk;
    }

    // 游戏从后台切换回前台时调用一次
    public void onResume() {
        // Same payload as onPause, sent as on_resume.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());

            jsonObject.put("uuid", SdkUtils.getDeviceDetails());

            trackEvent("on_resume", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
