package com.ta.u1e47.u210e;

/**
 * Holds the long setting that UTDevice.a(long) hands in.
 */
public class u1e47_2 {
    static long ṇ;

    public static void ṇ(long value) {
        ṇ = value;
    }
}
