/*
 * Builds the url-encoded form body of one platform request. The constructor fills in the app,
 * device and time values, and the user and session too when SdkUtils.hasLoginToken() is true. Each
 * API call then adds its own values through put, and encode appends the sign and joins everything
 * into key=value pairs.
 */
package com.q1.sdk.internal;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form parameters of one server request: the app, device and session values every request
 * carries, the call's own values, and a sign over them.
 */
public class AccountRequest {
    /**
     * A LinkedHashMap keeps insertion order, so the body lists the common values first, then the
     * call's own values, then sign.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public AccountRequest() {
        put("appid", AppInfo.getAppId());
        put("pid", AppInfo.getPid());
        put("puid", AppInfo.getPuid());
        put("radid", AppInfo.getRadid());
        put("rsid", AppInfo.getRsid());
        put("installid", AppInfo.getInstallId());
        put("uuid", SdkUtils.getDeviceDetails());
        put("deviceid", SdkUtils.getDeviceId());
        put("androidid", SdkUtils.getAndroidId());
        put("version", SdkUtils.getAppVersionName());
        put("locale", SdkUtils.getLocaleParam());
        put("time", SdkUtils.getTimestamp());
        if (SdkUtils.hasLoginToken()) {
            put("user", AccountStore.getInstance().getUserIdString());
            put("session", AccountStore.getInstance().getSession());
        }
    }

    public AccountRequest put(String key, Object value) {
        // A null value is stored as an empty string. Putting a key again replaces its value but
        // keeps the key's original place in the order.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String encode() {
        // The sign covers only appid, time and the app key, not the other values. Calling encode
        // twice re-puts sign in its first position.
        put("sign", SdkUtils.md5(params.get("appid") + params.get("time") + SdkUtils.getAppKey()));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Only values are percent-encoded, not keys, so "a b&c" is sent as "a%20b%26c".
            body.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
        }
        return body.toString();
    }
}
