package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The raw inventory by placement id. A recycled item is marked cached; lookups give the items
 * that have not expired and are priced at or above their floor, and drop the expired ones.
 */
public class DefaultCachePool implements CachePool {

    private final Map<String, List<CacheItem>> items = new ConcurrentHashMap<>();

    @Override
    public void recycle(List<CacheItem> cacheItems) {
        if (cacheItems == null) {
            return;
        }
        for (CacheItem item : cacheItems) {
            List<CacheItem> list = items.get(item.getPid());
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                // The new list is registered before the first add, so later items with the same
                // pid join it.
                items.put(item.getPid(), list);
            }
            list.add(item);
            item.markCached();
        }
    }

    @Override
    public CacheItem getCacheItem(String pid) {
        List<CacheItem> list = getCacheItems(pid);
        // Gives the first qualifying item in recycle order, or null when none qualifies.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<CacheItem> getCacheItems(String pid) {
        List<CacheItem> result = new ArrayList<>();
        List<CacheItem> list = items.get(pid);
        if (list != null) {
            for (CacheItem item : list) {
                // Expiry is checked first, so an expired item is dropped even when its price is
                // above the floor.
                if (item.isExpired()) {
                    // Removing while iterating is allowed here because the CopyOnWriteArrayList
                    // iterator walks a snapshot.
                    list.remove(item);
                } else if (item.isPriceAboveFloor()) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
