package com.elravo.sdk.business.cache;

import android.text.TextUtils;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each slot key, or the request's custom pool key when one is set, to a single shared cache
 * pool.
 */
public class CachePoolManager {

    /**
     * 每个 slotKey 对应一个 pool，可由 customCachePoolSlotKey 指定
     */
    private static final Map<String, CachePool> pools = new ConcurrentHashMap<>();


    public static synchronized CachePool getCachePool(AdRequest request) {
        String slotKey = request.getSlotKey();
        if (!TextUtils.isEmpty(request.getRequestInfo().customCachePoolSlotKey)) {
            slotKey = request.getRequestInfo().customCachePoolSlotKey;
        }
        // The get-then-put runs under the class lock, so two threads that miss at the same moment
        // get the same pool.
        CachePool cachePool = pools.get(slotKey);
        if (cachePool == null) {
            cachePool = new DefaultCachePool();
            pools.put(slotKey, cachePool);
        }
        return cachePool;
    }
}
