/*
 * Maps an integer command to the full HTTP URL for that request. A base address is chosen first
 * from the command's service group and from Q1SdkManager's review and debug flags, then a method
 * path for the command is appended. The command numbers are the same ones ResultCodeResolver uses
 * to pick message keys.
 */
package com.q1.sdk.internal.response;

import com.q1.sdk.internal.Q1SdkManager;

class ApiEndpoints {

    static String buildUrl(int command) {
        // Both steps append to this one builder, so the host must be chosen before the switch adds
        // the method name.
        StringBuilder builder = new StringBuilder();
        // Review hosts win over test (debug) hosts when both flags are set.
        boolean review = Q1SdkManager.getInstance().isReview();
        // The flags are read on every call, so a mode change takes effect on the next URL built.
        boolean debug = Q1SdkManager.getInstance().isDebug();

        // 按命令号选择服务器地址
        if (command == 9 ||
                command == 10 ||
                command == 11 ||
                command == 14 ||
                command == 26) {
            // Log commands 9, 10, 11, 14 and 26 go to the /api/ host, and each of their paths
            // below starts with AppLog/.
            builder.append(review
                ? "https://appdata-review.sdkhost.example/api/"
                : debug ? "http://appdata.4g.sdkhost.example:800/api/" : "https://appdata.playhost.example/api/");
        } else if (command == 2 || command == 8
                || command == 27) {
            // Login-related commands 2, 8 and 27 share the login host.
            builder.append(review
                ? "https://login-review.sdkhost.example/mapi.asmx/"
                : debug ? "http://login.4g.sdkhost.example:800/mapi.asmx/" : "https://login1.playhost.example/mapi.asmx/");
        } else if (command == 25) {
            // Only command 25 uses the payment host.
            builder.append(review
                ? "http://p-m-review.sdkhost.example/payment/"
                : debug ? "http://p-m.4g.playhost.example:800/payment/" : "https://p-m.playhost.example/payment/");
        } else {
            // Every other command, including any not listed in the switch, falls to the passport
            // host.
            builder.append(review
                ? "https://passport-review.sdkhost.example/mapi.asmx/"
                : debug ? "http://passport.4g.sdkhost.example:800/mapi.asmx/" : "https://passport.playhost.example/mapi.asmx/");
        }
        switch (command) {
            case 7:
                builder.append("MUserRegisterV2");
                break;
            case 3:
                builder.append("MRegisterVerifyCodeV2");
                break;
            case 8:
                builder.append("MCheckUserV2");
                break;
            case 2:
                builder.append("MUserLogOnV2");
                break;
            case 27:
                builder.append("MOpenUserLogOn");
                break;
            case 16:
                builder.append("MCheckUserNameExists");
                break;
            case 4:
                builder.append("MRegisterByPWDCheck");
                break;
            case 12:
                builder.append("MRegisterByPWD");
                break;
            case 6:
                builder.append("MForgotPasswordV2");
                break;
            case 5:
                builder.append("MSetPasswordAIVerifyCode");
                break;
            case 17:
                builder.append("MSetPasswordAICheck");
                break;
            case 18:
                builder.append("MSetPasswordAI");
                break;
            case 19:
                builder.append("MBindPhoneVerifyCode");
                break;
            case 20:
                builder.append("MBindPhone");
                break;
            case 21:
                builder.append("MBindEmailVerifyCode");
                break;
            case 22:
                builder.append("MBindEmail");
                break;
            case 23:
                builder.append("MSetPassword");
                break;
            case 13:
                builder.append("MRealNameAuthent");
                break;
            case 15:
                builder.append("MGetConfigData");
                break;
            case 25:
                builder.append("MOrderAdd");
                break;
            case 9:
                builder.append("AppLog/AddAppStartLog");
                break;
            case 10:
                builder.append("AppLog/AddAppLoginLog");
                break;
            case 11:
                builder.append("AppLog/AddAppUserLevelLog");
                break;
            case 14:
                builder.append("AppLog/AddAppPayLog");
                break;
            case 26:
                builder.append("AppLog/AppSdkCodeSet");
                break;
            default:
                builder.append((String) null);
                break;
        }

        return builder.toString();
    }

}
