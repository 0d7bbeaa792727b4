package com.elravo.sdk.business.cache;

import java.util.List;

/**
 * A slot's raw inventory, by placement id.
 */
public interface CachePool {

    CacheItem getCacheItem(String pid);

    List<CacheItem> getCacheItems(String pid);
}
