package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdEngine;

import java.util.Map;

public class EventStats extends StatsTracker {

    public EventStats(AdEngine engine, Map<String, String> params) {
        // Events are tagged category "event"; nothing else differs from StatsTracker.
        super(engine, params, "event");
    }
}
