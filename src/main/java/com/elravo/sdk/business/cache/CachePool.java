package com.elravo.sdk.business.cache;

import java.util.List;

/**
 * A slot's raw inventory, by placement id. The slot's networks recycle into it.
 */
public interface CachePool extends RecycleService {

    /**
     * Keyed by placement id; DefaultCachePool returns null when no item qualifies.
     */
    CacheItem getCacheItem(String pid);

    List<CacheItem> getCacheItems(String pid);
}
