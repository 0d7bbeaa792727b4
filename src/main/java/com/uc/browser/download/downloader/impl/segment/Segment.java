/*
 * Describes one byte range of a download with an inclusive start and end (-1 while unknown), two
 * progress offsets measured from start, a state, and parent/child links used when a range is
 * split. writeTo and readFrom store and restore a fixed-size record in the same field order;
 * links, the transient and closed flags and readPos are not stored.
 */
package com.uc.browser.download.downloader.impl.segment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class Segment {
    private Segment parent;
    /**
     * Offset from start used for the remaining size and split points; set to writePos when a
     * record is loaded.
     */
    private long readPos;
    private long start = -1;
    private long end = -1;
    /**
     * Offset from start of bytes written; drives getCurrentPos and isComplete.
     */
    private long writePos = 0;
    private boolean resumable = true;
    private SegmentState state = SegmentState.PENDING;
    private final ArrayList<Segment> children = new ArrayList<>();
    private boolean transientFlag = false;
    private boolean closed = false;
    /**
     * Five ints and five longs written and read so each record keeps its fixed size; here they are
     * only allocated, written and read.
     */
    private int[] intSlots = null;
    private long[] longSlots = null;

    /**
     * readFrom maps stored ordinals back through values(), so reordering or inserting constants
     * changes how stored records load.
     */
    public enum SegmentState {
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED,
        RESTORED
    }

    // Bytes written by writeTo
    public static int getRecordSize() {
        // 3 longs (24) + 2 ints (8) + 5 ints (20) + 5 longs (40) = 92.
        return 92;
    }

    public Segment() {
        this.state = SegmentState.PENDING;
        this.resumable = true;
        this.intSlots = new int[5];
        this.longSlots = new long[5];
    }

    public Segment(long start, long end) {
        this();
        this.start = start;
        this.end = end;
    }

    public boolean isTransient() {
        return this.transientFlag;
    }

    public void setTransient(boolean transientFlag) {
        this.transientFlag = transientFlag;
    }

    public Segment getParent() {
        return this.parent;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    public void clearChildren() {
        Iterator<Segment> it = this.children.iterator();
        while (it.hasNext()) {
            // Each child is detached first so removed children no longer point back to this
            // segment.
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

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public SegmentState getState() {
        return this.state;
    }

    public void setState(SegmentState segmentState) {
        this.state = segmentState;
    }

    public long getRemainingSize() {
        if (this.end == -1) {
            return -1L;
        }
        // e.g. start 100, end 199, readPos 40 gives 60 bytes left.
        return ((this.end + 1) - this.start) - this.readPos;
    }

    public long getSize() {
        if (this.start < 0) {
            return 0L;
        }
        return (this.end - this.start) + 1;
    }

    public void advanceWritePos(long length) {
        this.writePos += length;
    }

    public long getReadPos() {
        return this.readPos;
    }

    public void advanceReadPos(long length) {
        this.readPos += length;
    }

    public long trimExcess() {
        // Shrinks end to the last byte already read: start 100, end 199, readPos 40 gives excess
        // 60 and a new end of 139.
        long excess = this.end - ((this.start + this.readPos) - 1);
        if (excess > 0) {
            this.end -= excess;
            return excess;
        }
        return 0L;
    }

    public boolean isResumable() {
        return this.resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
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
        if (this.end == -1) {
            return false;
        }
        // e.g. start 0, end 99 is complete once writePos reaches 100.
        return this.start + this.writePos >= this.end + 1;
    }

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
        this.writePos = byteBuffer.getLong();
        // Reading resumes right after the bytes that were already written.
        this.readPos = this.writePos;
        this.resumable = byteBuffer.getInt() == 1;
        int ordinal = byteBuffer.getInt();
        // An ordinal outside the enum throws ArrayIndexOutOfBoundsException here.
        this.state = SegmentState.values()[ordinal];
        this.intSlots = new int[5];
        for (int i = 0; i < 5; i++) {
            this.intSlots[i] = byteBuffer.getInt();
        }
        this.longSlots = new long[5];
        for (int i = 0; i < 5; i++) {
            this.longSlots[i] = byteBuffer.getLong();
        }
    }

    @Override
    public String toString() {
        // The parent's own toString is appended, so the text runs up the chain to the root.
        return "[Segment " + this.start + "-" + this.end + ", wp:" + this.writePos + " rp:" + this.readPos + " st:" + this.state + " hc:" + (!this.children.isEmpty()) + "]" + this.parent;
    }
}
