package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.feed.AdInfo;

/** Reports the union SDK's ad events to the log (tag "uad"), with the ad's id, source and unit id. */
public final class AdReporter {

    public static void reportShow(AdInfo adInfo) {
        report("show", adInfo, "");
    }

    public static void reportImpression(AdInfo adInfo) {
        report("impression", adInfo, "");
    }

    public static void reportClick(AdInfo adInfo) {
        report("click", adInfo, "");
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        report("video_complete", adInfo, "");
    }

    public static void reportPlayDuration(AdInfo adInfo, long ms) {
        report("play_duration", adInfo, " ms=" + ms);
    }

    public static void reportDownloadStart(AdInfo adInfo) {
        report("download_start", adInfo, "");
    }

    public static void reportDownloadFinish(AdInfo adInfo) {
        report("download_finish", adInfo, "");
    }

    private static void report(String event, AdInfo adInfo, String extra) {
        // Without adInfo only the event and extra are logged. extra starts with its own space,
        // e.g. " ms=1500".
        BLogger.d("uad", adInfo == null ? event + extra
                : event + " id=" + adInfo.id + " sdk=" + adInfo.source + " unitId=" + adInfo.unitId + extra);
    }

    /** A network's failure to give an ad for a unit id. */
    public static void reportError(String unitId, String networkKey, int code, String msg) {
        // Any null unit id or message appears as "null" in the log.
        BLogger.d("uad", "error unitId=" + unitId + " sdk=" + networkKey + " code=" + code + " msg=" + msg);
    }
}
