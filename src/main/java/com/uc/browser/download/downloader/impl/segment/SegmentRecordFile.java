/*
 * Persists the download's segment table as one record, a SegmentRecordHeader followed by each
 * segment's 92-byte entry, written from the start of the file at path. initHeader or a successful
 * load must come before writeSegments, which updates the header's count and written length on each
 * call. Loading goes through the RecordSource, and its header and segments replace the current
 * ones only when tryRead succeeds.
 */
package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

public class SegmentRecordFile {
    private RandomAccessFile file;
    private ByteBuffer buffer;
    private String path;

    private SegmentRecordHeader header;
    private List<Segment> segments;
    private RecordSource source;

    public interface RecordSource {
        SegmentRecordHeader getHeader();

        List<Segment> getSegments();

        String getPath();

        boolean isAvailable();

        boolean tryRead() throws IOException;
    }

    public SegmentRecordFile(RecordSource recordSource, String path) {
        this.source = recordSource;
        this.path = path;
    }

    public void initHeader(int segmentType, long contentLength, int strategyType) {
        this.header = new SegmentRecordHeader();
        this.header.segmentType = segmentType;
        this.header.contentLength = contentLength;
        this.header.strategyType = strategyType;
    }

    public void setHeaderType(int segmentType) {
        if (this.header == null) {
            return;
        }
        this.header.segmentType = segmentType;
    }

    public SegmentRecordHeader getHeader() {
        return this.header;
    }

    public List<Segment> getSegments() {
        return this.segments;
    }

    public void writeSegments(List<Segment> segments, long wroteLength) throws IOException {
        // A missing path or empty list writes nothing, so an existing record keeps its last
        // content.
        if (this.path == null || segments == null || segments.size() == 0) {
            return;
        }
        this.header.segmentCount = segments.size();
        this.header.wroteLength = wroteLength;
        File file = new File(this.path);
        boolean created = false;
        if (!file.exists()) {
            // A new file gets its parent directories and, once opened, a 3072-byte preset length.
            file.getParentFile().mkdirs();
            file.createNewFile();
            created = true;
        }
        if (this.file == null) {
            // The handle stays open across calls and is closed only in delete.
            this.file = new RandomAccessFile(file, "rw");
            if (created) {
                this.file.setLength(3072L);
            }
        }
        int size = SegmentRecordHeader.getSize() + (segments.size() * Segment.getRecordSize());
        if (this.buffer == null) {
            // Allocated at twice the needed size to leave room as segments are added; e.g. 3
            // segments need the header size plus 276 bytes.
            this.buffer = ByteBuffer.allocate(size * 2);
        }
        if (this.buffer.capacity() < size) {
            DownloadLogger.warn("realloc ByteBuffer to :" + (size * 2));
            this.buffer = ByteBuffer.allocate(size * 2);
        }
        this.header.writeTo(this.buffer);
        for (Segment segment : segments) {
            segment.writeTo(this.buffer);
        }
        this.buffer.flip();
        // Writes at the current position, which the seek(0) below keeps at the start, so each call
        // overwrites the previous record in place.
        this.file.write(this.buffer.array(), 0, this.buffer.limit());
        this.buffer.clear();
        this.file.seek(0L);
    }

    public boolean load() {
        try {
            boolean tryRead = this.source.tryRead();
            if (tryRead) {
                this.header = this.source.getHeader();
                this.segments = this.source.getSegments();
            }
            return tryRead;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void delete() {
        DownloadLogger.debug("SegmentRecordFile delete:" + this.path);
        if (this.path != null) {
            try {
                // The file is deleted before its handle is closed; errors are only printed.
                new File(this.path).delete();
                if (this.file != null) {
                    this.file.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
