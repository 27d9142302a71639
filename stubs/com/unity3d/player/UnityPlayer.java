// Stand-in for the Unity engine's UnityPlayer, not the real engine: UnitySendMessage only logs the
// message and records it in a list, so a run or test can see what would have reached the game.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /** Every message sent, in order, as {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage object=" + gameObject + " method=" + method + " message=" + message);
        messages.add(new String[] {gameObject, method, message});
    }
}
