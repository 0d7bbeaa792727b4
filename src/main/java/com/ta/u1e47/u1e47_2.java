package com.ta.u1e47;

import android.content.Context;

/**
 * The one holder of the settings that UTDevice hands in: two strings, the application context
 * and two flags.
 */
public class u1e47_2 {
    private static final u1e47_2 instance = new u1e47_2();

    String ṇ;
    String ᰝ;
    Context ℎ;
    boolean ʁ;
    boolean ῼ;

    public static u1e47_2 ṇ() {
        return instance;
    }

    public synchronized void ṇ(String value) {
        ṇ = value;
    }

    public synchronized void ᰝ(String value) {
        ᰝ = value;
    }

    public synchronized void ṇ(Context context) {
        ℎ = context.getApplicationContext();
    }

    public synchronized void ṇ(boolean enabled) {
        ʁ = enabled;
    }

    public synchronized void ᰝ(boolean enabled) {
        ῼ = enabled;
    }
}
