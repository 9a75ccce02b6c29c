/*
 * Formats epoch milliseconds in the device's default time zone, with a new formatter made on every
 * call.
 */
package com.mirivik.cmpoints.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String format(long time) {
        // Example: 0 in a UTC+8 zone gives "1970-01-01 08:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
