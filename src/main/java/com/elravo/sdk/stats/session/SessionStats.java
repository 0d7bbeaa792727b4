package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.stats.wa.StatsTracker;

import java.util.Collections;
import java.util.Map;

/**
 * Reports the start of an SDK session.
 */
public class SessionStats extends StatsTracker {

    public SessionStats(AdEngine engine, Map<String, String> params) {
        super(engine, params, "session");
    }

    @Override
    public void start() {
        super.start();
        track("session_start", Collections.<String, Object>emptyMap());
    }
}
