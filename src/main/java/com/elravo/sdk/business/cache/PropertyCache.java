/*
 * Maps an object's hash code to a Record of time, from, subFrom and a flag, which CacheItem reads
 * to derive an ad's expiry and origin. Entries keep insertion order, and once the map grows past
 * MAX_SIZE the oldest are evicted. The map is touched only inside the two synchronized static
 * methods.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按对象 hashCode 记录 sub_from / fr / property 等数据，最多保留 300 条
 */
public class PropertyCache {

    @SuppressWarnings("unchecked")
    private static final Map<Integer, Record> records = new LinkedHashMap();
    private static final int MAX_SIZE = 300;

    public static final String KEY_SUB_FROM = "property_sub_from";
    public static final String KEY_FR = "fr";
    public static final String KEY_PROPERTY_TIME = "property_time";
    public static final String KEY_PROPERTY_ID = "property_id";

    /**
     * Joins slot key and placement id with a dash; for example, slot "s" and pid "p" give "s-p".
     */
    public static String buildKey(AdnConfig adnConfig) {
        return adnConfig.getSlotKey() + "-" + adnConfig.getPlacementId();
    }

    /**
     * Synchronized like getOrCreateRecord. Records are keyed by hashCode, so two distinct objects
     * with equal hash codes share one record.
     */
    public static synchronized Record getRecord(Object data) {
        if (data == null) {
            return null;
        }
        int code = data.hashCode();
        return records.get(code);
    }

    /**
     * An existing record is returned unchanged; fr, time and subFrom are used only when a record
     * is created, and a time of zero or less becomes the current clock.
     */
    public static synchronized Record getOrCreateRecord(Object data, int fr, long time, int subFrom) {
        if (data == null) {
            return null;
        }
        int code = data.hashCode();
        if (records.get(code) == null) {
            if (time <= 0) {
                time = System.currentTimeMillis();
            }
            records.put(code, new Record(time, fr, subFrom));
        }
        Record ret = records.get(code);
        // LinkedHashMap iterates in insertion order here and lookups do not reorder it, so
        // eviction starts with the record created first.
        Iterator<Integer> iterator = records.keySet().iterator();
        while (records.size() > MAX_SIZE) {
            iterator.next();
            iterator.remove();
        }
        return ret;

    }

    public static class Record {
        public long time;
        public int from;
        public int subFrom;
        public boolean flagged;

        public Record(long time, int from, int subFrom) {
            this.time = time;
            this.from = from;
            this.subFrom = subFrom;
        }
    }
}
