package com.elravo.sdk.stats;

import android.os.SystemClock;

/**
 * The times (uptime ms) of one network's price and load phases within a request, read back by the
 * ad stats.
 */
public class AdnStatsRecorder {

    private long priceSendTime;
    private long priceReceiveTime;
    private long adSendTime;
    private long adReceiveTime;
    private boolean loadTimeout;
    /**
     * -1 means no abort; onAbort overwrites, so the last reason given wins.
     */
    private int abortReason = -1;

    public void onPriceSend() {
        priceSendTime = SystemClock.uptimeMillis();
    }

    public void onPriceReceive() {
        priceReceiveTime = SystemClock.uptimeMillis();
    }

    public void onAdSend() {
        adSendTime = SystemClock.uptimeMillis();
    }

    public void onAdReceive() {
        adReceiveTime = SystemClock.uptimeMillis();
    }

    /**
     * Only ever set to true; a later onAdReceive doesn't clear it.
     */
    public void onLoadTimeout() {
        loadTimeout = true;
    }

    public void onAbort(int reason) {
        abortReason = reason;
    }

    /**
     * -1 until the price came.
     */
    public long getPriceCost() {
        // A time of 0 means the phase was never marked; a send at 1000 and a receive at 1250 give
        // 250.
        return priceReceiveTime > 0 && priceSendTime > 0 ? priceReceiveTime - priceSendTime : -1;
    }

    /**
     * -1 until the ads came.
     */
    public long getLoadCost() {
        return adReceiveTime > 0 && adSendTime > 0 ? adReceiveTime - adSendTime : -1;
    }

    public boolean isLoadTimeout() {
        return loadTimeout;
    }

    public int getAbortReason() {
        return abortReason;
    }
}
