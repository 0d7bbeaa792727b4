/*
 * Builds the params common to every stats event; at present that is just the app's package name.
 */
package com.elravo.sdk.stats.common.params;

import com.elravo.sdk.business.engine.AdEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The params every stats event carries.
 */
public class StatsParamsBuilder {

    public Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        // AdEngine.getAppContext must already return a context, or this call throws.
        params.put("pkg", AdEngine.getAppContext().getPackageName());
        return params;
    }
}
