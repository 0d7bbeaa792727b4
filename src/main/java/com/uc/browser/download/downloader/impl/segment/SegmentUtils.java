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
    public static class RangeComparator implements Comparator {
        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareByStart((Segment) obj, (Segment) obj2);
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

        SegmentRange(long j, long j2) {
            this.start = j;
            this.end = j2;
            // The range is inclusive, so start 0 and end 9 give a length of 10.
            this.length = (this.end - this.start) + 1;
        }
    }

    public static long computeSegmentSize(long j, long j2, long j3, int i, long j4) {
        return computeSegmentSize(j, j2, j3, i, j4, true);
    }

    /**
     * Sizes a new segment from j bytes available, between j3 and j2, for i ranges. A speed j4
     * above j3 raises the minimum. With z set, a result of 0 means "don't split".
     */
    public static long computeSegmentSize(long j, long j2, long j3, int i, long j4, boolean z) {
        DownloadLogger.debug("getSegmentSize available:" + j + " max:" + j2 + " min:" + j3 + " rangeCount:" + i + " speed:" + j4 + " isReSeg:" + z);
        if (j4 > j3) {
            j3 = (int) j4;
        }
        if (i <= 0) {
            throw new IllegalArgumentException();
        }
        // Too small to split into two minimum pieces; without z the whole span is taken.
        if (j <= j3 * 2) {
            DownloadLogger.info("getSegmentSize available too small");
            return z ? 0 : j;
        } else if (i == 1 && z) {
            return 0L;
        } else {
            if (j > i * j2) {
                DownloadLogger.info("getSegmentSize return maxSize:" + j2);
                return j2;
            }
            if (j < i * j3) {
                // Reduces the range count so that each piece reaches the minimum. For example, 1
                // MiB with a 256 KiB minimum allows at most 4 ranges.
                i = (int) (j / j3);
                DownloadLogger.info("getSegmentSize recalc rangeCount:" + i);
            }
            long j5 = j / i;
            DownloadLogger.info("getSegmentSize size:" + j5);
            return j5;
        }
    }

    // Gaps between the given segments up to the total length j; only the first gap when z is set
    public static List<SegmentRange> findFreeRanges(List<Segment> list, List<Segment> list2, long j, boolean z) {
        ArrayList arrayList = new ArrayList(list.size() + list2.size());
        arrayList.addAll(list);
        arrayList.addAll(list2);
        Collections.sort(arrayList, new RangeComparator());
        ArrayList arrayList2 = new ArrayList();
        // A sentinel at j makes the gap before the end of the file be reported as well.
        arrayList.add(new Segment(j, j));
        Iterator it = arrayList.iterator();
        long j2 = 0;
        while (it.hasNext()) {
            Segment segment = (Segment) it.next();
            if (segment.getStart() > j2) {
                arrayList2.add(new SegmentRange(j2, segment.getStart() - 1));
                if (z) {
                    break;
                }
            }
            // A segment with no known end runs to the end of the file, so no later gap exists.
            if (segment.getEnd() < 0) {
                j2 = j;
            } else {
                // Overlapping segments never move the cursor backward.
                if (segment.getEnd() >= j2) {
                    j2 = segment.getEnd() + 1;
                }
            }
        }
        return arrayList2;
    }
}
