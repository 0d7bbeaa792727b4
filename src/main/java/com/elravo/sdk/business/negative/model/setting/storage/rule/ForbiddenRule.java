package com.elravo.sdk.business.negative.model.setting.storage.rule;

/**
 * A block rule: its target (no '-' in it) is blocked for a time from its creation. Saved as
 * "prefix-target-createMillis-durationMillis" under its key (rule_ad, rule_adn or rule_all) in the
 * rules file.
 */
public abstract class ForbiddenRule {

    public static final String FILE_NAME = "noah_negative_rules";

    private final String target;
    /**
     * Taken when the rule is built, so it records its creation time, including for a rule made
     * only for a lookup.
     */
    private final long startMillis = System.currentTimeMillis();
    private final long durationMillis;

    protected ForbiddenRule(String target, long durationMillis) {
        this.target = target;
        this.durationMillis = durationMillis;
    }

    public abstract String getPrefix();

    public abstract String getKey();

    public String getFileName() {
        return FILE_NAME;
    }

    public String getTarget() {
        return target;
    }

    public String getValue() {
        // For example, prefix "ad", target "x1", start 1000 and duration 60000 give
        // "ad-x1-1000-60000".
        return getPrefix() + "-" + target + "-" + startMillis + "-" + durationMillis;
    }
}
