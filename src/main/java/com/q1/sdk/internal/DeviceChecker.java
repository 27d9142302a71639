/*
 * Reports an emulator when any one of the build fingerprint, model, hardware or product strings
 * matches one of several fixed prefixes or substrings.
 */
package com.q1.sdk.internal;

import android.os.Build;

/**
 * Tells whether the SDK runs on an emulator.
 */
public class DeviceChecker {

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
