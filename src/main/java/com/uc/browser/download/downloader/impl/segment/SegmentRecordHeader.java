package com.uc.browser.download.downloader.impl.segment;

import java.nio.ByteBuffer;

/**
 * 分片配置文件头信息
 * 28 Byte:
 */
public class SegmentRecordHeader {

    /**
     * Fields are serialised in writeTo order, not declaration order; readFrom must keep the same
     * order: 4+4+8+8+4 = 28 bytes, matching getSize.
     */
    public int strategyType;
    public int segmentType;
    public int segmentCount = 0;
    public long contentLength = 0;
    public long wroteLength = 0;

    public void writeTo(ByteBuffer buffer) {
        // write strategyType
        buffer.putInt(strategyType);
        // write segmentCount
        buffer.putInt(segmentCount);
        // write contentLength
        buffer.putLong(contentLength);
        // write wroteLength
        buffer.putLong(wroteLength);
        // write segmentType
        buffer.putInt(segmentType);
    }

    public void readFrom(ByteBuffer buffer) {
        // read strategyType
        strategyType = buffer.getInt();
        // read segmentCount
        segmentCount = buffer.getInt();
        // read contentLength
        contentLength = buffer.getLong();
        // read wroteLength
        wroteLength = buffer.getLong();
        // read segmentType
        segmentType = buffer.getInt();
    }

    /**
     * Must change together with writeTo and readFrom whenever a field is added.
     */
    public static int getSize() {
        return 28;
    }
}
