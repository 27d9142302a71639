/*
 * Turns a command number and server result code into a string resource id for the user message.
 * buildKey forms a resource name, sharing keys for common codes and otherwise using a prefix per
 * command. lookupMessageId resolves that name through ResourceUtil, falling back to a generic
 * error string if the lookup throws. isSuccess defines the single success code used by
 * CallbackHelper.
 */
package com.q1.sdk.internal.response;

import android.text.TextUtils;

import com.q1.sdk.internal.ResourceUtil;

/**
 * 根据不同的页面command,获取对应页面的不同的结果
 */

public final class ResultCodeResolver {

    /**
     * volatile so the double-checked locking in getInstance never sees a partly built object.
     */
    private volatile static ResultCodeResolver instance;

    private ResultCodeResolver() {
    }

    private int lookupMessageId(String key) {
        // Any exception from ResourceUtil.getString is printed and replaced by the id of the
        // generic request error string.
        try {
            return ResourceUtil.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return ResourceUtil.getString("Q1_Resp_Request_Code_Error");
        }
    }

    public static ResultCodeResolver getInstance() {
        if (instance == null) {
            synchronized (ResultCodeResolver.class) {
                if (instance == null) {
                    instance = new ResultCodeResolver();
                }
            }
        }
        return instance;
    }

    private String buildKey(int command, int responseCode) {
        String codeName = String.valueOf(responseCode);
        String keyFmt = null;

        // Codes 0, 2 and 3 ignore the command: code 2 gives Q1_Resp_Common_2.
        if (responseCode == 0 || responseCode == 2 || responseCode == 3) {
            keyFmt = "Q1_Resp_Common_%s";
            return String.format(keyFmt, codeName);
        } else if (responseCode < 0) {
            // Negative codes are written with an N prefix: -4 becomes N4, so command 2 gives
            // Q1_Resp_Login_N4.
            codeName = "N" + String.valueOf(Math.abs(responseCode));

            // -9, the value JsonFields.getCode returns when code is missing, maps to
            // Q1_Resp_Common_N9 for every command.
            if (responseCode == -9) {
                keyFmt = "Q1_Resp_Common_%s";
                return String.format(keyFmt, codeName);
            }
        }

        switch (command) {
            case 2:
                keyFmt = "Q1_Resp_Login_%s";
                break;

            case 3:
                keyFmt = "Q1_Resp_RegisterVerifyCode_%s";
                break;

            case 5:
                keyFmt = "Q1_Resp_ForgetPasswordVerifyCode_%s";
                break;

            case 17:
                keyFmt = "Q1_Resp_ForgetCheckCode_%s";
                break;

            case 7:
                keyFmt = "Q1_Resp_UserRegister_%s";
                break;
            case 4:
                keyFmt = "Q1_Resp_MRegisterByPWDCheck_%s";
                break;

            case 8:
                keyFmt = "Q1_Resp_Bind_%s";
                break;

            case 12:
                keyFmt = "Q1_Resp_SetPassword_%s";
                break;
            case 6:
                keyFmt = "Q1_Resp_ForgetPassword_%s";
                break;

            case 13:
                keyFmt = "Q1_Resp_IdAuth_%s";
                break;

            case 18:
                keyFmt = "Q1_Resp_ForgetSetPwd_%s";
                break;

            case 19:
                keyFmt = "Q1_Resp_MBindPhoneVerifyCode_%s";
                break;
            case 20:
                keyFmt = "Q1_Resp_MBindPhone_%s";
                break;

            case 21:
                keyFmt = "Q1_Resp_MBindEmailVerifyCode_%s";
                break;
            case 22:
                keyFmt = "Q1_Resp_MBindEmail_%s";
                break;

            case 23:
                keyFmt = "Q1_Resp_MSetPassword_%s";
                break;
            case 16:
                keyFmt = "Q1_Resp_UserNameExists_%s";
                break;
            case 27:
                keyFmt = "Q1_Resp_MOpenUserLogOn_%s";
                break;

            default:
                break;
        }

        // Commands without a prefix, such as 25 or 15, throw instead of producing a key.
        if (TextUtils.isEmpty(keyFmt)) {
            throw new IllegalArgumentException("Commands : " + command + ", code : "
                + responseCode + " doesn't exists ");
        }
        return String.format(keyFmt, codeName);
    }

    public int getMessageId(int command, int responseCode) {
        // The IllegalArgumentException from buildKey is raised before lookupMessageId runs, so its
        // catch does not apply and the exception reaches the caller.
        String key = buildKey(command, responseCode);
        return lookupMessageId(key);
    }

    public boolean isSuccess(int resultCode) {
        // Only 1 means success; every other code, including 0, is treated as an error.
        return resultCode == 1;
    }
}
