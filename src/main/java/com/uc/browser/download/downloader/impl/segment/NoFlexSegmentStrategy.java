package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadLogger;

import java.util.Collections;
import java.util.List;

/**
 * Type 2 strategy. It starts with one open-ended transient segment, then adds test segments and
 * fills gaps, and finally splits the largest receiving segment.
 */
public class NoFlexSegmentStrategy implements SegmentStrategy {
    private int testCount = 0;
    private long testOffset = 0;

    @Override // com.uc.browser.download.downloader.impl.segment.SegmentStrategy
    public int getType() {
        return 2;
    }

    @Override // com.uc.browser.download.downloader.impl.segment.SegmentStrategy
    public Segment nextSegment(List<Segment> list, List<Segment> list2, int i, int i2, long j, int i3) {
        DownloadLogger.debug("NoFlex nextSegment currentSegmentCount:" + i + " max:" + i2);
        // No new segment once the active count reaches the maximum.
        if (i2 <= i) {
            return null;
        }
        boolean z = true;
        if (list.isEmpty()) {
            // The very first segment starts at 0 with no end, because the length may not be known
            // yet.
            if (i == 0) {
                Segment segment = new Segment();
                segment.setTransient(true);
                segment.setStart(0L);
                return segment;
            }
            DownloadLogger.debug("NoFlex nextSegment no normal segment, active:" + i + " : transient:" + list2.size());
            return null;
        } else if (j <= 0) {
            DownloadLogger.warn("NoFlex nextSegment has segments but contentLength invalid");
            return null;
        } else {
            // Only the initial transient segment exists: add test segments behind it
            if (list.size() == 1 && list.get(0).isTransient()) {
                // At most i2 - 1 test segments are created behind the transient one.
                if (this.testCount >= i2 - 1) {
                    DownloadLogger.error("NoFlex nextSegment all test transient segments failed, abort test");
                    return null;
                }
                Segment segment2 = list.get(0);
                if (segment2.getEnd() < 0) {
                    segment2.setEnd(j - 1);
                }
                long j2 = this.testOffset;
                if (j2 < segment2.getReadPos()) {
                    j2 = segment2.getReadPos();
                }
                // The first test leaves the space just after the transient segment's read position
                // to it and may extend to the end of the file when little would remain.
                long j4 = j - j2;
                long computeCutSize;
                if (this.testCount == 0) {
                    computeCutSize = computeCutSize(j4, i2, i3, true);
                    if (computeCutSize > 0) {
                        j2 = segment2.getReadPos() + computeCutSize;
                        if (j2 + computeCutSize + i2 > j) {
                            computeCutSize = j - j2;
                        }
                    }
                } else {
                    computeCutSize = computeCutSize(j4, i2 - i, i3);
                }
                if (computeCutSize > 0) {
                    Segment segment3 = new Segment();
                    segment3.setStart(j2);
                    long j5 = j2 + computeCutSize;
                    segment3.setEnd(j5 - 1);
                    segment2.addChild(segment3);
                    this.testOffset = j5;
                    this.testCount++;
                    DownloadLogger.debug("NoFlex nextSegment test segment added:" + segment3);
                    return segment3;
                }
                DownloadLogger.debug("NoFlex nextSegment no more space for test");
                return null;
            }
            List<SegmentUtils.SegmentRange> findFreeRanges = SegmentUtils.findFreeRanges(list, list2, j, true);
            if (findFreeRanges == null || findFreeRanges.isEmpty()) {
                z = false;
            }
            if (z) {
                SegmentUtils.SegmentRange segmentRange = findFreeRanges.get(0);
                long computeCutSize2 = computeCutSize(segmentRange.length, i2 - i, i3, false);
                Segment segment4 = new Segment();
                segment4.setStart(segmentRange.start);
                segment4.setEnd((segmentRange.start + computeCutSize2) - 1);
                DownloadLogger.debug("NoFlex nextSegment fill segment added:" + segment4);
                return segment4;
            }
            // With no gaps left, capacity is gained by splitting.
            Segment findReSegmentIfNeeded = findReSegmentIfNeeded(list, i3);
            DownloadLogger.debug("NoFlex nextSegment find reseg segment:" + findReSegmentIfNeeded);
            return findReSegmentIfNeeded;
        }
    }

    // Splits the receiving segment with the most remaining bytes, giving its tail to a new child segment
    private static Segment findReSegmentIfNeeded(List<Segment> list, int i) {
        Segment segment = null;
        Segment segment2 = null;
        for (Segment segment3 : list) {
            // Only leaf segments that are receiving are candidates, so a segment is never split
            // twice at once.
            if (!segment3.hasChildren() && segment3.getRemainingSize() > 0 && segment3.getState() == Segment.SegmentState.RECEIVING && (segment2 == null || segment3.getRemainingSize() > segment2.getRemainingSize())) {
                segment2 = segment3;
            }
        }
        if (segment2 != null) {
            long computeCutSize = computeCutSize(segment2.getRemainingSize(), 2, i, true);
            DownloadLogger.info("NoFlex nextSegment findReSegIfNeeded, most:" + segment2 + " cutSize:" + computeCutSize);
            if (computeCutSize > 0) {
                Segment segment4 = new Segment();
                // The new child begins cutSize bytes past the parent's read position, so the
                // parent keeps those bytes.
                segment4.setStart(segment2.getStart() + segment2.getReadPos() + computeCutSize);
                segment4.setEnd(segment2.getEnd());
                segment2.addChild(segment4);
                DownloadLogger.debug("NoFlex nextSegment findReSegIfNeeded, newSegment:" + segment4);
                segment = segment4;
            }
        }
        return segment;
    }

    private static long computeCutSize(long j, int i, int i2, boolean z) {
        // The limits are 15 MiB max and 256 KiB min; speed times 3 can raise the minimum.
        return SegmentUtils.computeSegmentSize(j, 15728640, 262144, i, i2 * 3, z);
    }

    private static long computeCutSize(long j, int i, int i2) {
        return computeCutSize(j, i, i2, false);
    }

    @Override // com.uc.browser.download.downloader.impl.segment.SegmentStrategy
    public boolean returnFailedSegment(Segment segment) {
        Segment parent = segment.getParent();
        if (parent == null) {
            DownloadLogger.error("NoFlex handleSegmentFail:" + segment + " no parent, mark failed");
            return true;
        }
        parent.removeChild(segment);
        DownloadLogger.error("handleSegmentFail:" + segment);
        return false;
    }

    @Override // com.uc.browser.download.downloader.impl.segment.SegmentStrategy
    public boolean handleReceivedSegment(Segment segment, List<Segment> list, List<Segment> list2) {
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
        // The parent's absolute read position. If it has already passed this child's start, the
        // child is dropped.
        long start = parent.getStart() + parent.getReadPos();
        if (start >= segment.getStart()) {
            parent.removeChild(segment);
            DownloadLogger.error("NoFlex handleSegmentStart parent overwrite, return false seg:" + segment + " parent:" + parent);
            return false;
        } else if (parent.getEnd() <= 0) {
            throw new IllegalStateException();
        } else {
            // Once the child starts, the parent becomes a normal bounded segment ending just
            // before the first later segment. Segments the parent already read past are closed.
            parent.setTransient(false);
            parent.clearChildren();
            Collections.sort(list, new SegmentUtils.RangeComparator());
            Segment segment2 = segment;
            for (Segment segment3 : list) {
                if (segment3.getStart() > parent.getStart() && segment3.getEnd() <= parent.getEnd()) {
                    if (segment3.getStart() > start) {
                        segment2 = segment3;
                        break;
                    }
                    segment3.close();
                }
            }
            parent.setEnd(segment2.getStart() - 1);
            list2.add(parent);
            DownloadLogger.debug("NoFlex handleSegmentStart parent new end seg:" + segment + " parent:" + parent);
            return true;
        }
    }
}
