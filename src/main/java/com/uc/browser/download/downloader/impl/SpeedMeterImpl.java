/*
 * Turns byte counts from onBytesReceived into a current speed and an average speed in bytes per
 * second. Samples of at least one second go into a ring buffer and two running sums, one covering
 * the last seven samples and one the last three. The current speed is the higher of the two sums.
 * A timer on TaskExecutor zeroes the speed and notifies the listener after three seconds with no
 * bytes. A listener must be set first; until then reported bytes are ignored.
 */
package com.uc.browser.download.downloader.impl;

import android.os.SystemClock;

import com.uc.browser.download.downloader.impl.util.TaskExecutor;

public class SpeedMeterImpl implements SpeedMeter {

    // 硬编码的采样窗口大小.
    private SampleRing speedWindow = new SampleRing(7);
    private SpeedAccumulator longTermStats = new SpeedAccumulator();
    private SpeedAccumulator shortTermStats = new SpeedAccumulator();
    private long lastSampleTime;
    private long sampleStartTime;
    private long totalBytes;
    private long bytesSinceSample;
    private int speed;
    private int averageSpeed;
    private SpeedListener listener;
    private long nextUpdateTime = 0;
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() >= nextUpdateTime) {
                reset();
                listener.onSpeedUpdated();
            } else {
                TaskExecutor.getInstance().postAtTime(updateTask, nextUpdateTime);
            }
        }
    };

    @Override
    public void setSpeedListener(SpeedListener speedListener) {
        listener = speedListener;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public int getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public void onBytesReceived(int length) {
        if (listener == null) {
            return;
        }

        totalBytes += length;
        bytesSinceSample += length;
        // The first call only starts the clocks. Its bytes stay in the totals, but no timer or
        // sample starts until the next call.
        if (sampleStartTime == 0) {
            sampleStartTime = SystemClock.uptimeMillis();
            lastSampleTime = sampleStartTime;
            return;
        }

        long now = SystemClock.uptimeMillis();
        long timeElapsed = now - sampleStartTime;
        scheduleUpdate();
        updateAverage(now);

        // Shorter spans keep accumulating into the same sample, so a call at 400 ms and another at
        // 1100 ms yield one 1100 ms sample.
        if (timeElapsed < 1000) {
            return;
        }

        speedWindow.push(timeElapsed, bytesSinceSample);
        longTermStats.add(timeElapsed, bytesSinceSample);
        shortTermStats.add(timeElapsed, bytesSinceSample);


        sampleStartTime = now;
        bytesSinceSample = 0;

        // Once eight samples exist, subtracting the one seven back leaves the long sum holding
        // exactly the seven newest; stepping back three does the same for the three-sample short
        // sum.
        int rollbackIndex = speedWindow.indexBack(7);
        if (rollbackIndex >= 0) {
            longTermStats.add(-speedWindow.times[rollbackIndex], -speedWindow.bytes[rollbackIndex]);
        }
        rollbackIndex = speedWindow.indexBack(3);
        if (rollbackIndex >= 0) {
            shortTermStats.add(-speedWindow.times[rollbackIndex], -speedWindow.bytes[rollbackIndex]);
        }

        speed = (int) Math.max(longTermStats.getSpeed(), shortTermStats.getSpeed());
        listener.onSpeedUpdated();
    }

    private void updateAverage(long now) {
        long elapsed = now - lastSampleTime;
        if (elapsed > 0) {
            // The average spans from the first reported bytes to now, e.g. 5,000,000 bytes over
            // 10,000 ms gives 500,000.
            averageSpeed = (int) (totalBytes / (elapsed / 1000f));
        }
    }

    private void scheduleUpdate() {
        // Only one task is posted. Later calls just push the deadline three seconds past now, and
        // the task reposts itself when it wakes early.
        if (nextUpdateTime == 0) {
            // schedule new task
            nextUpdateTime = SystemClock.uptimeMillis() + 1000 * 3;
            TaskExecutor.getInstance().postAtTime(updateTask, nextUpdateTime);
            return;
        }
        nextUpdateTime = SystemClock.uptimeMillis() + 1000 * 3;
    }

    private void cancelUpdate() {
        TaskExecutor.getInstance().removeCallbacks(updateTask);
        nextUpdateTime = 0;
    }

    @Override
    public void reset() {
        // Only the current speed and the idle timer are cleared; sums, samples and the average
        // carry on.
        speed = 0;
        cancelUpdate();
    }

    private static class SpeedAccumulator {
        private long totalTime = 0;
        private long totalBytes = 0;

        private void add(long time, long bytes) {
            totalBytes += bytes;
            totalTime += time;
        }

        private long getSpeed() {
            if (totalTime > 0) {
                return (long) (totalBytes / (totalTime / 1000f));
            }
            return 0;
        }
    }

    private static class SampleRing {
        private final long[] times;
        private final long[] bytes;
        private final int capacity;
        private int count = 0;
        private int head = 0;

        SampleRing(int count) {
            this.capacity = count + 1;
            this.times = new long[this.capacity];
            this.bytes = new long[this.capacity];
        }

        private int indexBack(int rollback) {
            if (rollback >= count) {
                return -1; // out of index
            }
            // Gives the slot holding the sample pushed rollback steps before the newest. Capacity
            // is one above the window so that sample is still stored.
            return (head + (capacity - rollback - 1)) % capacity;
        }

        public void push(long time, long byteCount) {
            times[head] = time;
            bytes[head] = byteCount;

            head = (head + 1) % capacity;
            if (count < capacity) {
                count++;
            }
        }
    }
}
