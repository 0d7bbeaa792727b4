/*
 * A rule for one network placement id; its value reads "adn-id-start-duration" and is kept under
 * key rule_adn.
 */
package com.elravo.sdk.business.negative.model.setting.storage.rule;

/**
 * A network's placement, by its placement id.
 */
public class AdnRule extends ForbiddenRule {

    public AdnRule(String target, long durationMillis) {
        super(target, durationMillis);
    }

    @Override
    public String getPrefix() {
        return "adn";
    }

    @Override
    public String getKey() {
        return "rule_adn";
    }
}
