/*
 * Loads a segment record file in one read. The whole file goes into a ByteBuffer, the fixed-size
 * header is parsed first, and then as many Segment entries as the header's count. After a read,
 * the header and segment list stay in fields for getHeader and getSegments.
 */
package com.uc.browser.download.downloader.impl.segment;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SegmentRecordReader implements SegmentRecordFile.RecordSource {

    private List<Segment> segments;
    private SegmentRecordHeader header;
    private String path;

    public SegmentRecordReader(String path) {
        this.path = path;
    }

    // 读取header和segments
    @Override
    public boolean tryRead() throws IOException {
        // An empty path returns before the list is touched, so results from an earlier read
        // remain.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The same list object is reused across calls, so anyone holding it sees it cleared and
        // refilled.
        if (segments == null) {
            segments = new ArrayList<>();
        } else {
            segments.clear();
        }

        RandomAccessFile file = new RandomAccessFile(path, "r");
        int len = (int) file.length();
        // Files over 5242880 bytes are refused before a buffer of that size is allocated.
        if (len > 5242880) {
            DownloadLogger.warn("DefaultSegmentRecordReader file size too big:" + len);
            file.close();
            return false;
        }

        byte[] data = new byte[len];
        file.readFully(data);
        file.close();

        ByteBuffer buffer = ByteBuffer.wrap(data);

        // header
        header = new SegmentRecordHeader();
        // Fields are read in the same order that SegmentRecordHeader.writeTo writes them.
        header.readFrom(buffer);

        // segments
        int segmentCount = header.segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            Segment segment = new Segment();
            segment.readFrom(buffer);

            segments.add(segment);
        }

        // A record with zero segments counts as a failed read; a file too short for its count
        // makes the buffer reads throw instead of returning false.
        return header.segmentCount > 0 && header.segmentCount == segments.size();
    }

    @Override
    public SegmentRecordHeader getHeader() {
        return header;
    }

    @Override
    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isAvailable() {
        // Always reports available, so SegmentManager.init uses this path as the record file it
        // checks and may delete.
        return true;
    }
}
