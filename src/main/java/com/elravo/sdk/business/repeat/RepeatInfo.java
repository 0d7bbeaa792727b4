package com.elravo.sdk.business.repeat;

/**
 * An ad shown before: bid id is the order of its last show.
 */
public class RepeatInfo {

    /**
     * Larger means shown more recently; the first show of all gets 1.
     */
    private final long bidId;

    public RepeatInfo(long bidId) {
        this.bidId = bidId;
    }

    public long getBidId() {
        return bidId;
    }
}
