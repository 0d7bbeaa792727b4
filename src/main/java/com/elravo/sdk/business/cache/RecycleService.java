package com.elravo.sdk.business.cache;

import java.util.List;

/**
 * Takes back a network's unused inventory for a later request.
 */
public interface RecycleService {

    /**
     * The given items become available to a later request instead of being dropped.
     */
    void recycle(List<CacheItem> items);
}
