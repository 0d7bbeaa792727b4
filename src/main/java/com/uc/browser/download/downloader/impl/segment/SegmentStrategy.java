package com.uc.browser.download.downloader.impl.segment;

import java.util.List;

/**
 * 多范围下载策略
 * <p>
 */
public interface SegmentStrategy {

    /**
     * 分配下一个分段
     *
     * @return Segment 下一个可用分段，可能为null
     */
    Segment nextSegment(
            List<Segment> segmentList,
            List<Segment> transientSegments,
            int currentSegmentCount,
            int limitCount,
            long contentLength,
            int speed);

    /**
     * 下载失败时调用，返回的为该元素是否需要加入总列表
     *
     * @return true, 加入segments列表
     * false, 不需要加入该元素
     */
    boolean returnFailedSegment(Segment failedSegment);

    /**
     * 收到数据时调用，返回的为该元素是否需要加入总列表
     *
     * @return true, 加入segments列表
     * false, 忽略该元素
     */
    boolean handleReceivedSegment(
            Segment receivedSegment,
            List<Segment> transientSegments,
            List<Segment> segmentChanged/*out*/);

    /**
     * The value returned is written into the record header and used to recreate the strategy on
     * restore.
     */
    int getType();
}
