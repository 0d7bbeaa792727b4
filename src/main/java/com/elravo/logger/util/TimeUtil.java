/*
 * Formats epoch milliseconds as a timestamp down to milliseconds, in the device's default time
 * zone.
 */
package com.elravo.logger.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
