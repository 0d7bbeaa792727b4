package com.elravo.sdk.business.render;

import java.util.HashMap;
import java.util.Map;

/**
 * What rendering keeps across renders, by key (e.g. an ad's interaction data by its asset id).
 */
public class RenderCache {

    /**
     * One instance per process; nothing removes entries, so each key stays until the process ends.
     */
    private static final RenderCache INSTANCE = new RenderCache();
    private final Map<String, Object> cache = new HashMap<>();

    public static RenderCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }
}
