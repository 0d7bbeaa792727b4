package com.elravo.sdk.business.repeat;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ads shown so far, by network and asset id (placement id when the ad has none).
 */
public class RepeatManager {

    private static final RepeatManager INSTANCE = new RepeatManager();

    /**
     * Concurrent, so puts and gets need no lock; nothing removes entries.
     */
    private final Map<String, RepeatInfo> shown = new ConcurrentHashMap<>();
    private final AtomicLong order = new AtomicLong();

    public static RepeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null for an ad not shown before.
     */
    public RepeatInfo getRepeatInfo(AdAdapter adapter) {
        return adapter == null ? null : shown.get(key(adapter));
    }

    void onShown(AdAdapter adapter) {
        // A repeat show overwrites the entry with a fresh, higher order.
        shown.put(key(adapter), new RepeatInfo(order.incrementAndGet()));
    }

    private static String key(AdAdapter adapter) {
        String asset = adapter.getAdInfo().getAssetId();
        // Network id, a bar, then asset id, e.g. "5|abc"; ads without an asset id are told apart
        // only by placement.
        return adapter.getAdnConfig().getAdnId() + "|" + (asset != null ? asset : adapter.getAdnConfig().getPlacementId());
    }
}
