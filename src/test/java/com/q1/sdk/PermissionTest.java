/*
 * Tests Q1PlatformSDK's permission check and request flow for READ_PHONE_STATE, with answer()
 * acting as the user on AndPermission's prompt. Outcome records whichever callback fired last.
 * Each request must be followed by answer() (or an idle main looper) before the result is checked.
 * The forced request first asks again after a denial and then shows a dialog that sends the user
 * to the settings.
 */
package com.q1.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends SdkTestSupport {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";

    /**
     * Holds only the latest outcome; each callback overwrites value.
     */
    private static class Outcome implements IQ1PermissionCallback {
        String value;

        @Override
        public void onGranted() {
            value = "granted";
        }

        @Override
        public void onDenied() {
            value = "denied";
        }

        @Override
        public void onAlwaysDenied() {
            value = "always denied";
        }
    }

    /** The user answers the system prompt that AndPermission's activity shows. */
    private void answer(boolean grant, boolean askAgainLater) {
        // Idling lets the pending request start its prompt activity before the intent is read.
        shadowOf(getMainLooper()).idle();
        Intent prompt = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(PHONE);
        }
        // true means the system would ask again, so a refusal counts as denied; false with a
        // refusal counts as always denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, askAgainLater);
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // Results use Android's codes: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        permissionActivity.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{grant ? 0 : -1});
        // Idles a second so any delayed follow-up work posts its callback before the caller
        // asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void hasPermissionOnlyWhenGranted() {
        assertFalse(Q1PlatformSDK.hasPermission(PHONE));
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        assertTrue(Q1PlatformSDK.hasPermission(PHONE));
    }

    @Test
    public void requestReportsEachOutcome() {
        Outcome outcome = new Outcome();
        Q1PlatformSDK.requestPermission(PHONE, outcome);
        answer(false, true);
        assertEquals("denied", outcome.value);

        Q1PlatformSDK.requestPermission(PHONE, outcome);
        answer(false, false);
        assertEquals("always denied", outcome.value);

        Q1PlatformSDK.requestPermission(PHONE, outcome);
        answer(true, false);
        assertEquals("granted", outcome.value);

        // Clearing value shows that the next callback comes from this request: once granted, it
        // reports granted after an idle without any prompt.
        outcome.value = null;
        Q1PlatformSDK.requestPermission(PHONE, outcome);
        shadowOf(getMainLooper()).idle();
        assertEquals("granted", outcome.value);
    }

    @Test
    public void requestWithoutCallbackReportsNothing() {
        Q1PlatformSDK.requestPermission(PHONE, null);
        answer(false, false);
        // With no callback, a permanent denial shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forceAsksAgainThenSendsToSettings() {
        Q1PlatformSDK.requestPermissionForce(PHONE);
        // The first refusal can be asked again, so the forced request prompts a second time and
        // that one is refused for good.
        answer(false, true);
        answer(false, false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(activity.getResources().getIdentifier("q1_permission_setting_title", "string",
                activity.getPackageName())), shadowOf(dialog).getTitle().toString());
        // The positive button finishes the activity and starts PermissionActivity again to open
        // the settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void settingsDialogExitClosesTheActivity() {
        Q1PlatformSDK.requestPermissionForce(PHONE);
        answer(false, false);
        // The negative button also finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
