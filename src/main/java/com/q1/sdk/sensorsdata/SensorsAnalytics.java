/*
 * Reports game events and user-profile updates to the Sensors Analytics SDK through a lazily
 * created singleton. getSensorsApi looks up the SDK's shared instance and returns null when the
 * library can't be reached, and many entry points check it first and return early with a debug
 * log. Event methods merge the map from buildCommonProperties (PID, a fixed area_id and every
 * RoleInfoStore entry) with event-specific fields and send the result through trackEvent. Profile
 * methods call profileSet, profileSetOnce, profileIncrement or profileAppend directly. init
 * creates the shared instance with the configured server URL, and login and createRole save role
 * data to RoleInfoStore so that later events carry it.
 */
package com.q1.sdk.sensorsdata;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.storage.MetaDataConfig;
import com.q1.sdk.storage.RoleInfoStore;
import com.q1.sdk.storage.TimeUtil;
import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.SdkUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据
 */
public class SensorsAnalytics {

    /**
     * Tag for every android.util.Log call in this class; other messages go through Logger instead.
     */
    private static final String logTag = "a";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile SensorsAnalytics instance = null;

    /**
     * Private so that getInstance is the only way to get the object.
     */
    private SensorsAnalytics() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the object exists, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static SensorsAnalytics getInstance() {
        if (instance == null) {
            synchronized (SensorsAnalytics.class) {
                if (instance == null) {
                    instance = new SensorsAnalytics();
                }
            }
        }
        return instance;
    }

    // 打点
    private void trackEvent(String eventName, JSONObject properties) {
        // Shared sender for most events; when the SDK is unreachable the event is dropped with a
        // debug message rather than an exception.
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            // The two debug logs run only after track returns, so when track throws, only the
            // failure line is logged.
            getSensorsApi().track(eventName, properties);
            Log.d(logTag, "eventName: " + eventName);
            Log.d(logTag, "properties: " + properties.toString());
        } catch (Exception e) {
            Log.d(logTag, "track:" + eventName + " Exception");
        }
    }

    /**
     * Returns null instead of throwing when the Sensors library isn't usable at runtime: a missing
     * method throws NoSuchMethodException and a missing class surfaces as a LinkageError, and both
     * are swallowed. Callers read null as "not initialised".
     */
    private SensorsDataAPI getSensorsApi() {
        SensorsDataAPI api = null;
        try {
            // The result of getMethod is discarded; only whether it throws matters, and that
            // happens before sharedInstance is called.
            SensorsDataAPI.class.getMethod("sharedInstance");
            api = SensorsDataAPI.sharedInstance();
        } catch (Exception | LinkageError e) {
        }
        return api;
    }




    // 公共属性
    private Map<String, Object> buildCommonProperties() {
        // Defaults go in first and the stored entries are copied over them, so a stored key named
        // PID or area_id would replace the default. role_name and report_is_first are then
        // stripped. For example, a store holding role_name and role_level yields PID, area_id=100
        // and role_level only.
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> roleInfoMap = RoleInfoStore.getAllEntries();

        result.put("PID", AppInfo.getPid());
        result.put("area_id", 100);

        for (String key : roleInfoMap.keySet()) {
            result.put(key, roleInfoMap.get(key));
        }

        // Map.remove does nothing when the key is absent, so no containsKey check is needed here.
        result.remove("role_name");
        result.remove("report_is_first");

        return result;
    }

    /**
     * 角色升级事件
     */
    public void levelUp(int newLevel) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }

        // The stored level is read before it is overwritten, so the event can report both values.
        // It is saved before tracking, so the new level is kept even if a later step throws.
        try {
            // 旧角色等级
            int oldLevel = RoleInfoStore.getRoleLevel();

            // 保存新的角色等级
            RoleInfoStore.setRoleLevel(newLevel);

            // 公共属性
            Map<String, Object> map = buildCommonProperties();
            // The JSONObject starts from the common map, and old_level and current_level are put
            // afterwards, so they override stored keys with the same names.
            JSONObject properties = new JSONObject(map);
            properties.put("old_level", oldLevel);
            properties.put("current_level", newLevel);
            trackEvent("levelup", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_level", newLevel);
            // profileSet overwrites latest_level on every level-up, unlike the first_* fields in
            // createRole, which are set only once.
            getSensorsApi().profileSet(jsonProfile);
            Logger.logDebug("profileSet " + jsonProfile.toString());
        } catch (Exception e) {
            Log.d(logTag, "levelUp: Exception");
        }
    }

    /**
     * 登陆事件
     */
    public void login(int user_id, int role_id, String role_name, int role_level, int role_vip_level, int server_id) {
        if (getSensorsApi() == null) {
            Logger.logDebug("init first ...");
            return;
        }

        try {
            // Role data is saved first so that buildCommonProperties below already reads this
            // role's values.
            RoleInfoStore.saveRoleInfo(user_id, role_id, role_name, role_level, role_vip_level, server_id);
            // Account id is built as "<gameId>_100_<user_id>". For example, game id 1001 for
            // user 7 gives "1001_100_7".
            String loginAccount = AppInfo.getGameId() + "_100_" + user_id;

            // Switches the Sensors identity to the account id, so the event and profile updates
            // that follow attach to that account.
            getSensorsApi().login(loginAccount);

            Map<String, Object> map = buildCommonProperties();
            JSONObject properties = new JSONObject(map);

            // buildCommonProperties strips role_name, so it is put back here from the argument.
            properties.put("role_name", role_name);

            properties.put("uuid", Q1PlatformSDK.uuid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());

            trackEvent("login", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_role_name", role_name);
            jsonProfile.put("latest_level", role_level);
            jsonProfile.put("latest_vip_level", role_vip_level);
            jsonProfile.put("latest_login_time", TimeUtil.formatNow());

            jsonProfile.put("latest_uuid", SdkUtils.getDeviceDetails());
            // This profile field holds an MD5 of the device serial, while the event above takes
            // imei_idfa from Q1PlatformSDK.imeiMD5.
            jsonProfile.put("latest_imei_idfa", SdkUtils.md5(SdkUtils.getDeviceSerial()));

            getSensorsApi().profileSet(jsonProfile);
            Logger.logDebug("profileSet " + jsonProfile.toString());

            // Adds 1 on each pass through login, so total_login counts logins on the profile.
            getSensorsApi().profileIncrement("total_login", 1);

        } catch (Exception e) {
            Log.d(logTag, "login: Exception");
        }

    }

    /**
     * 注册事件
     */
    public void createRole(int server_id, String server_name, int role_id, String role_name, int role_level, int role_vip_level, int fee, int user_id, String user_nick) {
        if (getSensorsApi() == null) {
            Logger.logError("init first ...");
            return;
        }

        // 保存用户信息到本地
        RoleInfoStore.saveRoleInfo(user_id, role_id, role_name, role_level, role_vip_level, server_id);

        // saveRoleInfo above runs outside this try, so an exception from it reaches the caller
        // instead of being logged.
        try {
            JSONObject properties = new JSONObject();

            properties.put("first_pid", AppInfo.getPid());
            properties.put("first_pid_name", AppInfo.getPidName());

            properties.put("first_server_id", server_id);
            properties.put("first_server_name", server_name);
            properties.put("first_role_id", role_id);
            properties.put("first_create_time", TimeUtil.formatNow());
            properties.put("first_area_id", 100);

            properties.put("first_user_id", user_id);
            properties.put("first_user", user_nick);

            properties.put("first_game_id", AppInfo.getGameId());
            properties.put("first_radid", AppInfo.getRadid());
            properties.put("first_rsid", AppInfo.getRsid());

            // profileSetOnce writes the first_* fields only if they aren't set yet, so a later
            // createRole for the same user leaves the earlier values in place.
            getSensorsApi().profileSetOnce(properties);
            Logger.logDebug("setOnceUserProperties " + properties.toString());

            // Adds fee (widened from int to long) to the cumulative total_pay profile counter;
            // totalPay applies its own init check.
            totalPay(fee);

            // Built after saveRoleInfo, so the create_role event carries the new role's stored
            // fields.
            Map<String, Object> map = buildCommonProperties();
            JSONObject createRoleProperties = new JSONObject(map);
            createRoleProperties.put("create_time", TimeUtil.formatNow());


            createRoleProperties.put("uuid", SdkUtils.getDeviceDetails());

            createRoleProperties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            createRoleProperties.put("radid", Q1PlatformSDK.radid());
            createRoleProperties.put("rsid", Q1PlatformSDK.rsid());

            trackEvent("create_role", createRoleProperties);

        } catch (Exception e) {
            Log.d(logTag, "createRole: Exception");
        }
    }

    /**
     * 游戏内充值金额事件
     */
    public void totalPay(long amount) {
        // Delegates to incrementProfile, which applies the init guard and catches SDK exceptions,
        // so repeated calls accumulate into total_pay.
        incrementProfile("total_pay", amount);
    }

    /**
     * 更新角色名事件
     */
    public void updateName(String newName) {

        // Has no init guard of its own; setProfile and trackEvent each check. The old name is read
        // from RoleInfoStore before setRoleName replaces it, and if an earlier step throws, the
        // stored name stays unchanged.
        try {
            setProfile("latest_role_name", newName);

            // Unlike most events, update_name carries no common properties.
            JSONObject properties = new JSONObject();

            properties.put("old_role_name", RoleInfoStore.getRoleName());
            properties.put("new_role_name", newName);
            trackEvent("update_name", properties);

            RoleInfoStore.setRoleName(newName);

        } catch (Exception e) {
            Log.d(logTag, "updateName: Exception");
        }
    }


    /**
     * Single-property profile wrappers like this one print exceptions with printStackTrace instead
     * of logging them under logTag.
     */
    public void incrementProfile(String property, long value) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileIncrement(property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProfileOnce(String property, Object value) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            // Sets the property only if the profile doesn't have it yet.
            getSensorsApi().profileSetOnce(property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public event API that takes properties as a JSON string; a malformed string throws inside
     * the try, and the event is dropped with a log line.
     */
    public void track(String eventName, String properties) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            JSONObject jsonProperties = new JSONObject(properties);
            Map<String, Object> map = buildCommonProperties();

            // Common properties are written over the caller's keys. For example, a caller-supplied
            // PID of 1 is replaced by AppInfo.getPid().
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                jsonProperties.put(key, map.get(key));
            }

            trackEvent(eventName, jsonProperties);
        } catch (Exception e) {
            Log.d(logTag, "track:" + eventName + " Exception");
        }
    }

    /**
     * Returns true only when every step completes; if a class lookup or SDK call throws an
     * Exception, the catch leaves the result false. Class.forName throws ClassNotFoundException
     * when the library isn't bundled.
     */
    public boolean init(Context context) {
        boolean isSensorsDataInit = false;
        try {
            Class.forName("com.sensorsdata.analytics.android.sdk.SensorsDataAPI");
            Class.forName("com.sensorsdata.analytics.android.sdk.SAConfigOptions");
            SAConfigOptions options = new SAConfigOptions(MetaDataConfig.getSensorsUrl());
            SensorsDataAPI.sharedInstance(context, options);
            // Auto-tracking is limited to app start and app end events.
            List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<SensorsDataAPI.AutoTrackEventType>();
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            getSensorsApi().enableAutoTrack(eventTypeList);
            isSensorsDataInit = true;
        } catch (Exception e) {
        }
        return isSensorsDataInit;
    }

    /**
     * Clears the super properties previously registered through registerSuperProperties.
     */
    public void clearSuperProperties() {
        getSensorsApi().clearSuperProperties();
    }

    /**
     * vip升级事件
     */
    public void vipLevelUp(int newLevel) {
        // Unlike levelUp, the stored VIP level is updated only after the event and profileSet
        // succeed, so an exception leaves the old VIP level stored.
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }

        try {
            // 旧角色vip等级
            int oldLevel = RoleInfoStore.getRoleVipLevel();

            // 公共属性
            Map<String, Object> roleProperties = buildCommonProperties();
            // Common properties come first, and old_vip_level and current_vip_level are added on
            // top.
            JSONObject properties = new JSONObject(roleProperties);
            properties.put("old_vip_level", oldLevel);
            properties.put("current_vip_level", newLevel);
            trackEvent("vip_levelup", properties);

            JSONObject jsonProfile = new JSONObject();
            jsonProfile.put("latest_vip_level", newLevel);
            getSensorsApi().profileSet(jsonProfile);

            // 保存新的vip角色等级
            RoleInfoStore.setRoleVipLevel(newLevel);

        } catch (Exception e) {
            Log.d(logTag, "vipLevelUp: Exception");
        }
    }

    /**
     * Super properties registered here are added by the SDK to later events; a parse error or
     * unavailable SDK ends in the catch.
     */
    public void registerSuperProperties(String superProperties) {
        try {
            getSensorsApi().registerSuperProperties(new JSONObject(superProperties));
        } catch (Exception e) {
            Log.d(logTag, "registerSuperProperties: Exception");
        }
    }

    /**
     * Overwrites the named profile property with any value the SDK accepts.
     */
    public void setProfile(String property, Object value) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSet(property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * profileAppend adds the string to a list-type profile property rather than replacing it.
     */
    public void appendProfile(String property, String value) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileAppend(property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏启动时调用一次
     */
    public void onStart() {
        // Has no guard of its own; trackEvent checks the SDK. The payload skips
        // buildCommonProperties, and isFirst is sent only here, since buildCommonProperties strips
        // report_is_first. Only JSONException is caught.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PID", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());
            jsonObject.put("uuid", SdkUtils.getDeviceDetails());
            jsonObject.put("isFirst", RoleInfoStore.getReportIsFirst());

            trackEvent("on_start", jsonObject);
        } catch (JSONException e) {
            Log.d(logTag, "onStart: Exception");
        }
    }

    /**
     * Without a guard, an unavailable SDK makes getSensorsApi return null, and the resulting
     * NullPointerException is caught and printed here.
     */
    public void setOnceProfileFromJson(String profileJson) {
        try {
            getSensorsApi().profileSetOnce(new JSONObject(profileJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏被切换到后台时调用一次
     */
    public void onPause() {
        // Same identifier payload as onResume, without isFirst and without common properties.
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PID", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());
            jsonObject.put("uuid", SdkUtils.getDeviceDetails());

            trackEvent("on_pause", jsonObject);
        } catch (Exception e) {
            Log.d(logTag, "onPause: Exception");
        }
    }

    /**
     * Parses the whole JSON string and overwrites each listed profile property in one call.
     */
    public void setProfileFromJson(String profileJson) {
        if (getSensorsApi() == null) {
            Logger.logDebug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSet(new JSONObject(profileJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏从后台切换回前台时调用一次
     */
    public void onResume() {
        // No guard of its own; trackEvent performs the SDK check before sending.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PID", Q1PlatformSDK.pid());
            jsonObject.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            jsonObject.put("radid", Q1PlatformSDK.radid());
            jsonObject.put("rsid", Q1PlatformSDK.rsid());
            jsonObject.put("uuid", SdkUtils.getDeviceDetails());

            trackEvent("on_resume", jsonObject);
        } catch (JSONException e) {
            Log.d(logTag, "onResume: Exception");
        }
    }


}
