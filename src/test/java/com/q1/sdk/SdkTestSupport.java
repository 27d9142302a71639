/*
 * Base class for the Robolectric SDK tests. Before each test it wipes the SDK's static state by
 * reflection, builds a new Activity and initialises the SDK against it. Tests then start
 * asynchronous SDK calls and drive the main looper themselves. await loops until a condition
 * holds; settle runs for a fixed time when no callback reports completion. LoginResult and
 * CheckResult record what the SDK callbacks received so tests can assert on it afterwards.
 */
package com.q1.sdk;

import android.app.Activity;

import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.database.dao.AccountDao;
import com.q1.sdk.ui.PageNavigator;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: one server stand-in for the run, the SDK's singletons reset before each test, and
 * an initialised SDK on the test hosts.
 */
public abstract class SdkTestSupport {
    /**
     * Static, so one server is shared by every test class in the JVM. It is started lazily by the
     * first test and never stopped here.
     */
    protected static PlatformServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        if (server == null) {
            server = PlatformServer.start();
        }
        // Runs before init, so init never finds a manager, DAO or page left over from an earlier
        // test.
        resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        grantNetwork(activity);
        Q1PlatformSDK.setDebug(true);
        assertTrue(Q1PlatformSDK.init(activity));
    }

    protected static void grantNetwork(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Robolectric keeps static fields between tests; the SDK's singletons start anew. */
    protected static void resetSdk() throws Exception {
        // These names must match private static fields. If one is renamed, getDeclaredField throws
        // NoSuchFieldException inside @Before and every test fails.
        setStatic(Q1SdkManager.class, "instance", null);
        ((AtomicBoolean) getStatic(Q1SdkManager.class, "initialized")).set(false);
        setStatic(AccountDao.class, "instance", null);
        ((LinkedList<?>) getStatic(PageNavigator.class, "pages")).clear();
        setStatic(PageNavigator.class, "dialog", null);
        setStatic(PageNavigator.class, "loading", null);
    }

    /**
     * setAccessible allows private fields to be read. Passing null as the receiver works only for
     * static fields.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    protected static void await(BooleanSupplier done) {
        // Each pass runs every task queued on the main looper, then checks the condition, then
        // sleeps 10 ms so background work can post its result. A reply arriving after about 300 ms
        // is seen around the 30th pass. The deadline is wall-clock time, so a condition that never
        // holds costs the full 10 s before failing.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending requests and posts finish, for calls that report nothing. */
    protected static void settle() {
        // Unlike await there is no exit condition: it always takes the full 700 ms, idling the
        // looper about every 10 ms.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * calls counts every callback of either kind, so tests can check that exactly one arrived.
     * After an onLogin alone, code stays 0 and error stays null.
     */
    public static class LoginResult implements IQ1SdkLoginCallback {
        public Q1UserInfo user;
        public String error;
        public int code;
        public int calls;

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.error = message;
            calls++;
        }

        @Override
        public void onLogin(Q1UserInfo userInfo) {
            this.user = userInfo;
            calls++;
        }

        public boolean done() {
            return calls > 0;
        }
    }

    /**
     * Counts as done once either callback fires. An onError carrying a null message would not be
     * seen as done.
     */
    public static class CheckResult implements IQ1CheckCallback {
        public boolean success;
        public String error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }

        public boolean done() {
            return success || error != null;
        }
    }
}
