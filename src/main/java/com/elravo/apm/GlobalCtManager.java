/*
 * Holds one process-wide CtMonitor through the enum singleton.
 */
package com.elravo.apm;

public enum GlobalCtManager {
    INSTANCE;

    private final CtMonitor monitor = new CtMonitor();

    public CtMonitor getMonitor() {
        return monitor;
    }
}
