/*
 * A single shared instance holds two strings, an application context and two flags. Each setter is
 * synchronized on that instance, and the fields are package-private so that other classes in this
 * package can read them directly.
 */
package com.ta.utdid2.device;

import android.content.Context;

/**
 * The one holder of the settings that UTDevice hands in: two strings, the application context
 * and two flags.
 */
public class DeviceSettings {
    private static final DeviceSettings instance = new DeviceSettings();

    String firstValue;
    String secondValue;
    Context appContext;
    boolean contextEnabled;
    boolean enabled;

    public static DeviceSettings getInstance() {
        return instance;
    }

    public synchronized void setFirstValue(String value) {
        firstValue = value;
    }

    public synchronized void setSecondValue(String value) {
        secondValue = value;
    }

    public synchronized void setAppContext(Context context) {
        // Keeps the application context rather than the one passed in, so an activity handed in
        // here is not held; a null context throws a NullPointerException.
        appContext = context.getApplicationContext();
    }

    public synchronized void setContextEnabled(boolean enabled) {
        contextEnabled = enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
