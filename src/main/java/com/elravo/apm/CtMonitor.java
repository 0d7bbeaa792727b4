package com.elravo.apm;

import android.os.SystemClock;

import com.elravo.apm.model.CtType;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how long each {@link CtType} phase takes, in uptime milliseconds.
 */
public class CtMonitor {

    private final ConcurrentHashMap<Integer, Long> starts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, Long> costs = new ConcurrentHashMap<>();

    public void start(CtType ctType) {
        starts.put(ctType.type, SystemClock.uptimeMillis());
    }

    public void end(int type) {
        Long start = starts.remove(type);
        if (start != null) {
            costs.put(type, SystemClock.uptimeMillis() - start);
        }
    }
}
