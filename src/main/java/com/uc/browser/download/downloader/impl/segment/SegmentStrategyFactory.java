/*
 * Builds the segment strategy for a mode: 1 gives FlexSegmentStrategy, while 2, any other value
 * and the no-argument call give NoFlexSegmentStrategy.
 */
package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadContext;

public class SegmentStrategyFactory implements DownloadContext.StrategyFactory {
    @Override
    public SegmentStrategy createStrategy() {
        return new NoFlexSegmentStrategy();
    }

    @Override
    public SegmentStrategy createStrategy(int mode) {
        if (mode != 1) {
            return mode != 2 ? createStrategy() : new NoFlexSegmentStrategy();
        }
        return new FlexSegmentStrategy();
    }
}
