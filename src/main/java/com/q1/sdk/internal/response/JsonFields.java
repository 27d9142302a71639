/*
 * Static readers for fields of a server response JSON. optInt and optString return defaults rather
 * than throwing when a field is missing, so flags such as istry read as false when absent.
 */
package com.q1.sdk.internal.response;

import org.json.JSONObject;

/**
 * 解析网络返回的json数据,封装数据结构
 */
public class JsonFields {
    public static int getCanBind(JSONObject json) {
        return json.optInt("canbind");
    }

    static int getPid(JSONObject json) {
        return json.optInt("pid");
    }

    static int getUser(JSONObject json) {
        return json.optInt("user");
    }

    static String getSession(JSONObject json) {
        return json.optString("session");
    }

    static int getCode(JSONObject json) {
        // Defaults to -9 when absent or not an int, which ResultCodeResolver maps to a common
        // message key.
        return json.optInt("code", -9);
    }

    static String getMessage(JSONObject json) {
        return json.optString("message", "");
    }

    static String getOpenInfo(JSONObject json) {
        return json.optString("openInfo", "");
    }

    static boolean isTry(JSONObject json) {
        return json.optInt("istry", 0) == 1;
    }

    static int getNonKid(JSONObject json) {
        // A missing non_kid yields an empty string, so parseInt throws NumberFormatException
        // rather than returning a default.
        return Integer.parseInt(json.optString("non_kid"));
    }

    static boolean isBindPhone(JSONObject json) {
        return json.optInt("isbindphone") == 1;
    }

    static boolean isBindEmail(JSONObject json) {
        return json.optInt("isbindemail") == 1;
    }
}
