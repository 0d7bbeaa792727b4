/*
 * fetch builds a new Fetch bound to the request and sends it to the primary url; BaseFetchConfig
 * runs the request and calls back handleTokenResponse or onFetchFailed. A success hands the
 * answer's app and slot keys to the callback. A failure on the primary url is retried once on the
 * backup url, and only a backup failure reaches onFailure.
 */
package com.elravo.sdk.business.engine;

import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.config.server.BaseFetchConfig;
import com.elravo.sdk.common.net.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the config server (global_config.config_url, then config_url_bk) for the app key and slot
 * key of a request's traffic info; the answer's data holds app_key and slot_key.
 */
public class SlotKeyFetcher {

    public interface Callback {

        void onFailure(AdRequest request, String errorMsg);

        void onSuccess(AdRequest request, String appId, String slotId);
    }

    private final Callback callback;

    public SlotKeyFetcher(Callback callback) {
        this.callback = callback;
    }

    public void fetch(AdRequest request) {
        new Fetch(request).send(false);
    }

    private class Fetch extends BaseFetchConfig {

        Fetch(AdRequest request) {
            super(request, request.getEngine());
        }

        void send(boolean backUp) {
            adRequest.getMonitor().start(CtType.fetchHttpSsp);
            // No slot key is passed, since the slot is what this request asks for.
            buildRequest(engineContext.getConfig().getConfigUrl(backUp), backUp, null).enqueue(this);
        }

        @Override
        protected JSONObject buildSidParams(String bizKey) {
            JSONObject params = new JSONObject();
            try {
                params.put(TRAFFIC_TYPE_KEY, adRequest.getRequestInfo().trafficType);
                params.put(TRAFFIC_INFO_KEY, adRequest.getRequestInfo().trafficInfo);
                // The app key comes from the SDK config, not from the request.
                params.put(APP_KEY_KEY, engineContext.getSdkConfig().getAppKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        protected void handleTokenResponse(HttpRequest request, JSONObject data) {
            super.handleTokenResponse(request, data);
            // optString turns a missing key into an empty string, so the callback can get empty
            // keys rather than null.
            callback.onSuccess(adRequest, data.optString(APP_KEY_KEY), data.optString(SLOT_KEY_KEY));
        }

        @Override
        protected void onFetchFailed(HttpRequest request, boolean usedBakUrl, String failReason) {
            if (usedBakUrl) {
                callback.onFailure(adRequest, failReason);
            } else {
                send(true);
            }
        }
    }
}
