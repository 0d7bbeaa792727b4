/*
 * Formats byte counts for notification text as 1024-based sizes with one decimal place.
 */
package com.elravo.replace.notification;

import java.util.Locale;

public class MathUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 字节数转为 1024 进制的可读大小，如 1572864 得到 "1.5MB".
     */
    public static String convertToBinaryUnit(long size) {
        double value = size;
        int unit = 0;
        // The loop divides until the value drops below 1024 or the last unit is reached, so 2^51
        // bytes stays in TB and prints "2048.0TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Sizes under 1024 print as whole bytes, so 1023 gives "1023B". Negative sizes also print
        // as bytes because the loop never runs. Locale.ENGLISH keeps a period as the decimal
        // point.
        return unit == 0 ? size + UNITS[0] : String.format(Locale.ENGLISH, "%.1f%s", value, UNITS[unit]);
    }
}
