package com.uc.browser.download.downloader.impl.segment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A byte range [start, end], inclusive, of the download. An end of -1 means the length is unknown.
 * Children are ranges split off from this segment's tail.
 */
public class Segment {
    private Segment parent;
    private long readPos;
    private long start = -1;
    private long end = -1;
    private long writePos = 0;
    private boolean resumable = true;
    private SegmentState state = SegmentState.PENDING;
    private final ArrayList<Segment> children = new ArrayList<>();
    private boolean transientFlag = false;
    private boolean closed = false;
    private int[] intSlots = null;
    private long[] longSlots = null;

    public enum SegmentState {
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED,
        RESTORED
    }

    // Bytes written by writeTo
    public static int getRecordSize() {
        // This must stay in step with writeTo: 3 longs, 2 ints, 5 ints and 5 longs give 24 + 8 +
        // 20 + 40 = 92 bytes.
        return 92;
    }

    public Segment() {
        this.state = SegmentState.PENDING;
        this.resumable = true;
        this.intSlots = new int[5];
        this.longSlots = new long[5];
    }

    public Segment(long j, long j2) {
        this();
        this.start = j;
        this.end = j2;
    }

    public boolean isTransient() {
        return this.transientFlag;
    }

    public void setTransient(boolean z) {
        this.transientFlag = z;
    }

    public Segment getParent() {
        return this.parent;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    /**
     * Parent links are cleared first so that detached children do not keep pointing back at this
     * segment.
     */
    public void clearChildren() {
        Iterator<Segment> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().parent = null;
        }
        this.children.clear();
    }

    public void removeChild(Segment segment) {
        segment.parent = null;
        this.children.remove(segment);
    }

    public void addChild(Segment segment) {
        this.children.add(segment);
        segment.parent = this;
    }

    public void close() {
        this.closed = true;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void setEnd(long j) {
        this.end = j;
    }

    public void setStart(long j) {
        this.start = j;
    }

    public SegmentState getState() {
        return this.state;
    }

    public void setState(SegmentState segmentState) {
        this.state = segmentState;
    }

    public long getRemainingSize() {
        long j = this.end;
        if (j == -1) {
            return -1L;
        }
        // For example, start 100, end 199 and readPos 30 leave 70 bytes.
        return ((j + 1) - this.start) - this.readPos;
    }

    public long getSize() {
        long j = this.start;
        // An unset start (-1) yields 0, even if end is set.
        if (j < 0) {
            return 0L;
        }
        return (this.end - j) + 1;
    }

    public void advanceWritePos(long j) {
        this.writePos += j;
    }

    public long getReadPos() {
        return this.readPos;
    }

    public void advanceReadPos(long j) {
        this.readPos += j;
    }

    /**
     * Cuts end back to the last byte already read and returns how many bytes were removed. For
     * example, start 0, end 99 and readPos 40 set end to 39 and return 60.
     */
    public long trimExcess() {
        long j = this.end;
        long j2 = (j - ((this.start + this.readPos) - 1)) - 0;
        if (j2 > 0) {
            this.end = j - j2;
            return j2;
        }
        return 0L;
    }

    public boolean isResumable() {
        return this.resumable;
    }

    public void setResumable(boolean z) {
        this.resumable = z;
    }

    public long getStart() {
        return this.start;
    }

    public long getCurrentPos() {
        return this.start + this.writePos;
    }

    public long getEnd() {
        return this.end;
    }

    public boolean isComplete() {
        long j = this.end;
        if (j == -1) {
            return false;
        }
        // Completion uses writePos, not readPos, so bytes count only once they are written.
        return this.start + this.writePos >= j + 1;
    }

    /**
     * The field order here is the on-disk format; readFrom must read in the same order.
     */
    public void writeTo(ByteBuffer byteBuffer) {
        byteBuffer.putLong(this.start);
        byteBuffer.putLong(this.end);
        byteBuffer.putLong(this.writePos);
        byteBuffer.putInt(this.resumable ? 1 : 0);
        byteBuffer.putInt(this.state.ordinal());
        for (int i : this.intSlots) {
            byteBuffer.putInt(i);
        }
        for (long j : this.longSlots) {
            byteBuffer.putLong(j);
        }
    }

    public void readFrom(ByteBuffer byteBuffer) {
        this.start = byteBuffer.getLong();
        this.end = byteBuffer.getLong();
        long j = byteBuffer.getLong();
        this.writePos = j;
        // Restored progress sets both positions to the persisted writePos.
        this.readPos = j;
        this.resumable = byteBuffer.getInt() == 1;
        int i = byteBuffer.getInt();
        // The state is stored as an ordinal, so reordering SegmentState would corrupt saved
        // records. An out-of-range value throws.
        this.state = SegmentState.values()[i];
        this.intSlots = new int[5];
        for (int i2 = 0; i2 < 5; i2++) {
            this.intSlots[i2] = byteBuffer.getInt();
        }
        this.longSlots = new long[5];
        for (int i3 = 0; i3 < 5; i3++) {
            this.longSlots[i3] = byteBuffer.getLong();
        }
    }

    @Override
    public String toString() {
        return "[Segment " + this.start + "-" + this.end + ", wp:" + this.writePos + " rp:" + this.readPos + " st:" + this.state + " hc:" + (!this.children.isEmpty()) + "]" + this.parent;
    }
}
