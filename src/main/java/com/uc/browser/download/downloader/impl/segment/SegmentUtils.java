package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class SegmentUtils {

    /**
     * Orders segments by start only; equal starts compare as 0.
     */
    public static class RangeComparator implements Comparator<Segment> {
        @Override
        public int compare(Segment segment, Segment segment2) {
            return compareByStart(segment, segment2);
        }

        public int compareByStart(Segment segment, Segment segment2) {
            if (segment.getStart() == segment2.getStart()) {
                return 0;
            }
            return segment.getStart() > segment2.getStart() ? 1 : -1;
        }
    }

    public static class SegmentRange {
        public final long start;
        public final long end;
        public final long length;

        SegmentRange(long start, long end) {
            this.start = start;
            this.end = end;
            // The range is inclusive, so start 0 and end 9 give a length of 10.
            this.length = (this.end - this.start) + 1;
        }
    }

    public static long computeSegmentSize(long available, long maxSize, long minSize, int rangeCount, long speed) {
        return computeSegmentSize(available, maxSize, minSize, rangeCount, speed, true);
    }

    /**
     * Sizes a new segment from the bytes available, between minSize and maxSize, for rangeCount
     * ranges. A speed above minSize raises the minimum. With isReSeg set, a result of 0 means
     * "don't split".
     */
    public static long computeSegmentSize(long available, long maxSize, long minSize, int rangeCount, long speed, boolean isReSeg) {
        DownloadLogger.debug("getSegmentSize available:" + available + " max:" + maxSize + " min:" + minSize + " rangeCount:" + rangeCount + " speed:" + speed + " isReSeg:" + isReSeg);
        if (speed > minSize) {
            minSize = (int) speed;
        }
        if (rangeCount <= 0) {
            throw new IllegalArgumentException();
        }
        // Too small to split into two minimum pieces; without isReSeg the whole span is taken.
        if (available <= minSize * 2) {
            DownloadLogger.info("getSegmentSize available too small");
            return isReSeg ? 0 : available;
        } else if (rangeCount == 1 && isReSeg) {
            return 0L;
        } else {
            if (available > rangeCount * maxSize) {
                DownloadLogger.info("getSegmentSize return maxSize:" + maxSize);
                return maxSize;
            }
            if (available < rangeCount * minSize) {
                // Reduces the range count so that each piece reaches the minimum. For example, 1
                // MiB with a 256 KiB minimum allows at most 4 ranges.
                rangeCount = (int) (available / minSize);
                DownloadLogger.info("getSegmentSize recalc rangeCount:" + rangeCount);
            }
            long size = available / rangeCount;
            DownloadLogger.info("getSegmentSize size:" + size);
            return size;
        }
    }

    // Gaps between the given segments up to the total length; only the first gap when firstOnly is set
    public static List<SegmentRange> findFreeRanges(List<Segment> segments, List<Segment> transientSegments, long contentLength, boolean firstOnly) {
        List<Segment> sorted = new ArrayList<>(segments.size() + transientSegments.size());
        sorted.addAll(segments);
        sorted.addAll(transientSegments);
        Collections.sort(sorted, new RangeComparator());
        List<SegmentRange> ranges = new ArrayList<>();
        // A sentinel at contentLength makes the gap before the end of the file be reported as well.
        sorted.add(new Segment(contentLength, contentLength));
        Iterator<Segment> it = sorted.iterator();
        long cursor = 0;
        while (it.hasNext()) {
            Segment segment = it.next();
            if (segment.getStart() > cursor) {
                ranges.add(new SegmentRange(cursor, segment.getStart() - 1));
                if (firstOnly) {
                    break;
                }
            }
            // A segment with no known end runs to the end of the file, so no later gap exists.
            if (segment.getEnd() < 0) {
                cursor = contentLength;
            } else {
                // Overlapping segments never move the cursor backward.
                if (segment.getEnd() >= cursor) {
                    cursor = segment.getEnd() + 1;
                }
            }
        }
        return ranges;
    }
}
