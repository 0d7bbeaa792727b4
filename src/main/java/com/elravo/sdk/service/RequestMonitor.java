/*
 * Writes one log line per finished request with its slot, request id and elapsed milliseconds.
 */
package com.elravo.sdk.service;

import android.os.SystemClock;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdRequest;

/**
 * Logs how long each ad request took.
 */
public class RequestMonitor {

    public static void onRequestEnd(AdRequest request) {
        // The elapsed time is current uptime minus the request's start uptime. It is only
        // meaningful if that start came from the same uptime clock.
        RunLog.i("Noah-Monitor", request.getSlotKey() + " request " + request.getRequestId() + " took "
                + (SystemClock.uptimeMillis() - request.getStartUptime()) + " ms");
    }
}
