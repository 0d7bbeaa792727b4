package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The raw inventory by placement id. Nothing puts items in this build yet (the recycle service
 * that would is not brought in), so lookups find none.
 */
public class DefaultCachePool implements CachePool {

    private final Map<String, List<CacheItem>> items = new ConcurrentHashMap<>();

    @Override
    public CacheItem getCacheItem(String pid) {
        List<CacheItem> list = getCacheItems(pid);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<CacheItem> getCacheItems(String pid) {
        List<CacheItem> list = items.get(pid);
        return list == null ? new ArrayList<CacheItem>() : new ArrayList<>(list);
    }
}
