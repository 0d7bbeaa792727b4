package com.elravo.sdk.business.cache;

import java.util.Map;

/**
 * Per-traffic values that override a slot's configured ones. Nothing feeds it a strategy, so
 * every lookup finds none and the configured value is used.
 */
public class CacheManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public String getValue(String slot, Map<String, String> params) {
        return "";
    }

    public String getDiscountConfig(String slotKey, Map<String, String> params) {
        return "";
    }
}
