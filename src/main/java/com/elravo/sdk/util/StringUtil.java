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
        return isEmpty(s) ? new String[0] : s.split(java.util.regex.Pattern.quote(separator));
    }

    public static int parseInt(String s, int defValue) {
        return ValueParser.parseInt(s, defValue);
    }

    public static double parseDouble(String s, double defValue) {
        return ValueParser.parseDouble(s, defValue);
    }

    /**
     * Rounds value to the nearest multiple of step, e.g. 0.856 with step 0.01 gives 0.86.
     */
    public static double normalize(double value, double step) {
        BigDecimal s = BigDecimal.valueOf(step);
        return BigDecimal.valueOf(value).divide(s, 0, RoundingMode.HALF_UP).multiply(s).doubleValue();
    }
}
