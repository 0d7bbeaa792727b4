/*
 * Asks a price server what one network's ad is worth within an ad request, and turns the answer
 * into an AdnPriceInfo. requestPrice builds a JSON body from the request and the network's config,
 * then posts it through ReportRequests to the engine's configured price url. The listener gets
 * onSuccess with the parsed info, or onFail on a body build error, transport error, non-200
 * status, decode error or rejected answer.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnPriceInfo;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.NetError;
import com.elravo.sdk.common.net.request.ReportRequests;
import com.elravo.sdk.util.CipherUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the price server (global_config fetch_price_url) what a network's ad is worth. The request
 * is {"slot_key","app_key","session_id","adn_id","placement_id"}; the answer
 * {"code":0,"data":{"price":..,"currency":..,"request_id":..,"win_url":..,"loss_url":..,
 * "rank":..,"dsp_name":..}}, anything else is a failure.
 */
public class PriceFetcher {

    private final AdRequest request;

    public PriceFetcher(AdRequest request) {
        this.request = request;
    }

    public void requestPrice(AdnConfig config, final PriceFetchListener listener) {
        final AdEngine engine = request.getEngine();
        JSONObject params = new JSONObject();
        try {
            params.put("slot_key", request.getSlotKey()).put("app_key", request.getAppKey())
                    .put("session_id", request.getSessionId()).put("adn_id", config.getAdnId())
                    .put("placement_id", config.getPlacementId());
        } catch (JSONException e) {
            // A failed body build is reported at once, on the calling thread, before any network
            // call.
            listener.onFail();
            return;
        }
        String url = engine.getConfig().getFetchPriceUrl();
        ReportRequests.createRequest(engine, params, url, new HashMap<String, Object>()).enqueue(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                AdnPriceInfo info = null;
                try {
                    // Any status other than 200 leaves info null, which ends in onFail.
                    if (response.getCode() == 200) {
                        byte[] bytes = response.getBody().getBytes();
                        // When the engine encrypts report traffic, the body is decrypted with the
                        // engine's cipher; otherwise it is read as UTF-8.
                        String body = ReportRequests.isEncryptEnabled(engine) ? CipherUtils.decrypt(bytes, engine)
                                : new String(bytes, StandardCharsets.UTF_8);
                        info = parse(new JSONObject(body));
                    }
                } catch (Exception e) {
                    // Decryption and JSON errors end in onFail, just like an answer without a
                    // price.
                    info = null;
                }
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFail();
                }
            }

            @Override
            public void onRequestError(HttpRequest httpRequest, NetError error) {
                listener.onFail();
            }
        });
    }

    private AdnPriceInfo parse(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        // The answer is rejected unless code is 0 and data is an object with a price key, so
        // {"code":0,"data":{}} yields null.
        if (answer.optInt("code", -1) != 0 || data == null || !data.has("price")) {
            return null;
        }
        // A price that is present but not a number becomes -1, and missing text fields become
        // empty strings. The session id comes from the request, not from the answer.
        AdnPriceInfo info = new AdnPriceInfo(data.optDouble("price", -1), data.optString("currency"),
                data.optString("request_id"), request.getSessionId());
        info.setWinUrl(data.optString("win_url"));
        info.setLossUrl(data.optString("loss_url"));
        info.setRank(data.optInt("rank"));
        info.setDspName(data.optString("dsp_name"));
        // Every accepted answer gets price type 2 and is marked valid, since only answers that
        // passed the checks reach this point.
        info.setPriceType(2);
        info.setValid(true);
        return info;
    }
}
