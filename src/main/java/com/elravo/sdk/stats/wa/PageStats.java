/*
 * A tracker with the category "page" that can hand its events to an ad tracker.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdEngine;

import java.util.Map;

/**
 * Once attached to the ad stats, page events are sent through them.
 */
public class PageStats extends StatsTracker {

    private AdStats adStats;

    public PageStats(AdEngine engine, Map<String, String> params) {
        super(engine, params, "page");
    }

    public void attach(AdStats adStats) {
        this.adStats = adStats;
    }

    @Override
    public void track(String action, Map<String, ?> fields) {
        // Once attached, page events are built by the ad tracker, so they carry the category "ad"
        // and that tracker's params and started state instead of this one's.
        if (adStats != null) {
            adStats.track(action, fields);
        } else {
            super.track(action, fields);
        }
    }
}
