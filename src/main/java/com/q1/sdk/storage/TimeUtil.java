package com.q1.sdk.storage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is public and mutable; formatNow
     * takes the class lock to use it.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static synchronized String formatNow() {
        return dateFormat.format(new Date());
    }
}
