/*
 * Holds recent bid state records in an in-memory queue capped at 100, while isEnabled reads the
 * slot's remote config to say whether saving applies.
 */
package com.elravo.sdk.dao;

import com.elravo.sdk.db.BidStateRecord;
import com.elravo.sdk.service.RemoteEngine;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the latest requests' bid states in memory, for slots whose config turns it on
 * (noah_bid_state_open 1).
 */
public class BidStateDao {

    private static final int MAX_RECORDS = 100;
    private static final BidStateDao INSTANCE = new BidStateDao();

    private final Deque<BidStateRecord> records = new ArrayDeque<>();

    public static BidStateDao getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String slot) {
        // A slot without the setting reads 0, so saving stays off unless the setting is 1.
        return RemoteEngine.getInstance().getConfig().getInt(slot, "noah_bid_state_open", 0) == 1;
    }

    public synchronized void save(BidStateRecord record) {
        records.addLast(record);
        // The 101st save drops the oldest record, keeping the newest 100.
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }
}
