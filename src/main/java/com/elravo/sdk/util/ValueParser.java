package com.elravo.sdk.util;

public class ValueParser {

    /**
     * The trimmed text as a float, or def when it is null or not a number.
     */
    public static float parseFloat(String s, float def) {
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
