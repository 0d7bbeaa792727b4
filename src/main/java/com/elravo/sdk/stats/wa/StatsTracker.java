package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.common.model.StatEvent;
import com.elravo.sdk.common.net.request.ReportRequests;
import com.elravo.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends its events, once started, to the global_config setting report_url: one POST per event,
 * a JSON object of the common params, the tracker's category, the action, the time and the fields.
 */
public class StatsTracker {

    public static final String REPORT_URL = "report_url";

    protected final AdEngine engine;
    private final Map<String, String> params;
    private final String category;
    private volatile boolean started;

    public StatsTracker(AdEngine engine, Map<String, String> params, String category) {
        this.engine = engine;
        this.params = params;
        this.category = category;
    }

    public void start() {
        started = true;
    }

    /**
     * Sends an event of the given type (e.g. "fetchad") with string fields.
     */
    public void report(String type, String action, Map<String, String> fields) {
        // Copies fields, so type is added without touching the caller's map; a "type" field in it
        // is overwritten.
        Map<String, Object> event = new HashMap<String, Object>(fields);
        event.put("type", type);
        track(action, event);
    }

    public void addStat(StatEvent event) {
        report(event.getStatType(), event.getAction(), event.getFields());
    }

    public void track(String action, Map<String, ?> fields) {
        // Read on every event, so a config change applies to the next one; an empty or unset URL
        // drops it.
        String url = engine.getConfig().getGlobalString(REPORT_URL, "");
        if (!started || StringUtil.isEmpty(url)) {
            return;
        }
        // Common params go in first, so category, action, ts and any same-named field overwrite
        // them.
        JSONObject event = new JSONObject(params);
        try {
            event.put("category", category).put("action", action).put("ts", System.currentTimeMillis());
            for (Map.Entry<String, ?> field : fields.entrySet()) {
                event.put(field.getKey(), field.getValue());
            }
        } catch (JSONException e) {
            // A field JSON can't hold drops the whole event; nothing is sent in part.
            return;
        }
        // enqueue(null) gives no callback, so send failures are not seen here.
        ReportRequests.createRequest(engine, event, url, new HashMap<String, Object>()).enqueue(null);
    }
}
