/*
 * Keeps the segment lists and byte counters of one download and links them to a record file. init
 * clears state, then restores segments from the record when both the record and the data file look
 * valid, and otherwise deletes both. nextSegment hands out restored segments before asking the
 * strategy for new ranges, which are tracked as transient until a worker reports success or
 * failure. The strategy decides whether a reported segment joins the persisted list, and
 * saveRecord writes that list together with the written length, limited by time and byte
 * thresholds.
 */
package com.uc.browser.download.downloader.impl.segment;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SegmentManager {

    private String dataName = "";

    /**
     * These segments are written by saveRecord: restored ones come from the record file, and new
     * ones join after the strategy accepts them.
     */
    private final List<Segment> segments = new ArrayList<>();
    /**
     * Segments given out by nextSegment that are not yet accepted or returned; the strategy
     * receives them when it looks for free ranges.
     */
    private final List<Segment> transientSegments = new LinkedList<>();
    private SegmentRecordFile recordFile;

    private long contentLength = 0;
    private long wroteLength = 0;
    /**
     * Kept apart from wroteLength. It is set to wroteLength on load, and while it is zero
     * isSingleSegment returns true.
     */
    private long progressLength = 0;// 进度展示用数据
    private int segmentType = 1;

    // 配置
    private int saveIntervalMs = 2 * 1000;
    /**
     * A save is due when more than saveIntervalMs has passed or more than this many bytes have
     * been written since the last save.
     */
    private int saveThresholdBytes = 512 * 1024;

    /**
     * A value of zero means nothing has been saved yet, so saveRecord writes on its next call.
     */
    private long lastSaveTime = 0L;
    private long lastSavedLength = 0L;

    private SegmentStrategy strategy;

    public int getSegmentType() {
        return segmentType;
    }

    /**
     * The type is also copied into the record file header once a record file exists.
     */
    public void setSegmentType(int type) {
        this.segmentType = type;
        if (recordFile != null) {
            recordFile.setHeaderType(type);
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDownloadComplete() {
        // A content length of zero means the size is unknown, so such a download never counts as
        // complete; the written length must match it exactly.
        return contentLength > 0 && wroteLength == contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getWroteLength() {
        return wroteLength;
    }

    public void addWroteLength(long delta) {
        wroteLength += delta;
    }

    public long getProgressLength() {
        return progressLength;
    }

    public void addProgressLength(int delta) {
        progressLength += delta;
    }

    public void setStrategyType(int strategyType) {
        strategy = DownloadEngine.getFactories().getStrategyFactory().createStrategy(strategyType);
    }

    public int getStrategyType() {
        return strategy == null ? 0 : strategy.getType();
    }

    public static String getConfigFileName(String dataName) {
        return dataName + ".cfg";
    }

    public static String getConfigFilePath(String configDirPath, String dataName) {
        return new File(configDirPath, getConfigFileName(dataName)).getPath();
    }

    public Segment acquireRestoredSegment() {
        // 从恢复的记录中分配
        if (segments.size() == 0) {
            return null;
        }

        for (Segment segment : segments) {
            // Each call hands out only the first RESTORED segment and marks it PENDING, so
            // repeated calls go through the restored segments one at a time.
            if (segment.getState() == Segment.SegmentState.RESTORED) {

                log("nextRestoredSegment", "" + segment);

                // mark PENDING for next allocation process
                segment.setState(Segment.SegmentState.PENDING);
                return segment;
            }
        }

        return null;
    }

    public void init(
            SegmentRecordFile.RecordSource defaultSource,
            String configDirPath,
            String dataName) {

        this.dataName = dataName;

        log("init",
                "dataDir:" + configDirPath +
                        " dataName:" + dataName +
                        " recordPath:" + defaultSource.getPath()
        );

        // Clears the lists and counters before restoring; contentLength, the strategy and the save
        // timers are left unchanged.
        reset();

        // prepare record file
        String cfgFilePath = getConfigFilePath(configDirPath, dataName);
        recordFile = new SegmentRecordFile(defaultSource, cfgFilePath);

        // check files
        File defaultRecordFile = (defaultSource.isAvailable() ? new File(defaultSource.getPath()) : null);
        File dataFile = new File(configDirPath, dataName);
        boolean noNeedDeleteRecordFiles = false;
        boolean recordFileExists =
                hasValidRecordFiles(defaultRecordFile, dataFile);

        if (recordFileExists) {
            // restore
            noNeedDeleteRecordFiles = loadSegments();
            log("init", "loadSegments success:" + noNeedDeleteRecordFiles);
        }

        if (!noNeedDeleteRecordFiles) {
            if (defaultRecordFile != null && defaultRecordFile.exists() && defaultRecordFile.length() > 0) {
                defaultRecordFile.delete();
            }

            if (dataFile.exists() && dataFile.length() > 0) {
                dataFile.delete();
            }
        }
    }

    public void reset() {
        segments.clear();
        transientSegments.clear();

        wroteLength = 0;
        progressLength = 0;

        segmentType = 1;
    }

    private boolean hasValidRecordFiles(
            File defaultRecordFile,
            File dataFile) {

        boolean filesOK;

        if (defaultRecordFile == null) {
            filesOK = dataFile.exists() && dataFile.isFile();
        } else {
            filesOK = defaultRecordFile.exists() && defaultRecordFile.isFile() && defaultRecordFile.length() > 0
                    && dataFile.exists() && dataFile.isFile();
        }

        return filesOK;
    }

    public boolean loadSegments() {
        // A successful load replaces the counters and the segment type with the values from the
        // header.
        boolean loaded = recordFile.load();
        if (!loaded) {
            log("loadSegments", "loadRecordFile failed");
            return false;
        }

        SegmentRecordHeader header = recordFile.getHeader();

        segmentType = header.segmentType;

        contentLength = header.contentLength;
        wroteLength = header.wroteLength;
        progressLength = wroteLength;

        // The strategy is rebuilt from the stored type, replacing any strategy set earlier.
        strategy = DownloadEngine.getFactories().getStrategyFactory().createStrategy(header.strategyType);

        // addAll appends to the list, so loading relies on init's reset having emptied it first.
        segments.addAll(recordFile.getSegments());
        log("loadSegments",
                "Restored segment type:" + segmentType +
                        " contentLen:" + contentLength +
                        " wroteLen:" + wroteLength +
                        " strategyType:" + header.strategyType +
                        " createdStrategyType:" + strategy.getType()
        );

        for (Segment segment : segments) {
            log("loadSegments", "loaded:" + segment);

            // Unfinished segments are marked RESTORED so that acquireRestoredSegment hands them
            // out again; complete segments keep the state they were loaded with.
            if (!segment.isComplete()) {
                segment.setState(Segment.SegmentState.RESTORED);
            }
        }

        return true;
    }

    public boolean isAllSegmentSuccess() {
        // check scheduled segments
        if (segments.size() == 0) {
            // An empty list counts as not finished.
            return false;
        }

        for (Segment segment : segments) {
            if (segment.getState() != Segment.SegmentState.SUCCESS) {
                log("isAllSegmentSuccess", "scheduled segment failed:" + segment);
                return false;
            }
        }

        return true;
    }

    public boolean saveRecord(boolean forced) {
        if (recordFile == null) {
            return false;
        }

        long currentLength = wroteLength;

        // When nothing has been saved yet, a write always happens. For example, with 1,000,000
        // bytes saved last time and 1,600,000 written now, the difference of 600,000 exceeds
        // 524,288 and triggers a save.
        boolean needSave = forced
                || lastSaveTime == 0
                || lastSavedLength == 0
                || (System.currentTimeMillis() - lastSaveTime > saveIntervalMs)
                || (currentLength - lastSavedLength > saveThresholdBytes);

        if (needSave) {
            // The header is created on the first save, using the current segment type, content
            // length and strategy type.
            if (recordFile.getHeader() == null) {
                int strategyType = (strategy == null ? 0 : strategy.getType());
                recordFile.initHeader(segmentType, contentLength, strategyType);
            }

            try {
                recordFile.writeSegments(segments, currentLength);
                // The timers move forward only after a successful write, so the throttle check on
                // the next call is still measured from the last good save.
                lastSavedLength = currentLength;
                lastSaveTime = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Also returns true when throttling skipped the save.
        return true;
    }

    public void closeRecord() {
        if (recordFile != null) {
            recordFile.delete();
        }
    }

    public Segment nextSegment(
            int currentSegmentCount,
            int maxSegments,
            int receiveBytesPerSecond) {

        int segmentType = getSegmentType();
        // For types 2 and 3 nothing is handed out, not even restored segments.
        if (segmentType == 2
                || segmentType == 3) {
            log("nextSegment", "call ignored by segment type:" + segmentType);
            return null;
        }

        if (strategy == null) {
            // Falls back to the factory's default strategy when none was set or loaded.
            strategy = DownloadEngine.getFactories().getStrategyFactory().createStrategy();
            log("nextSegment", "use default strategy: " + strategy.getType());
        }

        log("nextSegment", "strategy:" + strategy);

        // Restored ranges are resumed before any new range is requested.
        Segment segment = acquireRestoredSegment();
        if (segment == null) {
            log("nextSegment",
                    "currentSegmentCount:" + currentSegmentCount +
                            " max:" + maxSegments +
                            " contentLength:" + contentLength +
                            " speed:" + receiveBytesPerSecond);

            segment = strategy.nextSegment(segments, transientSegments,
                    currentSegmentCount, maxSegments,
                    contentLength, receiveBytesPerSecond);

            if (segment != null) {
                DownloadLogger.info("nextSegment added to transient: " + segment);
                // Only segments created by the strategy are tracked as transient; restored
                // segments are already in segments.
                transientSegments.add(segment);
            } else {
                DownloadLogger.info("nextSegment null");
            }
        }

        return segment;
    }

    public boolean returnFailedSegment(Segment failedSegment) {
        // The segment always leaves transientSegments. It joins segments only if the strategy
        // returns true and it is not already in the list.
        boolean removeFromSegmentList = strategy.returnFailedSegment(failedSegment);
        transientSegments.remove(failedSegment);

        if (removeFromSegmentList && !segments.contains(failedSegment)) {
            DownloadLogger.info("Task add failed segment to list:" + failedSegment);
            segments.add(failedSegment);
        }

        return removeFromSegmentList;
    }

    public boolean handleReceivedSegment(
            Segment receivedSegment,
            List<Segment> segmentChanged/*out*/) {

        if (receivedSegment == null || segmentChanged == null) {
            return false;
        }

        // The strategy runs while the segment is still in transientSegments, and the segment is
        // removed only afterwards.
        boolean handled = strategy.handleReceivedSegment(
                receivedSegment,
                transientSegments,
                segmentChanged
        );

        transientSegments.remove(receivedSegment);

        // A rejected segment is only logged and is not added to segments.
        if (handled && !segments.contains(receivedSegment)) {

            DownloadLogger.info("Task add segment to list:" + receivedSegment);
            segments.add(receivedSegment);

        } else if (!handled) {

            DownloadLogger.warn("onWorkerReceiveData parent segment recv data more than this, ignore this segment:" + receivedSegment);

        }

        return handled;
    }

    public boolean isSingleSegment(){
        if (segmentType == 1 ||
                segmentType == 0 ||
                progressLength == 0){
            return true;
        }
        return false;
    }

    public void log(String key, String detail) {
        StringBuilder builder = new StringBuilder();
        builder.append("[Segmentation]");
        builder.append("[").append(key).append("]");
        builder.append("[").append(dataName).append("]");

        if (!TextUtils.isEmpty(detail)) {
            builder.append(detail);
        }

        DownloadLogger.info(builder.toString());
    }
}
