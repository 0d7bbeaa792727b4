package com.elravo.sdk.db;

/**
 * The bid states (JSON, by placement id) of one request of a slot.
 */
public class BidStateRecord {

    public final String slotKey;
    public final String sessionId;
    public final String states;
    /**
     * Given by the caller, unlike AdActionRecord, which stamps its own creation time.
     */
    public final long time;

    public BidStateRecord(String slotKey, String sessionId, String states, long time) {
        this.slotKey = slotKey;
        this.sessionId = sessionId;
        this.states = states;
        this.time = time;
    }
}
