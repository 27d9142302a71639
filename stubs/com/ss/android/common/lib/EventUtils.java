// Stand-in for the Toutiao (ByteDance) attribution SDK's EventUtils, not the real SDK: each event is
// only logged and recorded in TeaAgent.events.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        // Drops all but amount and success, unlike the real SDK.
        TeaAgent.record("purchase " + currencyAmount + " " + isSuccess);
    }

    public static void setRegister(String method, boolean isSuccess) {
        TeaAgent.record("register " + method + " " + isSuccess);
    }

    public static void setLogin(String method, boolean isSuccess) {
        TeaAgent.record("login " + method + " " + isSuccess);
    }
}
