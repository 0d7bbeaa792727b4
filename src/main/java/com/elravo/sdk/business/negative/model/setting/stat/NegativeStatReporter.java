/*
 * Builds analytics events for the ad-blocking and negative-feedback rules and hands each one to
 * RemoteEngine's event stats. Every public method follows the same path: buildStat fills the
 * shared request fields, plus the ad-network and ad fields when those objects are passed. The
 * method then adds its rule id or report fields, logs the event through NegativeLogger and queues
 * it with addStat. The events differ by type and action pair and by which of the request, network
 * config and ad are supplied, so they carry different field sets.
 */
package com.elravo.sdk.business.negative.model.setting.stat;

import android.text.TextUtils;

import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.negative.NegativeLogger;
import com.elravo.sdk.common.model.StatEvent;
import com.elravo.sdk.service.RemoteEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NegativeStatReporter {

    private static final String TAG = NegativeStatReporter.class.getSimpleName();

    /**
     * 点击展示负反馈入口的统计
     */
    public void statDisLike(AdAdapter adapter, int ruleId) {
        // The type and action pair marks a user opening the dislike entry; the adapter supplies
        // request, network config and ad, so all three field groups are filled.
        StatEvent event = buildStat("ad_block",
                "block_rule_set",
                adapter.getAdRequest(),
                adapter.getAdnConfig(),
                adapter.getAdInfo());
        // The rule id is stored as text, so 12 is sent as "12".
        event.put("rule_id", String.valueOf(ruleId));
        NegativeLogger.log(TAG, "statDisLike: " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    /**
     * hack失败的统计
     */
    public void statDisLikeHackFail(AdAdapter adapter, int ruleId) {
        NativeAd nativeAd = adapter.getAdInfo();

        StatEvent event = buildStat("ad_block",
                "hack_fail",
                adapter.getAdRequest(),
                adapter.getAdnConfig(),
                adapter.getAdInfo());
        event.put("rule_id", String.valueOf(ruleId));
        appendAdContent(event, nativeAd);
        NegativeLogger.log(TAG, "statDisLikeHackFail: " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    public void statAdQuality(AdAdapter adapter, List<Integer> ruleIds, String content) {
        NativeAd nativeAd = adapter.getAdInfo();

        StatEvent event = buildStat("ad_negative",
                "report",
                adapter.getAdRequest(),
                adapter.getAdnConfig(),
                adapter.getAdInfo());
        // The whole list of rule ids goes into one field, as the string form of the JSONArray that
        // NegativeLogger.toJsonArray builds.
        event.put("rule_id_set", NegativeLogger.toJsonArray(ruleIds).toString());
        // A null or empty report text is sent as an empty string, so the field is always present.
        event.put("negative_content", TextUtils.isEmpty(content) ? "" : content);
        appendAdContent(event, nativeAd);
        NegativeLogger.log(TAG, "statAdQuality: " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    /**
     * 素材黑名单规则触发统计
     * */
    public void statAdBlockRule(AdAdapter adapter, int ruleId) {
        NativeAd nativeAd = adapter.getAdInfo();
        // The request, network config and ad are all known here, so the event carries every field
        // group that buildStat can add.
        StatEvent event = buildStat("usead",
                "ad_block",
                adapter.getAdRequest(),
                adapter.getAdnConfig(),
                adapter.getAdInfo());
        event.put("rule_id", String.valueOf(ruleId));
        appendAdContent(event, nativeAd);
        NegativeLogger.log(TAG, "ad 屏蔽规则触发 : " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    /**
     * adn 黑名单规则触发统计
     * */
    public void statAdnBlockRule(AdRequest adRequest, AdnConfig adnConfig, int ruleId) {
        // No ad exists at this stage, so the event has only request and ad-network fields and no
        // ad_id or ad_content.
        StatEvent event = buildStat("fetchad",
                "ad_block",
                adRequest,
                adnConfig,
                null);
        event.put("rule_id", String.valueOf(ruleId));
        NegativeLogger.log(TAG, "adn 屏蔽规则触发 : " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    /**
     * sdk 黑名单规则触发统计
     * */
    public void statSdkBlockRule(AdRequest adRequest, int ruleId) {
        // With both config and ad null, only the request-level fields are set before the extra
        // keys below are added.
        StatEvent event = buildStat("fetchad",
                "ad_block",
                adRequest,
                null,
                null);
        // This rewrites app_key with the value buildStat already stored, and adds the SDK API
        // version and the slot key under its own name, next to "pub".
        event.put("app_key", adRequest.getAppKey());
        event.put("sdk_api_ver", adRequest.getSdkApiVersion());
        event.put("slot_key", adRequest.getSlotKey());
        event.put("rule_id", String.valueOf(ruleId));
        NegativeLogger.log(TAG, "sdk 屏蔽规则触发 : " + event);
        RemoteEngine.getInstance().getEventStats().addStat(event);
    }

    /**
     * ad 请求维度统计
     */
    private StatEvent buildStat(String statType,
                                String eventAction,
                                AdRequest adRequest,
                                AdnConfig adnConfig,
                                NativeAd nativeAd) {
        // The request fields are always set, so adRequest must not be null. The config and ad
        // groups are optional and are skipped when null.
        StatEvent event = new StatEvent(statType, eventAction, adRequest);
        event.put("app_key", adRequest.getAppKey());
        event.put("pub", adRequest.getSlotKey());
        event.put("session_id", adRequest.getTaskId());
        event.put("ad_type", AdnConfig.getAdTypeName(adRequest.getAdCallerType()));

        // The ad-network id, its app key, the placement and the experiment ids are sent only when
        // a network config is given.
        if (adnConfig != null) {
            event.put("adn_id", adnConfig.getAdnId());
            event.put("adn_app_key", adnConfig.getAdnAppKey());
            event.put("placement_id", adnConfig.getPlacementId());
            event.put("exp_ids", adnConfig.getExpIds());
        }

        if (nativeAd != null) {
            event.put("ad_id", nativeAd.getAssetId());
            // The boolean is sent as "1" or "0", not as "true" or "false".
            event.put("is_video", nativeAd.isVideo() ? "1" : "0");
            event.put("creative_type", String.valueOf(nativeAd.getCreativeType()));
            // scale_type is added only when it is positive; a zero or negative value leaves the
            // key out of the event.
            if (nativeAd.getScaleType() > 0) {
                event.put("scale_type", String.valueOf(nativeAd.getScaleType()));
            }
            appendAdContent(event, nativeAd);
        }
        return event;
    }

    /**
     * 添加广告文案内容
     */
    private void appendAdContent(StatEvent event, NativeAd nativeAd) {
        // Null or empty ad text adds no field. Otherwise the text is URL-encoded as UTF-8, so "a
        // b&c" is stored as "a+b%26c".
        String adContent = nativeAd.getAdContent();
        if (adContent != null && adContent.length() > 0) {
            String encodeContent = null;
            try {
                encodeContent = URLEncoder.encode(adContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If encoding fails, ad_content is left out instead of being sent unencoded.
            if (encodeContent != null) {
                event.put("ad_content", encodeContent);
            }
        }
    }
}
