/*
 * Appends each ad action record to an in-memory queue, guarded by the instance's lock.
 */
package com.elravo.sdk.dao;

import com.elravo.sdk.db.AdActionRecord;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the latest ad actions in memory, the oldest dropped past MAX_RECORDS.
 */
public class AdActionDao {

    private static final int MAX_RECORDS = 200;
    private static final AdActionDao INSTANCE = new AdActionDao();

    private final Deque<AdActionRecord> records = new ArrayDeque<>();

    public static AdActionDao getInstance() {
        return INSTANCE;
    }

    public synchronized void insert(AdActionRecord record) {
        records.addLast(record);
        // The loop keeps the queue at no more than 200 records: inserting the 201st drops the
        // oldest.
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }
}
