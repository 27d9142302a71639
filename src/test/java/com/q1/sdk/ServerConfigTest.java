/*
 * Exercises the SDK's handling of the config the server returns at init. The code, sdkcode,
 * bankcode and data fields decide which value Q1SDKListener.sdkChange receives, what getSDKChange
 * returns, and whether an AppSdkCodeSet request is sent. Each test installs a config on the
 * PlatformServer and reinitialises through reinit. The code saved in the q1_app_info preferences
 * survives resetSdk and is cleared only by clearSavedCode. restoreConfig puts back the default
 * config (sdkcode 1) after every test.
 */
package com.q1.sdk;

import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest extends SdkTestSupport {
    /**
     * A one-entry data array. The empty-data test passes "[]" instead.
     */
    private static final String DATA = "[{\"key\":\"sdk\",\"value\":\"1\"}]";
    private final List<Integer> changes = new ArrayList<>();

    /**
     * Builds the reply body the server sends. A code of 0 makes it an error reply, as used in
     * configErrorGivesTheSavedCodeOr0.
     */
    private static JSONObject config(int code, int sdkCode, int bankCode, String data) throws Exception {
        return new JSONObject().put("code", code).put("data", new JSONArray(data)).put("sdkcode", sdkCode)
                .put("bankcode", bankCode).put("servicecontact", "kefu@sdkhost.example");
    }

    @Before
    public void awaitFirstConfig() {
        // Blocks until the @Before init's reply has been applied, so every test starts with 1 as
        // the saved code.
        await(() -> AppInfo.getAppSdkCode() == 1); // the default config's code, saved by the first init
    }

    @After
    public void restoreConfig() throws Exception {
        server.setConfig(config(1, 1, -1, DATA));
    }

    /** Inits anew against that config, with a listener recording sdkChange; the saved sdk code is kept. */
    private void reinit(JSONObject config) throws Exception {
        // Lets work still pending from the previous init finish before the singletons are wiped.
        settle();
        resetSdk();
        server.setConfig(config);
        Q1PlatformSDK.setDebug(true);
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            public void sdkChange(int state) { changes.add(state); }
        });
        assertTrue(Q1PlatformSDK.init(activity));
    }

    private void clearSavedCode() {
        // commit writes synchronously, so the next init cannot see the old code.
        activity.getApplication().getSharedPreferences("q1_app_info", 0).edit().clear().commit();
    }

    @Test
    public void sdkCode0Or1GoesToTheListenerAndIsSaved() throws Exception {
        clearSavedCode();
        // With nothing saved, sdkcode 0 reaches the listener as 0 and becomes what getSDKChange
        // returns.
        reinit(config(1, 0, -1, DATA).put("servicecontact", "help@i3.example"));
        await(() -> !changes.isEmpty());
        assertEquals(List.of(0), changes);
        assertEquals(0, Q1PlatformSDK.getSDKChange());
        assertEquals("help@i3.example", ServerConfig.getServiceContact());
    }

    @Test
    public void bankCodeIsSetOnceThroughAppSdkCodeSet() throws Exception {
        clearSavedCode();
        // sdkcode 2 with bankcode -1 gives the listener 0 and sends no AppSdkCodeSet request.
        reinit(config(1, 2, -1, DATA));
        await(() -> !changes.isEmpty());
        assertEquals(List.of(0), changes);

        clearSavedCode();
        int sets = server.requests("AppSdkCodeSet").size();
        // With nothing saved and bankcode 7, exactly one AppSdkCodeSet request goes out carrying
        // "7". The listener then gets 7, and getSDKChange returns 7.
        reinit(config(1, 2, 7, DATA));
        await(() -> changes.size() == 2);
        List<Map<String, String>> sent = server.requests("AppSdkCodeSet");
        assertEquals(sets + 1, sent.size());
        assertEquals("7", sent.get(sets).get("bankcode"));
        assertEquals(7, Q1PlatformSDK.getSDKChange());

        // the code is set: a new bank code gives the saved one without asking again
        reinit(config(1, 2, 8, DATA));
        await(() -> changes.size() == 3);
        assertEquals(List.of(0, 7, 7), changes);
        assertEquals(sets + 1, server.requests("AppSdkCodeSet").size());
    }

    @Test
    public void emptyDataLeavesTheCodeUnsetAndGetSdkChangeAsksAgain() throws Exception {
        clearSavedCode();
        // An empty data array sends no sdkChange. While the code is unset, getSDKChange returns 2
        // and triggers another MGetConfigData request.
        reinit(config(1, 1, -1, "[]"));
        settle();
        assertTrue(changes.isEmpty());
        int asked = server.requests("MGetConfigData").size();
        assertEquals(2, Q1PlatformSDK.getSDKChange());
        await(() -> server.requests("MGetConfigData").size() > asked);
    }

    @Test
    public void configErrorGivesTheSavedCodeOr0() throws Exception {
        // An error reply (code 0) falls back to the code saved by the first init, which is 1.
        // After the saved code is cleared, the same reply gives 0.
        reinit(config(0, 1, -1, DATA));
        await(() -> !changes.isEmpty());
        clearSavedCode();
        reinit(config(0, 1, -1, DATA));
        await(() -> changes.size() == 2);
        assertEquals(List.of(1, 0), changes);
        assertEquals(0, Q1PlatformSDK.getSDKChange());
    }
}
