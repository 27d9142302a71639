// Stand-in for the Toutiao (ByteDance) attribution SDK's TeaAgent, not the real SDK: nothing is
// reported anywhere; each call is logged and recorded as a short line in TeaAgent.events.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {

    private static final String TAG = "TeaAgent";

    /** Short lines such as "init appName aid channel", "resume", "pause", "purchase 6 true". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(TeaConfig config) {
        if (config == null) {
            record("init null");
            return;
        }
        record("init " + config.getAppName() + " " + config.getAid() + " " + config.getChannel());
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    /** Logs the line and appends it to events; also used by EventUtils. */
    public static void record(String line) {
        Log.i(TAG, line);
        events.add(line);
    }
}
