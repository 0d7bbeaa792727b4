package com.elravo.sdk.business.config.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server config store. Slot lookups fall back from the slot's sdk_configs to
 * global_config; adn lookups first try the slot's adn_config entry.
 */
public interface ServerConfig {

    void putJson(String slot, JSONObject json);

    void refresh();

    /**
     * True when the slot's stored config is older than its expire time.
     */
    boolean hasKey(String slot);

    boolean isLoaded();

    boolean isReady();

    boolean isEnabled();

    boolean isDebug();

    boolean isEnabledFor(int type);

    boolean isSwitchOn(String slot);

    boolean isRegistered();

    boolean isPresent(String slot);

    int getInt(String key, int defValue);

    long getLong2(String key, long defValue);

    String getRawString(String key, String defValue);

    long getLongWithDefault(String slot, String key, long defValue);

    int getIntWithDefault(String slot, String key, int defValue);

    float getFloat(String slot, String key, float defValue);

    String getStringWithDefault(String slot, String key, String defValue);

    long getLongByAdSlot(String slot, int adnId, String key, long defValue);

    int getIntByAdSlot(String slot, int adnId, String key, int defValue);

    String getStringByAdSlot(String slot, int adnId, String key, String defValue);

    long getLegacyLong(String slot, String key, long defValue);

    int getLegacyInt(String slot, String key, int defValue);

    double getDouble(String slot, String key, double defValue);

    String getLegacyString(String slot, String key, String defValue);

    String getConfigString(String key, String defValue);

    int getSize();

    JSONObject getJsonObject();

    JSONArray getJsonArray(String slot);

    JSONArray getJsonArrayByKey(String slot);

    int getString(String key, String defValue);

    int getIntFromMap(String slot, String key, Map<String, String> params, int defValue);

    String getStringByFlag(boolean backUp);

    String getLanguage();

    String getRegion();

    int getCount(String slot);

    String getRawValue(String slot);

    String getValueOf(String slot);

    String getFallbackString(String slot);

    String getHostFor(String slot);

    String getHost();

    String getVersion();

    String getUserId();

    String getSessionId();

    void addListener(ConfigCallback callback);

    void removeListener(ConfigCallback callback);

    int getIntByCode(int code);

    int getIntByType(int type);

    boolean hasValidKey(String slot);

    default int getInt(String slot, String key, int defValue) {
        return getIntWithDefault(slot, key, defValue);
    }

    default int getInt(String slot, int adnId, String key, int defValue) {
        return getIntByAdSlot(slot, adnId, key, defValue);
    }

    default String getString(String slot, String key, String defValue) {
        return getStringWithDefault(slot, key, defValue);
    }

    default int getIntValue(String slot, String key, int defValue) {
        return getIntWithDefault(slot, key, defValue);
    }

    default String getStringValue(String slot, String key, String defValue) {
        return getStringWithDefault(slot, key, defValue);
    }

    default int getAdnIntValue(String slot, int adnId, String key, int defValue) {
        return getIntByAdSlot(slot, adnId, key, defValue);
    }

    default int getIntValueWithParams(String slot, String key, Map<String, String> params, int defValue) {
        return getIntFromMap(slot, key, params, defValue);
    }

    /**
     * Templates render the slot's ads: render_type 1.
     */
    default boolean isTemplateEnabled(String slot) {
        return isPresent(slot);
    }

    default boolean isLogEnabled() {
        return isDebug();
    }

    /**
     * The slot's preload_switch 1 lets its ads be loaded ahead of a request.
     */
    default boolean isPreloadEnabled(String slot) {
        return getIntWithDefault(slot, "preload_switch", 0) == 1;
    }

    /**
     * How often a network's app downloads may start: download_limit_frequency_&lt;adn name&gt;, -1
     * for no limit.
     */
    default int getDownloadLimitFrequency(String slot, String adnName) {
        return getIntWithDefault(slot, "download_limit_frequency_" + adnName, -1);
    }

    /**
     * The placement ids open to the insurance cache: the slot's noah_extral_pids, a JSON array.
     */
    default JSONArray getPidArray(String slot) {
        try {
            return new JSONArray(getStringWithDefault(slot, "noah_extral_pids", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    default long getLong(String slot, String key, long defValue) {
        return getLongWithDefault(slot, key, defValue);
    }

    default int getSlotInt(String slot, String key, int defValue) {
        return getIntWithDefault(slot, key, defValue);
    }

    default String getSlotString(String slot, String key, String defValue) {
        return getStringWithDefault(slot, key, defValue);
    }

    default JSONObject getMediationConfig() {
        return getJsonObject();
    }

    /**
     * Drops the stored configs, so each slot fetches its config again on its next request.
     */
    default void updateAllConfigs() {
        refresh();
    }

    /**
     * Told when a watched global_config key changes.
     */
    interface ConfigCallback {

        String[] getKeys();

        void apply(String key, Object value);
    }
}
