package com.solberen.android;

import android.app.Activity;
import android.content.Intent;

import com.q1.sdk.Q1PlatformSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platformserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start example (README): does the host's part and no more. It starts the server stand-in,
 * launches BenjieProxyActivity as the launcher would, follows it to BenjieUnityPlayerActivity and
 * calls U3dInitSDK and U3dLogin as Unity would, printing the log and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Robolectric's log goes to stdout so the run prints what the SDK logs.
        ShadowLog.stream = System.out;
        PlatformServer server = PlatformServer.start();
        // The network permissions are granted on the application before the SDK needs them.
        shadowOf(Robolectric.setupActivity(Activity.class).getApplication())
                .grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");

        Activity proxy = Robolectric.buildActivity(BenjieProxyActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        BenjieUnityPlayerActivity game = Robolectric.buildActivity(BenjieUnityPlayerActivity.class, started).setup().get();
        Q1PlatformSDK.setDebug(true);

        game.U3dInitSDK(1);
        game.U3dLogin();
        // About two seconds of idling the main looper while worker threads finish their server
        // calls.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("== messages that reached Unity ==");
        for (String[] message : UnityPlayer.messages) {
            System.out.println(message[0] + "." + message[1] + " " + message[2]);
        }
        server.stop();
    }
}
