package com.q1.sdk.internal;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id and the UUID the SDK derives from it for this app.
 */
public class DeviceInfo {
    private final Context context;
    private String serial;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Name-based UUID: the same package, Android id and device id always give the same UUID.
     */
    public UUID collect() {
        serial = SdkUtils.getDeviceId();
        String seed = context.getPackageName() + "|" + SdkUtils.getAndroidId() + "|" + serial;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    public String getSerial() {
        // "" until collect() has run.
        return serial == null ? "" : serial;
    }
}
