/*
 * Holds per-worker request switches that WorkerCreator snapshots with copy(). All fields are
 * primitives, so a clone shares nothing with its source.
 */
package com.uc.browser.download.downloader.impl;

public class WorkerConfig implements Cloneable {
    // Make some settings to change HTTP request.
    public boolean useOriginUrl = false;
    public boolean useRefer = true;
    public boolean useProxy = true;

    @Override
    protected Object clone() {
        return copy();
    }

    protected WorkerConfig copy() {
        try {
            return (WorkerConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
