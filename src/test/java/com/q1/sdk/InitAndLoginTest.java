/*
 * Tests that init fails with a toast when the manifest lacks Q1_APPID, and that one-key login
 * returns the user the test server created.
 */
package com.q1.sdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitAndLoginTest extends SdkTestSupport {

    @Test
    public void initFailsWithToastWhenAppIdIsMissing() throws Exception {
        // Settles pending work and resets the SDK so init runs again from scratch.
        settle();
        resetSdk();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Removing Q1_APPID from this package's meta-data is the only change before init.
        shadowOf(other.getPackageManager()).getInternalMutablePackageInfo(other.getPackageName())
                .applicationInfo.metaData.remove("Q1_APPID");

        assertFalse(Q1PlatformSDK.init(other));
        // The toast text must be the app's Q1_Hint_InitAppIdNull string resource.
        assertEquals(other.getString(other.getResources().getIdentifier("Q1_Hint_InitAppIdNull", "string", other.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyLoginGivesTheServersUser() {
        // addAccount returns the new user's id, which the login result must carry.
        int userId = server.addAccount("player1", "secret1");
        LoginResult result = new LoginResult();

        Q1PlatformSDK.oneKeyLogin("player1", "secret1", result);
        await(result::done);

        assertNull(result.error);
        assertEquals(userId, result.user.getUserId());
        assertEquals(7001, result.user.getPid());
        // The first element of getAccountInfo() is the login name.
        assertEquals("player1", Q1PlatformSDK.getAccountInfo()[0]);
    }
}
