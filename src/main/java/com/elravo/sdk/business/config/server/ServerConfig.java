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

    /**
     * Stores json for the slot; SlotConfigFetcher passes the data of each fetch answer here.
     */
    void putJson(String slot, JSONObject json);

    /**
     * Drops the stored configs, so each slot fetches its config again on its next request.
     */
    void refresh();

    /**
     * True when the slot's stored config is older than its expire time.
     */
    boolean isSlotConfigExpired(String slot);

    boolean isLoaded();

    boolean isReady();

    /**
     * True when the stored configs as a whole are older than global_config's expire time.
     */
    boolean isAllConfigsExpired();

    boolean isLogEnabled();

    boolean isEnabledFor(int type);

    /**
     * True when a config is stored for the slot.
     */
    boolean hasSlotConfig(String slot);

    /**
     * True when the stored config speaks the SDK's api_ver.
     */
    boolean isApiVersionMatched();

    /**
     * Templates render the slot's ads: render_type 1.
     */
    boolean isTemplateEnabled(String slot);

    int getGlobalInt(String key, int defValue);

    long getGlobalLong(String key, long defValue);

    String getGlobalString(String key, String defValue);

    long getLong(String slot, String key, long defValue);

    int getInt(String slot, String key, int defValue);

    float getFloat(String slot, String key, float defValue);

    String getString(String slot, String key, String defValue);

    long getLong(String slot, int adnId, String key, long defValue);

    int getInt(String slot, int adnId, String key, int defValue);

    String getString(String slot, int adnId, String key, String defValue);

    /**
     * A field of the slot's own entry, not of its sdk_configs; no fallback to global_config.
     */
    long getSlotEntryLong(String slot, String key, long defValue);

    int getSlotEntryInt(String slot, String key, int defValue);

    double getSlotEntryDouble(String slot, String key, double defValue);

    String getSlotEntryString(String slot, String key, String defValue);

    /**
     * A value of the config's context_data.
     */
    String getContextDataString(String key, String defValue);

    /**
     * context_data's category, -1 without one.
     */
    int getCategory();

    JSONObject getMediationConfig();

    /**
     * The slot's mediations: its levels.
     */
    JSONArray getMediations(String slot);

    JSONArray getAdShowTemplates(String slot);

    int getString(String key, String defValue);

    int getInt(String slot, String key, Map<String, String> params, int defValue);

    /**
     * global_config's config_url, or config_url_bk for the backup request.
     */
    String getConfigUrl(boolean backUp);

    String getApiVersion();

    String getDmpLabel();

    /**
     * The slot's ad_type.
     */
    int getAdType(String slot);

    String getMediationServerIp(String slot);

    String getAdRepeatedStrategy(String slot);

    String getExpIds(String slot);

    String getFlowId(String slot);

    String getFetchPriceUrl();

    String getRemoteConfigUrl();

    String getForceAdConfigUrl();

    String getBiddingServerUrl();

    void addListener(ConfigCallback callback);

    void removeListener(ConfigCallback callback);

    int getIntByCode(int code);

    int getIntByType(int type);

    /**
     * enable_personal_recommend, on by default.
     */
    boolean isPersonalRecommendEnabled(String slot);

    /**
     * The slot's preload_switch 1 lets its ads be loaded ahead of a request.
     */
    default boolean isPreloadEnabled(String slot) {
        // Any value other than 1, or a missing key, leaves preload off.
        return getInt(slot, "preload_switch", 0) == 1;
    }

    /**
     * How often a network's app downloads may start: download_limit_frequency_&lt;adn name&gt;, -1
     * for no limit.
     */
    default int getDownloadLimitFrequency(String slot, String adnName) {
        // A slot without the key gets -1. The key is built from adnName as given, so a null name
        // reads download_limit_frequency_null.
        return getInt(slot, "download_limit_frequency_" + adnName, -1);
    }

    /**
     * The placement ids open to the insurance cache: the slot's noah_extral_pids, a JSON array.
     */
    default JSONArray getPidArray(String slot) {
        // An absent key reads as "[]", an empty array. A value that is not a JSON array also
        // yields an empty array instead of throwing, so a malformed value opens no placement.
        try {
            return new JSONArray(getString(slot, "noah_extral_pids", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Told when a watched global_config key changes.
     */
    interface ConfigCallback {

        /**
         * These are the global_config keys this callback is told about.
         */
        String[] getKeys();

        void apply(String key, Object value);
    }
}
