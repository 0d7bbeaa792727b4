/*
 * fetch decides between the stored config and the network; send starts the request timer and
 * enqueues a request built by BaseFetchConfig, which calls back handleTokenResponse with the
 * answer's data or onFetchFailed. A success stores the sid and the slot's JSON before telling the
 * callback. A failure on the primary url is retried once on the backup url, and only a backup
 * failure reaches onConfigFailed.
 */
package com.elravo.sdk.business.config.server;

import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.cache.AcsStorage;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.net.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config of the request's slot from global_config.config_url, or config_url_bk when
 * that fails, and stores it; a slot whose config has not expired is not fetched.
 */
public class SlotConfigFetcher extends BaseFetchConfig {

    public interface Callback {

        void onConfigReady(AdRequest request);

        void onConfigFailed(AdRequest request, String reason);
    }

    private final Callback callback;

    public SlotConfigFetcher(AdRequest request, Callback callback) {
        super(request, request.getEngine());
        this.callback = callback;
    }

    public void fetch() {
        ServerConfig config = engineContext.getConfig();
        String slot = adRequest.getSlotKey();
        // Both must hold to skip the request: a stored but expired config, or no config at all, is
        // fetched again.
        if (!config.isSlotConfigExpired(slot) && config.hasSlotConfig(slot)) {
            callback.onConfigReady(adRequest);
            return;
        }
        send(false);
    }

    private void send(boolean backUp) {
        adRequest.getMonitor().start(CtType.fetchHttpSsp);
        buildRequest(engineContext.getConfig().getConfigUrl(backUp), backUp, adRequest.getSlotKey()).enqueue(this);
    }

    @Override
    protected JSONObject buildSidParams(String bizKey) {
        JSONObject params = new JSONObject();
        try {
            params.put(SLOT_KEY_KEY, bizKey);
            params.put(APP_KEY_KEY, adRequest.getAppKey());
            params.put(TRAFFIC_TYPE_KEY, adRequest.getRequestInfo().trafficType);
            params.put(SID_KEY, AcsStorage.getSavedSid(adRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void handleTokenResponse(HttpRequest request, JSONObject data) {
        super.handleTokenResponse(request, data);
        // The slot's sid the server gives is kept and sent with the slot's next request.
        if (data.has(SID_KEY)) {
            request.getRequestData().put(KEY_SID_KEY, data.optString(SID_KEY));
        }
        // The sid is put into the request data before saveSid is handed that request.
        AcsStorage.saveSid(adRequest, request);
        // The config is stored before onConfigReady, so the callback finds the slot's new config.
        engineContext.getConfig().putJson(adRequest.getSlotKey(), data);
        reportFetchStats(request, false, false);
        callback.onConfigReady(adRequest);
    }

    @Override
    protected void onFetchFailed(HttpRequest request, boolean usedBakUrl, String failReason) {
        // Reported for both the primary and the backup failure.
        reportFetchResult(request, failReason, usedBakUrl, true, false);
        if (usedBakUrl) {
            callback.onConfigFailed(adRequest, failReason);
        } else {
            send(true);
        }
    }
}
