/*
 * Checks that each Q1PlatformSDK reporting call sends one request to its server log method
 * carrying the expected fields. assertLogged counts the requests already recorded for that method,
 * runs the call, and waits until a new one appears. It then checks that new request's fields and
 * the app id. Each test feeds the key/value pairs it expects.
 */
package com.q1.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest extends SdkTestSupport {

    /** Runs the call and checks the one log it sends to that method: key, value, key, value... */
    private void assertLogged(String method, Runnable call, String... pairs) {
        // Requests are indexed from `before`, so this run's request is the first one added after
        // the call.
        int before = server.requests(method).size();
        call.run();
        await(() -> server.requests(method).size() > before);
        Map<String, String> sent = server.requests(method).get(before);
        for (int i = 0; i < pairs.length; i += 2) {
            // The key is the failure message, so a mismatch names the field.
            assertEquals(pairs[i], pairs[i + 1], sent.get(pairs[i]));
        }
        // Every log must carry app id 10086, whichever method it goes to.
        assertEquals("10086", sent.get("appid"));
    }

    @Test
    public void roleUserLoginAndStartEventsReachTheLoginLog() {
        assertLogged("AddAppLoginLog", () -> Q1PlatformSDK.roleCreate(1, 501, "hero", 3, "x1"),
                "event", "rolecreate", "eventtype", "1", "roleid", "501", "rolename", "hero", "level", "3", "extra", "x1");
        assertLogged("AddAppLoginLog", () -> Q1PlatformSDK.roleLogin(2, 502, "mage", 4, "x2"),
                "event", "rolelogin", "eventtype", "2", "roleid", "502", "rolename", "mage", "level", "4", "extra", "x2");
        assertLogged("AddAppLoginLog", () -> Q1PlatformSDK.userEvent(5, 503, "rogue", 6, "a", "b", "c"),
                "event", "userevent", "eventtype", "5", "roleid", "503", "rolename", "rogue", "level", "6",
                "extra1", "a", "extra2", "b", "extra3", "c");
        assertLogged("AddAppLoginLog", () -> Q1PlatformSDK.loginInfo(7, 504, "monk", 8, "s9", "v1"),
                "event", "logininfo", "eventtype", "7", "roleid", "504", "rolename", "monk", "level", "8",
                "serverid", "s9", "extra", "v1");
        assertLogged("AddAppLoginLog", () -> Q1PlatformSDK.startEvent("open", "menu"), "event", "open", "label", "menu");
    }

    @Test
    public void levelUpReachesTheLevelLog() {
        assertLogged("AddAppUserLevelLog", () -> Q1PlatformSDK.levelUp(9, 505, "paladin", 10, "quest"),
                "eventtype", "9", "roleid", "505", "rolename", "paladin", "level", "10", "extra", "quest");
    }

    @Test
    public void bothPaymentReportsReachThePayLog() {
        // The two reportPayment overloads fill different fields: this one sets order number, price
        // and goods, and the other sets server, role and extra1 to extra3.
        assertLogged("AddAppPayLog", () -> Q1PlatformSDK.reportPayment(1, "ORD1", 600, "gem", "g01", "ex"),
                "paytype", "1", "orderno", "ORD1", "price", "600", "goodsname", "gem", "goodsid", "g01", "extra", "ex");
        assertLogged("AddAppPayLog", () -> Q1PlatformSDK.reportPayment(2, "s1", 506, "hero", "600", "CNY", "csv"),
                "paytype", "2", "serverid", "s1", "roleid", "506", "rolename", "hero",
                "extra1", "600", "extra2", "CNY", "extra3", "csv");
    }
}
