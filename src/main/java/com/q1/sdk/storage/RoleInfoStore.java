/*
 * Persists the current game role's details in a private SharedPreferences file named
 * sensors_role_info, through static setters and getters. init must be called with a Context before
 * any other method, because every read and write goes through the static prefs field, which is
 * null until then. Later init calls keep the first instance. Writes use apply, so the in-memory
 * values change at once while saving to disk is queued asynchronously.
 */
package com.q1.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class RoleInfoStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            synchronized (RoleInfoStore.class) {
                prefs = context.getSharedPreferences("sensors_role_info",
                        Context.MODE_PRIVATE);
            }
        }
    }

    public static void saveRoleInfo(int userId, int roleId, String roleName, int roleLevel, int vipLevel, int serverId) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // The whole role record is skipped when the name is null or empty, so none of the six
        // values is written in that case.
        if (!TextUtils.isEmpty(roleName)) {
            editor.putInt("role_id", roleId);
            editor.putString("role_name", roleName);
            editor.putInt("role_level", roleLevel);
            editor.putInt("game_user_id", userId);
            editor.putInt("role_vip_level", vipLevel);
            editor.putInt("server_id", serverId);
            editor.apply();
        }
    }

    public static void setRoleVipLevel(int vipLevel) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("role_vip_level", vipLevel);
        editor.apply();
    }

    public static void setRoleLevel(int level) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("role_level", level);
        editor.apply();
    }

    public static void setRoleName(String name) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("role_name", name);
        editor.apply();
    }

    public static void setReportIsFirst(int isFirst) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("report_is_first", isFirst);
        editor.apply();
    }

    /**
     * Getters return defaults for keys never written: an empty name, -1 for role and VIP level,
     * and 1 for the first-report flag.
     */
    public static String getRoleName() {
        return getPrefs().getString("role_name", "");
    }

    public static int getRoleLevel() {
        return getPrefs().getInt("role_level", -1);
    }

    public static int getRoleVipLevel() {
        return getPrefs().getInt("role_vip_level", -1);
    }

    public static int getReportIsFirst() {
        return getPrefs().getInt("report_is_first", 1);
    }

    private static SharedPreferences getPrefs() {
        return prefs;
    }

    public static Map<String, Object> getAllEntries() {
        // Unchecked cast of the whole preference map; values written by this class are Integer or
        // String.
        return (Map<String, Object>) getPrefs().getAll();
    }
}
