package com.q1.sdk.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the passwords kept in the account history.
 */
public class Encoder {

    /**
     * NO_WRAP keeps the text on one line; decode uses the same flag.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Text that is not Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
