/*
 * Null-tolerant string checks, number parsing forwarded to ValueParser, chunked logging and
 * decimal-exact rounding through BigDecimal.
 */
package com.elravo.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String[] split(String s, String separator) {
        // Pattern.quote makes the separator literal, so "a.b" split on "." gives two parts instead
        // of a regex match on any character.
        return isEmpty(s) ? new String[0] : s.split(java.util.regex.Pattern.quote(separator));
    }

    public static int parseInt(String s, int defValue) {
        return ValueParser.parseInt(s, defValue);
    }

    public static long parseLong(String s, long defValue) {
        return ValueParser.parseLong(s, defValue);
    }

    /**
     * Logs text longer than a log line in chunks.
     */
    public static void printLongText(String text) {
        // Steps 3000 characters at a time; 7000 characters log as 3000, 3000 and 1000, and empty
        // text logs nothing.
        for (int i = 0; i < text.length(); i += 3000) {
            android.util.Log.i("Noah-Text", text.substring(i, Math.min(text.length(), i + 3000)));
        }
    }

    public static double parseDouble(String s, double defValue) {
        return ValueParser.parseDouble(s, defValue);
    }

    /**
     * a * b rounded half up to scale decimals, e.g. 10.0 * 0.85 gives 8.5.
     */
    public static double multiply(double a, double b, int scale) {
        // BigDecimal.valueOf uses each double's shortest decimal form, so 2.675 * 1 at scale 2
        // gives 2.68, where rounding the raw double could give 2.67.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds value to the nearest multiple of step, e.g. 0.856 with step 0.01 gives 0.86.
     */
    public static double normalize(double value, double step) {
        BigDecimal s = BigDecimal.valueOf(step);
        // Divides to a whole number of steps, rounded half up, then multiplies back; a zero step
        // makes divide throw ArithmeticException.
        return BigDecimal.valueOf(value).divide(s, 0, RoundingMode.HALF_UP).multiply(s).doubleValue();
    }
}
