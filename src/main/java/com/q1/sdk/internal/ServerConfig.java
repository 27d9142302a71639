/*
 * Holds the values from the server's init config in static fields, which update overwrites
 * together.
 */
package com.q1.sdk.internal;

import org.json.JSONObject;

/**
 * The config the server sends at init (MGetConfigData).
 */
public class ServerConfig {
    /**
     * All three values keep their defaults (-1, -1, "") until update runs.
     */
    private static int sdkCode = -1;
    private static int bankCode = -1;
    private static String serviceContact = "";

    public static void update(JSONObject json) {
        // A missing or non-numeric field gives -1, the same as the initial value.
        sdkCode = json.optInt("sdkcode", -1);
        bankCode = json.optInt("bankcode", -1);
        serviceContact = json.optString("servicecontact", "");
    }

    public static int getSdkCode() {
        return sdkCode;
    }

    public static int getBankCode() {
        return bankCode;
    }

    public static String getServiceContact() {
        return serviceContact;
    }
}
