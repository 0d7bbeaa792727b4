package com.ta.utdid2.device;

/**
 * Holds the long setting that UTDevice.a(long) hands in.
 */
public class LongSetting {
    static long value;

    /**
     * The last call wins; the value is 0 until set.
     */
    public static void set(long value) {
        LongSetting.value = value;
    }
}
