/*
 * Checks that ReportDataHelper calls reach two analytics backends by reading the ThinkingData and
 * Sensors record lists that `server` collects, and that a Toutiao (`tt_`) channel drives TeaAgent.
 * Before each test, resetAnalytics uses reflection to clear the static singletons and SDK instance
 * maps. It also notes how many records already exist, so that got() reads only this test's
 * records. got() polls until enough records of one kind have arrived, and at() and both() pick
 * single records from it. Apart from the first test, every test calls init before the calls it
 * checks.
 */
package com.q1.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.q1.sdk.internal.AnalyticsManager;
import com.q1.sdk.storage.RoleInfoStore;
import com.q1.sdk.thinkingdata.ThinkingAnalytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReportDataHelper into ThinkingData (its records at the server) and Sensors (what the SDK sends); the Toutiao path. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends SdkTestSupport {
    /**
     * Record-list sizes at the start of the test; got() slices from these so records left by
     * earlier tests in the same run are ignored.
     */
    private int ta0;
    private int sa0;

    @Before
    public void resetAnalytics() throws Exception {
        // Puts the helper back to uninitialized, which
        // callsDoNothingBeforeInitOrWhenSensorsCannotStart depends on for its before-init call.
        setStatic(ReportDataHelper.class, "bTaReportInit", false);
        // Drops RoleInfoStore's cached prefs; that test also expects an empty role name.
        setStatic(RoleInfoStore.class, "prefs", null);
        // The ThinkingAnalytics wrapper singleton outlives each test, so its sdk field is nulled
        // along with ThinkingAnalyticsSDK's own instance map.
        Field sdk = ThinkingAnalytics.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        sdk.set(ThinkingAnalytics.getInstance(), null);
        ((Map<?, ?>) getStatic(ThinkingAnalyticsSDK.class, "instances")).clear();
        // Sensors keeps its APIs in a static map; their track threads are stopped before the map
        // is emptied.
        Map<?, ?> sensors = (Map<?, ?>) getStatic(SensorsDataAPI.class, "sInstanceMap");
        for (Object api : sensors.values()) {
            ((SensorsDataAPI) api).stopTrackThread(); // one queue: an old thread would take this test's events out of order
        }
        sensors.clear();
        ((Map<?, ?>) getStatic(Class.forName("com.sensorsdata.analytics.android.sdk.AnalyticsMessages"), "S_INSTANCES")).clear();
        setStatic(Class.forName("com.sensorsdata.analytics.android.sdk.data.DbAdapter"), "instance", null);
        AnalyticsManager.getInstance().enabled = false;
        // Snapshot taken last, after every reset step.
        ta0 = server.thinkingRecords().size();
        sa0 = server.sensorsRecords().size();
    }

    /** Properties of this test's records of one kind (event name, or record type) at one backend, once n have come. */
    private List<JSONObject> got(boolean sensors, String kind, int n) {
        // A one-element array because the lambda can only capture effectively final locals; it
        // counts polls across the await loop.
        int[] polls = {0};
        List<JSONObject> out = new ArrayList<>();
        await(() -> {
            // Flushes Sensors on polls 0, 30, 60 and so on (the counter is compared before it
            // increments), so queued events are pushed without a flush on every poll.
            if (sensors && polls[0]++ % 30 == 0) {
                SensorsDataAPI.sharedInstance().flush();
            }
            // The list is rebuilt from the full record list on each poll, so it must start empty
            // each time.
            out.clear();
            List<JSONObject> all = sensors ? server.sensorsRecords() : server.thinkingRecords();
            for (JSONObject r : all.subList(sensors ? sa0 : ta0, all.size())) {
                String type = r.optString(sensors ? "type" : "#type");
                // Track records match on their event name (`event` at Sensors, `#event_name` at
                // ThinkingData); any other record matches on its type itself, such as `user_set`
                // or `profile_set`.
                if (kind.equals(type.equals("track") ? r.optString(sensors ? "event" : "#event_name") : type)) {
                    out.add(r.optJSONObject("properties"));
                }
            }
            // With n = 0 this holds on the first poll, so got(..., 0) returns at once with
            // whatever has arrived; callers settle() first.
            return out.size() >= n;
        });
        return out;
    }

    private JSONObject at(boolean sensors, String kind, int i) {
        // Waits for i + 1 matches and returns the last one; for example, i = 1 waits for two and
        // returns the second.
        return got(sensors, kind, i + 1).get(i);
    }

    /** The first event of that name at ThinkingData and at Sensors. */
    private JSONObject[] both(String event) {
        // Index 0 is ThinkingData and index 1 is Sensors.
        return new JSONObject[]{at(false, event, 0), at(true, event, 0)};
    }

    @Test
    public void callsDoNothingBeforeInitOrWhenSensorsCannotStart() {
        // A call before init must be dropped.
        ReportDataHelper.login(3, 55, "hero", 7, 2, 9);
        ReportDataHelper.init(new ContextWrapper(activity) { // only the Sensors SDK asks init for this
            @Override
            public Context getApplicationContext() {
                throw new IllegalStateException("Sensors cannot start");
            }
        });
        // Calls after an init that failed are dropped as well.
        ReportDataHelper.login(3, 55, "hero", 7, 2, 9);
        ReportDataHelper.track("gate_probe", "{}");
        settle();

        // The role name stays empty, so neither login stored the role.
        assertEquals("", RoleInfoStore.getRoleName());
        // Because n is 0 these do not wait; the settle() above is what gives late records a chance
        // to show up.
        assertTrue(got(false, "gate_probe", 0).isEmpty());
        assertTrue(got(false, "login", 0).isEmpty());
    }

    @Test
    public void trackReachesBothWithCommonPropertiesOverridingTheCallers() throws Exception {
        ReportDataHelper.init(activity);
        // The caller sends area_id 5 and PID 1, but both backends get 100 and 7001, so the common
        // properties are written over the caller's; `item` passes through unchanged.
        ReportDataHelper.track("buy", "{\"area_id\":5,\"PID\":1,\"item\":\"sword\"}");

        for (JSONObject p : both("buy")) {
            assertEquals(100, p.getInt("area_id"));
            assertEquals(7001, p.getInt("PID"));
            assertEquals("sword", p.getString("item"));
        }
    }

    @Test
    public void superPropertiesAreAddedUntilCleared() {
        ReportDataHelper.init(activity);
        ReportDataHelper.registerSuperProperties("{\"season\":\"s1\"}");
        ReportDataHelper.track("sp_on", "{}");
        ReportDataHelper.clearSuperProperties();
        ReportDataHelper.track("sp_off", "{}");

        for (JSONObject p : both("sp_on")) {
            assertEquals("s1", p.optString("season"));
        }
        // After clearSuperProperties, events no longer carry `season`.
        for (JSONObject p : both("sp_off")) {
            assertFalse(p.has("season"));
        }
    }

    @Test
    public void profileCallsReachBothAndAppendOnlySensors() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.profileSet("nick", "bob");
        ReportDataHelper.profileSet("vip", true);
        ReportDataHelper.profileSet("gold", 5L);
        ReportDataHelper.profileSet("rate", 1.5);
        ReportDataHelper.profileSet("{\"city\":\"sh\"}");
        ReportDataHelper.profileIncrement("coins", 3);
        ReportDataHelper.profileSetOnce("o_str", "a");
        ReportDataHelper.profileSetOnce("o_bool", true);
        ReportDataHelper.profileSetOnce("o_long", 4L);
        ReportDataHelper.profileSetOnce("o_double", 2.5);
        ReportDataHelper.profileSetOnce("{\"o_json\":\"j\"}");
        ReportDataHelper.profileAppend("tags", "t1");

        // Row 0 holds the ThinkingData record types and row 1 the Sensors types, in the order set,
        // set-once, increment.
        String[][] kinds = {{"user_set", "user_setOnce", "user_add"}, {"profile_set", "profile_set_once", "profile_increment"}};
        for (int b = 0; b < 2; b++) {
            // Each of the five profileSet calls may arrive as its own record, so five are awaited
            // and merged; the expected string follows insertion order.
            JSONObject set = merged(got(b == 1, kinds[b][0], 5));
            JSONObject once = merged(got(b == 1, kinds[b][1], 5));
            assertEquals("{\"nick\":\"bob\",\"vip\":true,\"gold\":5,\"rate\":1.5,\"city\":\"sh\"}", set.toString());
            assertEquals("{\"o_str\":\"a\",\"o_bool\":true,\"o_long\":4,\"o_double\":2.5,\"o_json\":\"j\"}", once.toString());
            assertEquals(3, at(b == 1, kinds[b][2], 0).getInt("coins"));
        }
        assertEquals("[\"t1\"]", at(true, "profile_append", 0).getJSONArray("tags").toString());
        // profileAppend goes only to Sensors: no record this test sent to ThinkingData mentions
        // `tags`.
        for (JSONObject r : server.thinkingRecords().subList(ta0, server.thinkingRecords().size())) {
            assertFalse(r.toString().contains("tags"));
        }
    }

    /**
     * Later records overwrite earlier values for the same key.
     */
    private static JSONObject merged(List<JSONObject> list) throws Exception {
        JSONObject out = new JSONObject();
        for (JSONObject p : list) {
            for (String key : (Iterable<String>) p::keys) {
                out.put(key, p.get(key));
            }
        }
        return out;
    }

    @Test
    public void createRoleStoresTheRoleAndSetsFirstValuesOnce() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.createRole(9, "s9", 55, "hero", 7, 2, 30, 3, "nick");
        ReportDataHelper.createRole(10, "s10", 56, "hero", 8, 2, 0, 3, "nick");

        // Waits for both create_role events before reading the profile records they send.
        got(false, "create_role", 2);
        List<JSONObject> taOnce = got(false, "user_setOnce", 2);
        List<JSONObject> saOnce = got(true, "profile_set_once", 2);
        // The first set-once record at each backend holds the first call's values (s9, 55, nick).
        for (JSONObject p : Arrays.asList(taOnce.get(0), saOnce.get(0))) {
            assertEquals("s9", p.getString("first_server_name"));
            assertEquals(55, p.getInt("first_role_id"));
            assertEquals("nick", p.getString("first_user"));
        }
        // The second call still sends its own set-once record, so the records themselves are not
        // deduplicated.
        assertEquals("s10", saOnce.get(1).getString("first_server_name"));
        // The first call's 30 is sent as an increment; only the first increment record is checked.
        assertEquals(30, at(false, "user_add", 0).getInt("total_pay"));
        assertEquals(30, at(true, "profile_increment", 0).getInt("total_pay"));
        for (JSONObject p : both("create_role")) {
            assertEquals(55, p.getInt("role_id"));
            assertEquals(9, p.getInt("server_id"));
        }
        // Level 8 comes from the second createRole, so the stored role follows the latest call.
        assertEquals(8, RoleInfoStore.getRoleLevel());
    }

    @Test
    public void loginSetsAccountsEventsAndProfiles() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.login(3, 55, "hero", 7, 2, 9);

        for (JSONObject p : both("login")) {
            assertEquals("hero", p.getString("role_name"));
            assertEquals(55, p.getInt("role_id"));
            assertEquals(Q1PlatformSDK.uuid(), p.getString("uuid"));
        }
        assertEquals(7, at(false, "user_set", 0).getInt("latest_level"));
        assertEquals(7, at(true, "profile_set", 0).getInt("latest_level"));
        assertEquals(1, at(false, "user_add", 0).getInt("total_login"));
        assertEquals(1, at(true, "profile_increment", 0).getInt("total_login"));
        List<JSONObject> ta = server.thinkingRecords();
        // The account ids are searched in the whole record text. ThinkingData's ends with the role
        // id 55, while Sensors' login id ends with the first argument 3.
        assertTrue(ta.subList(ta0, ta.size()).toString().contains("\"#account_id\":\"1001_100_55\""));
        List<JSONObject> sa = server.sensorsRecords();
        assertTrue(sa.subList(sa0, sa.size()).toString().contains("\"login_id\":\"1001_100_3\""));
    }

    @Test
    public void levelUpsTakeTheOldLevelsFromTheStoredRole() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.login(3, 55, "hero", 7, 2, 9);
        // login stored level 7, so this reports 7>8 and stores 8; the next levelUp then reports
        // 8>9.
        ReportDataHelper.levelUp(8);
        ReportDataHelper.vipLevelUp(3);
        ReportDataHelper.levelUp(9);

        for (int b = 0; b < 2; b++) {
            List<JSONObject> ups = got(b == 1, "levelup", 2);
            assertEquals("7>8 8>9", ups.get(0).getInt("old_level") + ">" + ups.get(0).getInt("current_level")
                    + " " + ups.get(1).getInt("old_level") + ">" + ups.get(1).getInt("current_level"));
            assertEquals(55, ups.get(1).getInt("role_id"));
            JSONObject vip = at(b == 1, "vip_levelup", 0);
            // The old VIP level 2 comes from login's fifth argument.
            assertEquals("2>3", vip.getInt("old_vip_level") + ">" + vip.getInt("current_vip_level"));
        }
        assertEquals(9, RoleInfoStore.getRoleLevel());
        assertEquals(3, RoleInfoStore.getRoleVipLevel());
    }

    @Test
    public void startPauseAndResumeReachBothWithIsFirstOnlyOnce() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.onStart();
        ReportDataHelper.onStart();
        ReportDataHelper.onPause();
        ReportDataHelper.onResume();

        for (int b = 0; b < 2; b++) {
            List<JSONObject> starts = got(b == 1, "on_start", 2);
            // Only the first onStart has isFirst 1.
            assertEquals(1, starts.get(0).getInt("isFirst"));
            assertEquals(0, starts.get(1).getInt("isFirst"));
            assertEquals(Q1PlatformSDK.imeiMD5(), at(b == 1, "on_pause", 0).getString("imei_idfa"));
            // The key differs by backend: `PID` at Sensors and `pid` at ThinkingData; optInt would
            // give 0 if the key were missing.
            assertEquals(7001, at(b == 1, "on_resume", 0).optInt(b == 1 ? "PID" : "pid"));
        }
    }

    @Test
    public void updateNameAndTotalRevenueReachBoth() throws Exception {
        ReportDataHelper.init(activity);
        ReportDataHelper.login(3, 55, "hero", 7, 2, 9);
        ReportDataHelper.updateName("hero2");
        ReportDataHelper.updateTotalRevenue(600);

        for (JSONObject p : both("update_name")) {
            assertEquals("hero>hero2", p.getString("old_role_name") + ">" + p.getString("new_role_name"));
        }
        // Index 1, because login's profile set and increment records are index 0.
        assertEquals("hero2", at(false, "user_set", 1).getString("latest_role_name"));
        assertEquals("hero2", at(true, "profile_set", 1).getString("latest_role_name"));
        assertEquals(600, at(false, "user_add", 1).getInt("total_pay"));
        assertEquals(600, at(true, "profile_increment", 1).getInt("total_pay"));
        assertEquals("hero2", RoleInfoStore.getRoleName());
    }

    @Test
    public void ttChannelFeedsTheAttributionSdk() throws Exception {
        TeaAgent.events.clear();
        // Without a `tt_` channel, pay must not reach TeaAgent.
        Q1PlatformSDK.pay(1, 2, "order0", 6, "gem", "g1", "", null);
        assertTrue(TeaAgent.events.isEmpty());

        settle();
        resetSdk();
        // a new process: the first init's lifecycle callbacks go with the old SDK
        Field lifecycle = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        lifecycle.setAccessible(true);
        ((List<?>) lifecycle.get(activity.getApplication())).removeIf(c -> c.getClass().getSimpleName().equals("LifecycleCallbacks"));
        // The channel meta-data must be in place before init reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("Q1_CHANNEL", "tt_demo");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Q1PlatformSDK.setDebug(true);
        assertTrue(Q1PlatformSDK.init(game.get()));
        // The name is unique per run (nanoTime mod 100000000) so registering does not collide with
        // an account made earlier on the same server.
        String name = "tt" + System.nanoTime() % 100000000;
        CheckResult registered = new CheckResult();
        Q1PlatformSDK.registerByUsername(name, "secret1", 0, registered);
        await(registered::done);
        LoginResult login = new LoginResult();
        Q1PlatformSDK.oneKeyLogin(name, "secret1", login);
        await(login::done);
        Q1PlatformSDK.pay(1, 2, "order1", 6, "gem", "g1", "", null);
        // Pausing and resuming the game activity produces the final `pause` and `resume` events.
        game.pause().resume();

        // The order is checked too: init, register, login, purchase, then the lifecycle events.
        assertEquals(Arrays.asList("init zryy 10001 toutiao", "register userRegister true", "login userLogin true",
                "purchase 6 true", "pause", "resume"), TeaAgent.events);
    }
}
