/*
 * A rule for one ad's asset id; its value reads "ad-id-start-duration" and is kept under key
 * rule_ad.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

/**
 * One ad, by its asset id.
 */
public class AdRule extends ForbiddenRule {

    public AdRule(String target, long durationMillis) {
        super(target, durationMillis);
    }

    @Override
    public String getPrefix() {
        return "ad";
    }

    @Override
    public String getKey() {
        return "rule_ad";
    }
}
