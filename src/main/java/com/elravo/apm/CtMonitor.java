/*
 * start records the current time under a phase's type id, and end with the same id takes that time
 * back out and logs how long the phase took.
 */
package com.elravo.apm;

import android.os.SystemClock;

import com.elravo.apm.model.CtType;
import com.elravo.logger.util.RunLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long each {@link CtType} phase takes, in uptime milliseconds.
 */
public class CtMonitor {

    /**
     * Keyed by CtType.type. Starting a phase again before it ends overwrites its start time.
     */
    private final ConcurrentHashMap<Integer, Long> starts = new ConcurrentHashMap<>();

    public void start(CtType ctType) {
        starts.put(ctType.type, SystemClock.uptimeMillis());
    }

    public void end(int type) {
        // Removing the entry means each start is logged at most once; an end with no matching
        // start logs nothing.
        Long start = starts.remove(type);
        if (start != null) {
            RunLog.d("NoahCt", "phase " + type + " cost " + (SystemClock.uptimeMillis() - start) + " ms");
        }
    }
}
