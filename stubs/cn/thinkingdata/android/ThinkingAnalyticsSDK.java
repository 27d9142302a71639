// Replacement for the ThinkingData Android client, not the vendor's SDK: a small working client that
// builds track / user_set / user_setOnce / user_add records and POSTs each one as JSON
// ({"#app_id": ..., "data": [record]}) to the server URL on one background thread. Nothing is
// persisted or retried; failures are only logged.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final int TIMEOUT_MS = 5000;
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<String, ThinkingAnalyticsSDK>();

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThinkingAnalyticsSDK-sender");
        thread.setDaemon(true);
        return thread;
    });

    private final String appId;
    private final String serverUrl;
    /**
     * A fresh random UUID on each new instance, so the distinct id changes with every process
     * start. The vendor SDK instead stores the distinct id it generates and reuses it across
     * launches.
     */
    private final String distinctId = UUID.randomUUID().toString();
    private volatile String accountId;
    private final Object lock = new Object();
    private JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * One instance per appId; a later call with the same appId returns the first instance unchanged.
     * Returns null when appId is null or empty.
     */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (appId == null || appId.isEmpty()) {
            Log.e(TAG, "sharedInstance: empty appId");
            return null;
        }
        synchronized (instances) {
            ThinkingAnalyticsSDK instance = instances.get(appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK(appId, serverUrl);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    /** Merges the given properties into the super properties (given values replace existing ones). */
    public void setSuperProperties(JSONObject properties) {
        synchronized (lock) {
            try {
                mergeInto(superProperties, properties);
            } catch (JSONException e) {
                Log.w(TAG, "setSuperProperties failed", e);
            }
        }
    }

    public void clearSuperProperties() {
        synchronized (lock) {
            superProperties = new JSONObject();
        }
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject();
            synchronized (lock) {
                mergeInto(merged, superProperties);
            }
            mergeInto(merged, properties);
            JSONObject record = newRecord("track");
            record.put("#event_name", eventName);
            record.put("properties", merged);
            send(record);
        } catch (JSONException e) {
            Log.w(TAG, "track failed: " + eventName, e);
        }
    }

    public void user_set(JSONObject properties) {
        sendUserRecord("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        sendUserRecord("user_setOnce", properties);
    }

    public void user_add(String property, Number value) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(property, value);
            sendUserRecord("user_add", properties);
        } catch (JSONException e) {
            Log.w(TAG, "user_add failed: " + property, e);
        }
    }

    private void sendUserRecord(String type, JSONObject properties) {
        try {
            JSONObject record = newRecord(type);
            record.put("properties", properties);
            send(record);
        } catch (JSONException e) {
            Log.w(TAG, type + " failed", e);
        }
    }

    private JSONObject newRecord(String type) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("#type", type);
        record.put("#time", new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date()));
        record.put("#distinct_id", distinctId);
        String account = accountId;
        if (account != null) {
            record.put("#account_id", account);
        }
        return record;
    }

    private static void mergeInto(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    private void send(final JSONObject record) {
        final String body;
        try {
            JSONObject payload = new JSONObject();
            payload.put("#app_id", appId);
            payload.put("data", new JSONArray().put(record));
            body = payload.toString();
        } catch (JSONException e) {
            Log.w(TAG, "could not build payload", e);
            return;
        }
        sender.execute(() -> post(record, body));
    }

    private void post(JSONObject record, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "server answered HTTP " + code + " for " + record);
            }
        } catch (Exception e) {
            Log.w(TAG, "POST to " + serverUrl + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
