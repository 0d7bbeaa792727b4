package com.elravo.adn.extend.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The colour of a "#RRGGBB" or "#AARRGGBB" string, or defaultColor when it is empty or not a
     * colour.
     */
    public static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    /**
     * Each ARGB channel moved fraction of the way from one colour to the other.
     */
    public static int interpolate(int from, int to, float fraction) {
        // Fraction 0.5 from alpha 0 to 255 gives round(127.5) = 128; the fraction is not clamped
        // to 0..1.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
