/*
 * Hands out download byte ranges. The first call gets a segment starting at byte 0. Later calls
 * reuse the first free gap that SegmentUtils finds among recorded and in-flight segments. Only
 * when there is no gap does it split a child off the RECEIVING segment with the most bytes left. A
 * split child stays attached to its parent until a worker reports back: handleReceivedSegment
 * detaches it and pulls the parent's end in to just before the child, and returnFailedSegment
 * detaches it so its bytes stay with the parent. No new split is made while any listed segment
 * still reports a parent.
 */
package com.uc.browser.download.downloader.impl.segment;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;

import java.util.List;

/**
 * 弹性多范围策略
 * <p>
 */
@Deprecated
public class FlexSegmentStrategy implements SegmentStrategy {

    public FlexSegmentStrategy() {
    }

    @Override
    public Segment nextSegment(
            List<Segment> segmentList,
            List<Segment> transientSegments,
            int currentSegmentCount,
            int maxSegments,
            long contentLength,
            int speed) {

        Segment nextSeg = null;

        log("next",
                "currentSegmentCount:" + currentSegmentCount +
                        " max:" + maxSegments +
                        " contentLength:" + contentLength +
                        " speed:" + speed);

        // 首次下载按单线程下载，后续提升速度选择多线程
        if (currentSegmentCount == 0 && segmentList.size() == 0) {
            // Only the start is set, which matches the logged "0-" range; no end is assigned here.
            nextSeg = new Segment();
            nextSeg.setStart(0);
            log("next", "first segment 0-");
            return nextSeg;
        }

        // 检测已有的空闲区域，从头部开始分配（多段同优先级）
        List<SegmentUtils.SegmentRange> freeRanges = SegmentUtils.findFreeRanges(
                segmentList, transientSegments, contentLength, true);
        // Gaps are filled before any split is tried, and only the first gap in the returned list
        // is used.
        if (!freeRanges.isEmpty()) {
            SegmentUtils.SegmentRange range = freeRanges.get(0);
            return new Segment(range.start, range.end);
        }

        return createNewSegment(segmentList, maxSegments, currentSegmentCount, speed);
    }

    private Segment createNewSegment(
            List<Segment> segmentList,
            int maxSegments,
            int currentSegmentCount,
            int speed) {

        // This allows only one pending split at a time: if any segment in the list still has a
        // parent, nothing new is created.
        Segment standbySeg = findSegmentWithParent(segmentList);
        if (standbySeg != null) {
            log("next", "standby segment found, ignore create new");
            return null;
        }

        // Despite the name, this is the RECEIVING segment without children that has the largest
        // remaining size, not the one with the smallest start.
        Segment mostLeftSegment = findLeftmostReceivingSegment(segmentList);
        if (mostLeftSegment == null) {
            log("next", "no mostLeftSegment found");
            return null;
        }

        // The fourth argument below is the number of slots left, counting this one (max 5 with 3
        // running gives 3), and the speed is passed doubled.
        long remainedBytes = mostLeftSegment.getRemainingSize();

        // Decide the new segment size base on size limit and speed control
        long segSize = SegmentUtils.computeSegmentSize(
                remainedBytes,
                31457280L,
                262144L,
                (maxSegments - currentSegmentCount + 1),
                2 * speed
        );

        if (segSize <= 0) {
            log("next", "no more space");
            return null;
        }

        // The child starts segSize bytes past the parent's current absolute position, so the
        // parent keeps that many bytes to finish. For example, start 0, readPos 1000 and segSize
        // 500 give newBegin 1500, and the child runs to the parent's old end.
        long newBegin = mostLeftSegment.getStart() + mostLeftSegment.getReadPos() + segSize;
        long curEnd = mostLeftSegment.getEnd();

        // If the parent's range has no bytes left past that point, no split is made.
        if (newBegin >= curEnd) {
            return null;
        }

        Segment newSegment = splitSegment(mostLeftSegment, newBegin, curEnd);

        log("next",
                "New #["
                        + newSegment.getStart() + " - " + newSegment.getEnd() + "] created, parent:"
                        + mostLeftSegment
        );

        return newSegment;
    }

    private Segment splitSegment(
            Segment parent,
            long start,
            long end) {

        // The parent's end is not changed here, so the parent and child ranges overlap until
        // handleReceivedSegment pulls the parent in.
        Segment childSegment = new Segment();
        childSegment.setStart(start);
        childSegment.setEnd(end);
        parent.addChild(childSegment);
        return childSegment;
    }

    // Return whole failed child segment
    @Override
    public boolean returnFailedSegment(Segment failedSegment) {
        // A top-level segment returns true so the manager keeps it in its list. A child is
        // detached and dropped, and because the parent's end was never pulled in, the parent still
        // covers the child's bytes.
        Segment parent = failedSegment.getParent();
        if (parent == null) {
            return true;
        } else {
            parent.removeChild(failedSegment);
            return false;
        }
    }

    @Override
    public boolean handleReceivedSegment(
            Segment receivedSegment,
            List<Segment> transientSegments,
            List<Segment> segmentsChanged/*out*/) {

        Segment parentSegment = receivedSegment.getParent();
        // A segment without a parent is accepted as is.
        if (parentSegment == null) {
            return true;
        }

        parentSegment.removeChild(receivedSegment);

        // 子分段超过父分段范围，数据无效
        if ((parentSegment.getReadPos() + parentSegment.getStart()) > receivedSegment.getStart()) {
            return false;
        }

        // Shrink this segment
        parentSegment.setEnd(receivedSegment.getStart() - 1/*not the same segment*/);

        // The parent is reported through the out list because its range has changed.
        segmentsChanged.add(parentSegment);

        return true;
    }

    @Override
    public int getType() {
        // SegmentManager.getStrategyType reports this code, and saveRecord stores it in the record
        // header.
        return 1;
    }

    public void log(String key, String detail) {
        StringBuilder builder = new StringBuilder();
        builder.append("[FlexSeg]");
        builder.append("[").append(key).append("]");

        if (!TextUtils.isEmpty(detail)) {
            builder.append(detail);
        }

        DownloadLogger.info(builder.toString());
    }

    private Segment findSegmentWithParent(List<Segment> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        for (Segment segment : list) {
            if (segment.getParent() != null) {
                return segment;
            }
        }

        return null;
    }

    private static Segment findLeftmostReceivingSegment(List<Segment> segmentList) {

        if (segmentList == null || segmentList.size() == 0) {
            return null;
        }

        Segment mostLeftSegment = null;

        for (Segment s : segmentList) {
            if (s.getState() != Segment.SegmentState.RECEIVING
                    || s.hasChildren()) {
                continue;
            }

            // The segment with the larger remaining size wins; on a tie, the earlier segment in
            // the list is kept.
            if (mostLeftSegment == null || mostLeftSegment.getRemainingSize() < s.getRemainingSize()) {
                mostLeftSegment = s;
            }
        }

        return mostLeftSegment;
    }
}
