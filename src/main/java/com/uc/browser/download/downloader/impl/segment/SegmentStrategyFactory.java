package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadContext;

public class SegmentStrategyFactory implements DownloadContext.StrategyFactory {
    @Override // com.uc.browser.download.downloader.DownloadContext.StrategyFactory
    public SegmentStrategy createStrategy() {
        return new NoFlexSegmentStrategy();
    }

    @Override // com.uc.browser.download.downloader.DownloadContext.StrategyFactory
    public SegmentStrategy createStrategy(int i) {
        // 1 selects the flex strategy; 2 and any unknown value fall back to no-flex.
        if (i != 1) {
            return i != 2 ? createStrategy() : new NoFlexSegmentStrategy();
        }
        return new FlexSegmentStrategy();
    }
}
