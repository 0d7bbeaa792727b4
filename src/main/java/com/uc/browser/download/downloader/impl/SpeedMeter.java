/*
 * Measures download throughput from reported byte counts, exposing current and average speed plus
 * an update callback.
 */
package com.uc.browser.download.downloader.impl;

public interface SpeedMeter {

    void setSpeedListener(SpeedListener speedListener);

    int getSpeed();

    int getAverageSpeed();

    void onBytesReceived(int length);

    void reset();

    public interface SpeedListener {
        void onSpeedUpdated();
    }
}
