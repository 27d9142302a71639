/*
 * Checks how numeric result codes become user-facing text. ResultCodeResolver maps (first
 * argument, code) pairs to string resources, and two end-to-end cases show a server error code and
 * a lost connection reaching the login and check callbacks as localized messages. Each test runs
 * on the SdkTestSupport setup: a freshly initialised SDK, a new Activity and the shared
 * PlatformServer.
 */
package com.q1.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.q1.sdk.callback.Q1CallBackCode;
import com.q1.sdk.internal.response.ResultCodeResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest extends SdkTestSupport {

    /**
     * Resolves a string resource id by name in the activity's package. getIdentifier returns 0 for
     * an unknown name, so a misspelt name makes the assertion compare against 0 instead of failing
     * the lookup.
     */
    private int string(String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    @Test
    public void resolverMapsCommonNegativeAndUnknownCodes() {
        ResultCodeResolver resolver = ResultCodeResolver.getInstance();
        // Only 1 counts as success; 0 does not.
        assertTrue(resolver.isSuccess(1));
        assertFalse(resolver.isSuccess(0));
        // Expected mappings: (15, 3) gives Common_3 and (7, -9) gives Common_N9. (2, -1) gives a
        // Login string and (13, 4) an IdAuth string. (16, -7) gives the generic request-code
        // error.
        assertEquals(string("Q1_Resp_Common_3"), resolver.getMessageId(15, 3));
        assertEquals(string("Q1_Resp_Common_N9"), resolver.getMessageId(7, -9));
        assertEquals(string("Q1_Resp_Login_N1"), resolver.getMessageId(2, -1));
        assertEquals(string("Q1_Resp_IdAuth_4"), resolver.getMessageId(13, 4));
        assertEquals(string("Q1_Resp_Request_Code_Error"), resolver.getMessageId(16, -7));
    }

    @Test
    public void serverErrorCodeReachesTheCallerAsItsMessage() {
        // The account exists with a different password from the one sent below, so the login is
        // refused. The server's code 4 should arrive in onError unchanged, together with the
        // Login_4 resource text.
        server.addAccount("i3coded", "pw1234");
        LoginResult login = new LoginResult();
        Q1PlatformSDK.oneKeyLogin("i3coded", "wrong", login);
        await(login::done);
        assertEquals(4, login.code);
        assertEquals(activity.getString(string("Q1_Resp_Login_4")), login.error);
    }

    @Test
    public void noNetworkReachesOnErrorWithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Robolectric's active network as disconnected, so both SDK calls below must fail
        // before any request goes out.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // Request count taken before the calls. The final assertion compares against it to show no
        // MUserLogOnV2 request was sent.
        int sent = server.requests("MUserLogOnV2").size();
        String timeout = activity.getString(string("Q1_Hint_ConnectionTimeout"));

        LoginResult login = new LoginResult();
        Q1PlatformSDK.oneKeyLogin("i3offline", "pw1234", login);
        await(login::done);
        assertEquals(Q1CallBackCode.Q1_NET_TIME_OUT, login.code);
        assertEquals(timeout, login.error);
        // calls == 1 shows exactly one callback fired, with no onLogin after the onError.
        assertEquals(1, login.calls);

        CheckResult check = new CheckResult();
        // The captcha request fails the same way, with the same timeout text passed to the check
        // callback's onError.
        Q1PlatformSDK.requestRegisterCaptcha("17730000009", check);
        await(check::done);
        assertEquals(timeout, check.error);
        assertEquals(sent, server.requests("MUserLogOnV2").size());
    }
}
