package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;

/** Reports the union SDK's ad events. */
public final class AdReporter {

    /** A network's failure to give an ad for a unit id. */
    public static void reportError(String unitId, String networkKey, int code, String msg) {
        BLogger.d("uad", "error unitId=" + unitId + " sdk=" + networkKey + " code=" + code + " msg=" + msg);
    }
}
