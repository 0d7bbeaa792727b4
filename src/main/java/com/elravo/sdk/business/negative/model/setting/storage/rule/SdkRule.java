/*
 * A rule for a whole slot key; its value reads "all-key-start-duration" and is kept under key
 * rule_all.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

/**
 * A whole slot, by its slot key.
 */
public class SdkRule extends ForbiddenRule {

    public SdkRule(String target, long durationMillis) {
        super(target, durationMillis);
    }

    @Override
    public String getPrefix() {
        return "all";
    }

    @Override
    public String getKey() {
        return "rule_all";
    }
}
