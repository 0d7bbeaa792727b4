package com.elravo.sdk.business.negative;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.negative.model.setting.stat.NegativeStatReporter;
import com.elravo.sdk.business.negative.model.setting.storage.ConfigStorage;
import com.elravo.sdk.business.negative.model.setting.storage.rule.AdRule;
import com.elravo.sdk.business.negative.model.setting.storage.rule.AdnRule;
import com.elravo.sdk.business.negative.model.setting.storage.rule.ForbiddenRule;
import com.elravo.sdk.business.negative.model.setting.storage.rule.SdkRule;
import com.elravo.sdk.service.RemoteEngine;

import java.util.List;

/**
 * The user's negative feedback on ads and the block rules it sets. Rule ids: 1 blocks the ad,
 * 2 its network's placement, 3 the whole slot.
 */
public class NegativeAdController {

    public static final int RULE_AD = 1;
    public static final int RULE_ADN = 2;
    public static final int RULE_ALL = 3;

    public static final NegativeAdController INSTANCE = new NegativeAdController();

    private final NegativeStatReporter reporter = new NegativeStatReporter();

    /**
     * The user blocks an ad, its placement or its slot for a time.
     */
    public void dislike(AdAdapter adapter, int ruleId, long durationMillis) {
        ForbiddenRule rule;
        // Any rule id other than 1 or 2 blocks the whole slot.
        if (ruleId == RULE_AD) {
            rule = new AdRule(adapter.getAdInfo().getAssetId(), durationMillis);
        } else if (ruleId == RULE_ADN) {
            rule = new AdnRule(adapter.getAdnConfig().getPlacementId(), durationMillis);
        } else {
            rule = new SdkRule(adapter.getAdRequest().getSlotKey(), durationMillis);
        }
        new ConfigStorage<>(RemoteEngine.getInstance(), rule).insertConfig();
        reporter.statDisLike(adapter, ruleId);
    }

    /**
     * The user reports an ad's quality: the reasons chosen and their words.
     */
    public void report(AdAdapter adapter, List<Integer> ruleIds, String content) {
        reporter.statAdQuality(adapter, ruleIds, content);
    }

    /**
     * True when a rule blocks the whole slot; no network is asked then.
     */
    public boolean shouldBlock(AdRequest request) {
        if (new ConfigStorage<>(RemoteEngine.getInstance(), new SdkRule(request.getSlotKey(), 0)).isForbidden()) {
            // Reported on every positive check, so the stat counts blocked requests.
            reporter.statSdkBlockRule(request, RULE_ALL);
            return true;
        }
        return false;
    }

    public boolean isAdnBlocked(AdRequest request, AdnConfig config) {
        if (new ConfigStorage<>(RemoteEngine.getInstance(), new AdnRule(config.getPlacementId(), 0)).isForbidden()) {
            reporter.statAdnBlockRule(request, config, RULE_ADN);
            return true;
        }
        return false;
    }

    public boolean isAdBlocked(AdAdapter adapter) {
        String assetId = adapter.getAdInfo().getAssetId();
        // An ad with no asset id is never blocked, and nothing is looked up for it.
        if (assetId != null && new ConfigStorage<>(RemoteEngine.getInstance(), new AdRule(assetId, 0)).isForbidden()) {
            reporter.statAdBlockRule(adapter, RULE_AD);
            return true;
        }
        return false;
    }
}
