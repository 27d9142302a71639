/*
 * Robolectric tests of BenjieProxyActivity and of BenjieUnityPlayerActivity's U3d* entry points.
 * What the game would receive is read from the UnityPlayer stub's message list, and what the SDK
 * sent is read from the test server's request log. Before each test, the message list is cleared
 * and a fresh game activity is set up, so messages sent during onCreate, such as the init
 * notification, are the first entries. Tests that depend on main-thread or worker-thread work idle
 * the main looper, or await and settle, before asserting.
 */
package com.solberen.android;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.SdkTestSupport;
import com.solberen.android.sdk.UnityPlatformDelegate;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest extends SdkTestSupport {
    private ActivityController<BenjieUnityPlayerActivity> controller;
    private BenjieUnityPlayerActivity game;

    @Before
    public void startGame() {
        // messages is static and outlives each test. It is cleared before the activity is built so
        // that this test's onCreate messages come first.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(BenjieUnityPlayerActivity.class).setup();
        game = controller.get();
        Q1PlatformSDK.setDebug(true);
    }

    /**
     * Collects the payload (the third element) of every message sent to the given method, in send
     * order. Iterating a synchronizedList needs the list's own lock, because SDK worker threads
     * may still be adding messages.
     */
    private List<String> sent(String method) {
        List<String> payloads = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    payloads.add(message[2]);
                }
            }
        }
        return payloads;
    }

    @Test
    public void launcherStartsTheGameWithItsExtrasOnlyAsTaskRoot() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from", "launcher");
        BenjieProxyActivity proxy = Robolectric.buildActivity(BenjieProxyActivity.class, launch).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(BenjieUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("launcher", started.getStringExtra("from"));

        // The same launch intent, but the proxy is not the task root: it finishes itself during
        // create and starts no activity.
        ActivityController<BenjieProxyActivity> again = Robolectric.buildActivity(BenjieProxyActivity.class, launch);
        shadowOf(again.get()).setIsTaskRoot(false);
        again.create();
        assertTrue(again.get().isFinishing());
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void createInitsTheChannel() {
        // setup() in startGame already ran onCreate, so the init notification with the channel is
        // in the list.
        assertEquals("{\"channel\":\"binchuan_7001\"}", sent("kSDKInitFinishNotification").get(0));
        assertEquals("binchuan_7001", game.U3dGetThirdChannel());
    }

    @Test
    public void waitLayerSendsOpen() {
        UnityPlatformDelegate.getSDK().U3dSwitchWaitLayerCallback(1);
        assertEquals("{\"open\":1}", sent("kSwitchWaitLayerNotification").get(0));
    }

    @Test
    public void lifecycleReachesTheChannel() {
        // The delegate's activity is cleared first, so finding the game activity there after pause
        // shows the lifecycle callback handed the activity back to the delegate.
        UnityPlatformDelegate.getSDK().setActivity(null);
        controller.pause();
        assertSame(game, UnityPlatformDelegate.getSDK().getActivity());
    }

    @Test
    public void loginStateDebugAndLogout() {
        server.addAccount("bridge1", "secret1");
        // A session made directly through the SDK does not by itself count as logged in for Unity.
        // That flag is set only after U3dLogin and its kLoginNotification.
        Q1PlatformSDK.oneKeyLogin("bridge1", "secret1", new LoginResult());
        await(Q1PlatformSDK::sessionValid);
        assertFalse(game.U3dIsLogined());

        game.U3dLogin();
        // Advances the main looper's clock by three seconds, so delayed posts from the login flow
        // get to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> !sent("kLoginNotification").isEmpty());
        assertTrue(game.U3dIsLogined());

        game.U3dSetDebugMode();
        game.U3dLogout();
        shadowOf(getMainLooper()).idle();
        assertTrue(UnityPlatformDelegate.getSDK().isDebug());
        assertFalse(game.U3dIsLogined());
        assertFalse(Q1PlatformSDK.sessionValid());
    }

    @Test
    public void statsReachTheirEventLogs() {
        String role = "\"serverId\":3,\"roleId\":42,\"loginId\":\"l\",\"roleName\":\"hero\",\"roleLevel\":9,"
                + "\"orderItem\":\"gem\",\"orderNo\":\"N1\",\"price\":12.9";
        // Baseline counts, so the exact-count checks below count only the requests this test
        // causes.
        final int logins0 = server.requests("AddAppLoginLog").size();
        final int levels0 = server.requests("AddAppUserLevelLog").size();
        final int pays0 = server.requests("AddAppPayLog").size();
        game.U3dStat(20001, "{" + role + "}");
        game.U3dStat(20002, "{" + role + "}");
        game.U3dStat(20003, "{" + role + "}");
        game.U3dStat(20005, "{" + role + "}");
        // Malformed JSON for a login stat, and a level stat with only serverId, must add no log.
        // The exact counts below (two login logs, one level log) rely on that.
        game.U3dStat(20001, "{not json");
        game.U3dStat(20003, "{\"serverId\":3}");
        await(() -> server.requests("AddAppLoginLog").size() >= logins0 + 2
                && server.requests("AddAppUserLevelLog").size() >= levels0 + 1 && server.requests("AddAppPayLog").size() >= pays0 + 1);
        // Runs after the await so that any late extra request would arrive before the exact counts
        // are checked.
        settle();

        List<Map<String, String>> logins = server.requests("AddAppLoginLog");
        assertEquals(logins0 + 2, logins.size());
        // The two logs are sent from worker threads, so either may arrive first.
        Map<String, String> enter = logins.get(logins.size() - 2);
        Map<String, String> create = logins.get(logins.size() - 1);
        if ("create".equals(enter.get("extra2"))) {
            create = enter;
            enter = logins.get(logins.size() - 1);
        }
        assertEquals("3", enter.get("eventtype"));
        assertEquals("42", enter.get("roleid"));
        assertEquals("hero", enter.get("rolename"));
        assertEquals("9", enter.get("level"));
        assertEquals("login", enter.get("extra2"));
        assertEquals("create", create.get("extra2"));
        assertEquals(levels0 + 1, server.requests("AddAppUserLevelLog").size());
        assertEquals("9", server.requests("AddAppUserLevelLog").get(levels0).get("level"));
        Map<String, String> pay = server.requests("AddAppPayLog").get(server.requests("AddAppPayLog").size() - 1);
        // The price 12.9 reaches the pay log as "12", so the fractional part is dropped.
        assertEquals("12", pay.get("price"));
        assertEquals("gem", pay.get("goodsname"));
        assertEquals("N1", pay.get("goodsid"));
    }

    @Test
    public void exitAndConfirmExit() {
        // U3dExit sends one kNdGameCenterExit, and confirming with 0 sends a kResultNotification
        // whose payload is exactly {"cmd":10001}.
        game.U3dExit();
        game.U3dConfirmExit(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, sent("kNdGameCenterExit").size());
        assertEquals("{\"cmd\":10001}", sent("kResultNotification").get(0));
    }

    @Test
    public void invokeClearsLoginAndRestartSetsTheAlarm() {
        // Marks Unity as logged in first, so the next call visibly clears that state. This invoke
        // does so without sending an exit message.
        UnityPlatformDelegate.getSDK().U3dLoginSuccessCallback("1", "1", "");
        game.U3dInvokeSDKMethod(9999, "{}");
        shadowOf(getMainLooper()).idle();
        assertFalse(game.U3dIsLogined());
        assertTrue(sent("kNdGameCenterExit").isEmpty());

        // This invoke schedules an alarm whose pending intent relaunches BenjieProxyActivity, and
        // it sends one exit message.
        game.U3dInvokeSDKMethod(30001, "{}");
        shadowOf(getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BenjieProxyActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(1, sent("kNdGameCenterExit").size());
    }

    @Test
    public void goUrlAndRateAppStartAViewIntent() {
        game.U3dGoURL("https://example.org/news");
        shadowOf(getMainLooper()).idle();
        // Opening a URL and rating the app both start a VIEW intent. The rating intent is a market
        // search on the package name.
        assertEquals("https://example.org/news", shadowOf(game).getNextStartedActivity().getDataString());
        game.U3dRateApp();
        shadowOf(getMainLooper()).idle();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.q1.zryy.com", market.getDataString());

        // With checkActivities on, startActivity throws when nothing resolves the intent. GoURL
        // with an unhandled scheme must start nothing and must not let that exception fail the
        // test.
        shadowOf(game.getApplication()).checkActivities(true);
        game.U3dGoURL("nothing-handles-this://x");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
