/*
 * Parses numbers from strings, trimming whitespace first and returning the given default when the
 * text is null or not a valid number.
 */
package com.elravo.sdk.util;

public class ValueParser {

    public static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static long parseLong(String s, long defValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static float parseFloat(String s, float defValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static double parseDouble(String s, double defValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
