/*
 * Tells whether a step should run, either because no segment is active yet or because the caller
 * forces it.
 */
package com.uc.browser.download.downloader.impl.segment;

public class SegmentChecks {

    public static boolean isFirstOrForced(
            int currentSegmentCount,
            boolean forced) {

        return currentSegmentCount == 0 || forced;
    }
}
