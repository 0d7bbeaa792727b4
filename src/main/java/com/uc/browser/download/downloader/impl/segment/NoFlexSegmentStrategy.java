/*
 * Chooses the next byte range to request for a multi-connection download. The first request has no
 * known length and becomes a transient segment from offset 0; once the length is known, test
 * segments are cut off behind it, then the first gap found by SegmentUtils.findFreeRanges is
 * filled, and finally the receiving segment with most bytes left is split. testCount and
 * testOffset carry the test phase across calls, while handleReceivedSegment and
 * returnFailedSegment keep parent and child links consistent.
 */
package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadLogger;

import java.util.Collections;
import java.util.List;

public class NoFlexSegmentStrategy implements SegmentStrategy {
    /**
     * Test segments created so far; the test phase stops once it reaches limitCount - 1.
     */
    private int testCount = 0;
    /**
     * Absolute offset just after the last test segment, where the next one starts unless the
     * transient segment has already read further.
     */
    private long testOffset = 0;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Segment nextSegment(List<Segment> segments, List<Segment> transientSegments, int currentSegmentCount, int limitCount, long contentLength, int speed) {
        DownloadLogger.debug("NoFlex nextSegment currentSegmentCount:" + currentSegmentCount + " max:" + limitCount);
        if (limitCount <= currentSegmentCount) {
            return null;
        }
        boolean hasFreeRange = true;
        if (segments.isEmpty()) {
            // No connection is active yet: open a transient segment at offset 0 whose end stays -1
            // until the content length is known.
            if (currentSegmentCount == 0) {
                Segment segment = new Segment();
                segment.setTransient(true);
                segment.setStart(0L);
                return segment;
            }
            DownloadLogger.debug("NoFlex nextSegment no normal segment, active:" + currentSegmentCount + " : transient:" + transientSegments.size());
            return null;
        } else if (contentLength <= 0) {
            DownloadLogger.warn("NoFlex nextSegment has segments but contentLength invalid");
            return null;
        } else {
            // Only the initial transient segment exists: add test segments behind it
            if (segments.size() == 1 && segments.get(0).isTransient()) {
                // At most limitCount - 1 test segments are created behind the transient one.
                if (this.testCount >= limitCount - 1) {
                    DownloadLogger.error("NoFlex nextSegment all test transient segments failed, abort test");
                    return null;
                }
                Segment transientSegment = segments.get(0);
                if (transientSegment.getEnd() < 0) {
                    transientSegment.setEnd(contentLength - 1);
                }
                long start = this.testOffset;
                // A test segment never starts inside bytes the transient segment has already
                // received.
                if (start < transientSegment.getReadPos()) {
                    start = transientSegment.getReadPos();
                }
                long available = contentLength - start;
                long cutSize;
                if (this.testCount == 0) {
                    // e.g. contentLength 104857600, limitCount 3, speed 0, readPos 0 gives
                    // 15728640, the cap, since 104857600 exceeds 3 × 15728640; the test segment
                    // then covers 15728640–31457279 and the first 15 MiB stay with the transient
                    // request.
                    cutSize = computeCutSize(available, limitCount, speed, true);
                    if (cutSize > 0) {
                        start = transientSegment.getReadPos() + cutSize;
                        // When fewer than limitCount bytes would remain after this segment, it
                        // takes everything up to the end instead.
                        if (start + cutSize + limitCount > contentLength) {
                            cutSize = contentLength - start;
                        }
                    }
                } else {
                    cutSize = computeCutSize(available, limitCount - currentSegmentCount, speed);
                }
                if (cutSize > 0) {
                    Segment testSegment = new Segment();
                    testSegment.setStart(start);
                    long end = start + cutSize;
                    testSegment.setEnd(end - 1);
                    // The child link is what handleReceivedSegment later uses to shorten the
                    // transient parent.
                    transientSegment.addChild(testSegment);
                    this.testOffset = end;
                    this.testCount++;
                    DownloadLogger.debug("NoFlex nextSegment test segment added:" + testSegment);
                    return testSegment;
                }
                DownloadLogger.debug("NoFlex nextSegment no more space for test");
                return null;
            }
            List<SegmentUtils.SegmentRange> freeRanges = SegmentUtils.findFreeRanges(segments, transientSegments, contentLength, true);
            if (freeRanges == null || freeRanges.isEmpty()) {
                hasFreeRange = false;
            }
            if (hasFreeRange) {
                SegmentUtils.SegmentRange segmentRange = freeRanges.get(0);
                // With isReSeg false a gap no larger than twice the minimum size is taken whole,
                // so small gaps are filled in one request.
                long fillSize = computeCutSize(segmentRange.length, limitCount - currentSegmentCount, speed, false);
                Segment fillSegment = new Segment();
                fillSegment.setStart(segmentRange.start);
                fillSegment.setEnd((segmentRange.start + fillSize) - 1);
                DownloadLogger.debug("NoFlex nextSegment fill segment added:" + fillSegment);
                return fillSegment;
            }
            // No gap left, so splitting an active segment is the only way to add a connection;
            // null means nothing was worth splitting.
            Segment reSegment = findReSegmentIfNeeded(segments, speed);
            DownloadLogger.debug("NoFlex nextSegment find reseg segment:" + reSegment);
            return reSegment;
        }
    }

    // Splits the receiving segment with the most remaining bytes, giving its tail to a new child segment
    private static Segment findReSegmentIfNeeded(List<Segment> segments, int speed) {
        Segment newSegment = null;
        Segment most = null;
        for (Segment segment : segments) {
            // Only receiving leaf segments with a known end qualify, since getRemainingSize is -1
            // while the end is unset.
            if (!segment.hasChildren() && segment.getRemainingSize() > 0 && segment.getState() == Segment.SegmentState.RECEIVING && (most == null || segment.getRemainingSize() > most.getRemainingSize())) {
                most = segment;
            }
        }
        if (most != null) {
            // With 2 ranges, e.g. 10485760 bytes remaining at speed 0 gives 5242880, so the
            // segment keeps the next 5 MiB and the child takes the rest; 524288 bytes or fewer
            // give 0 and no split.
            long cutSize = computeCutSize(most.getRemainingSize(), 2, speed, true);
            DownloadLogger.info("NoFlex nextSegment findReSegIfNeeded, most:" + most + " cutSize:" + cutSize);
            if (cutSize > 0) {
                Segment child = new Segment();
                child.setStart(most.getStart() + most.getReadPos() + cutSize);
                child.setEnd(most.getEnd());
                most.addChild(child);
                DownloadLogger.debug("NoFlex nextSegment findReSegIfNeeded, newSegment:" + child);
                newSegment = child;
            }
        }
        return newSegment;
    }

    private static long computeCutSize(long available, int rangeCount, int speed, boolean isReSeg) {
        // Bounds are 15728640 bytes maximum and 262144 minimum; speed × 3 replaces the minimum
        // when larger, so faster connections get bigger pieces.
        return SegmentUtils.computeSegmentSize(available, 15728640, 262144, rangeCount, speed * 3, isReSeg);
    }

    private static long computeCutSize(long available, int rangeCount, int speed) {
        return computeCutSize(available, rangeCount, speed, false);
    }

    @Override
    public boolean returnFailedSegment(Segment segment) {
        // A root segment has no parent to give its range back to, so true is returned and the log
        // records it as marked failed; a child is detached and false returned.
        Segment parent = segment.getParent();
        if (parent == null) {
            DownloadLogger.error("NoFlex handleSegmentFail:" + segment + " no parent, mark failed");
            return true;
        }
        parent.removeChild(segment);
        DownloadLogger.error("handleSegmentFail:" + segment);
        return false;
    }

    @Override
    public boolean handleReceivedSegment(Segment segment, List<Segment> transientSegments, List<Segment> segmentsChanged) {
        if (segment.isClosed()) {
            return false;
        }
        if (segment.hasChildren()) {
            DownloadLogger.debug("NoFlex handleSegmentStart has child segment, return true:" + segment);
            return true;
        }
        Segment parent = segment.getParent();
        if (parent == null) {
            DownloadLogger.debug("NoFlex handleSegmentStart no parent, return true:" + segment);
            return true;
        }
        long start = parent.getStart() + parent.getReadPos();
        // The parent has already reached this child's range, so the child is detached as
        // redundant.
        if (start >= segment.getStart()) {
            parent.removeChild(segment);
            DownloadLogger.error("NoFlex handleSegmentStart parent overwrite, return false seg:" + segment + " parent:" + parent);
            return false;
        } else if (parent.getEnd() <= 0) {
            throw new IllegalStateException();
        } else {
            parent.setTransient(false);
            parent.clearChildren();
            Collections.sort(transientSegments, new SegmentUtils.RangeComparator());
            // Transient segments inside the parent that it has already read past are closed, and
            // the first one starting beyond its read position bounds it. E.g. parent 0–99 read to
            // 10 with transient segments at 30 and 60 in its range: the one at 30 is chosen and
            // the parent's end becomes 29.
            Segment next = segment;
            for (Segment other : transientSegments) {
                if (other.getStart() > parent.getStart() && other.getEnd() <= parent.getEnd()) {
                    if (other.getStart() > start) {
                        next = other;
                        break;
                    }
                    other.close();
                }
            }
            parent.setEnd(next.getStart() - 1);
            segmentsChanged.add(parent);
            DownloadLogger.debug("NoFlex handleSegmentStart parent new end seg:" + segment + " parent:" + parent);
            return true;
        }
    }
}
