package com.elravo.sdk.business.negative.model.setting.storage;

/**
 * Where a block rule is kept: whether its target is blocked, and saving it.
 */
public interface ConfigStore {

    boolean isForbidden();

    void insertConfig();
}
