/*
 * A tracker whose events carry the category "ad"; it adds nothing else.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdEngine;

import java.util.Map;

public class AdStats extends StatsTracker {

    public AdStats(AdEngine engine, Map<String, String> params) {
        super(engine, params, "ad");
    }
}
