package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

/**
 * An ad's ranking keys: its network's rerank priority (lower first), then its price.
 */
public class AdapterSortItem {

    private final AdAdapter adapter;

    public AdapterSortItem(AdAdapter adapter) {
        this.adapter = adapter;
    }

    public AdAdapter getAdapter() {
        return adapter;
    }

    public double getPriority() {
        return adapter.getAdnConfig().getRerankPriority();
    }

    /**
     * Read from the adapter on every call, not kept.
     */
    public double getPrice() {
        return adapter.getPrice();
    }
}
