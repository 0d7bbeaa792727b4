/*
 * Keeps the mediation configuration as one JSON object in memory and mirrors it to a file under
 * the app's files directory. It answers typed lookups for slots, ad networks and global keys. The
 * constructor loads the file. putJson merges incoming JSON slot by slot, rewrites the file and
 * stamps the slot's update time in shared preferences, and refresh drops the object and deletes
 * the file. Lookups fall back from an ad network's config to the slot's sdk_configs and then to
 * global_config. Listeners registered per key run on another thread when a put carries a changed
 * global value.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.AdLogger;
import com.elravo.sdk.util.ValueParser;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project = Noah
 */
public class ServerConfigImpl implements ServerConfig {

    private static final String LOG_TAG = "NoahConfigModel";
    /**
     * Name of the shared preferences file that holds the per-slot update timestamps and the
     * all-configs timestamp, all stored as epoch milliseconds.
     */
    private static final String SP_NAME = "sp_noah_config";
    /**
     * sp&文件存储的key
     */
    private static final String ALL_CONFIGS_UPDATE_TIME = "all_configs_update_time";
    /**
     * Prefixed to a slot name to form its timestamp key, so slot "feed" is stored under
     * "slot_feed".
     */
    private static final String SLOT_PREFIX = "slot_";
    private static final String AD_SHOW_TEMPLATES = "ad_show_templates";
    private static final String RENDER_TYPE = "render_type";
    /**
     * 缓存目录
     */
    public static final String ADS_DIR = "noah_ads";
    /**
     * Together with ADS_DIR this gives the config path filesDir/noah_ads/noah_config, which
     * saveToFile, loadFromFile and refresh all build the same way.
     */
    public static final String CONFIG_FILE = "noah_config";

    /**
     * key
     */
    public static final String SLOT_CONFIGS = "slot_configs";
    public static final String ADN_CONFIG = "adn_config";
    public static final String SLOT_KEY = "slot_key";
    public static final String APP_KEY = "app_key";
    public static final String CONTEXT_DATA = "context_data";
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String MEDIATIONS = "mediations";
    public static final String CATEGORY = "category";
    public static final String CONFIG = "config";
    public static final String API_VER = "api_ver";
    public static final String DMP_LABEL = "dmp_label";
    public static final String PRICE = "price";
    public static final String ADNS = "adns";
    public static final String ADN_BID_TYPE = "adn_bid_type";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String ADN_ID = "adn_id";
    public static final String FETCH_PRICE_URL = "fetch_price_url";
    public static final String REMOTE_CONFIG_URL = "remote_config_s_url";
    public static final String FORCE_AD_CONFIG_URL = "force_ad_config_s_url";
    public static final String BIDDING_SERVER_URL = "bidding_server_url";
    public static final String AD_TYPE = "ad_type";
    public static final String EXP_IDS = "exp_ids";
    public static final String MEDIATION_SERVER_IP = "mediation_server_ip";
    public static final String AD_REPEATED_STRATEGY = "ad_repeated_strategy";
    public static final String FLOW_ID = "flow_id";
    public static final String CONFIG_URL_BK = "config_url_bk";
    public static final String CONFIG_URL = "config_url";
    public static final String ALL_CONFIG_URL_BK = "all_config_url_bk";
    public static final String ALL_CONFIG_URL = "all_config_url";
    public static final String EXPIRE = "expire";

    /**
     * Key of the per-slot object inside a slot entry that findSlotConfig reads. The top-level
     * fields of the entry are read by findSlotOnly instead.
     */
    public static final String SDK_CONFIGS = "sdk_configs";
    /**
     * Same string as ADN_ID. It is used to match an entry inside a slot's adn_config array against
     * the requested ad network id.
     */
    public static final String ADN_ID_KEY = "adn_id";

    /**
     * Version this code expects. It is also the fallback for a missing api_ver, so a config
     * without that field counts as matching in isApiVersionMatched.
     */
    private static final String API_VERSION = "2.0";

    private final Context appContext;
    /**
     * Maps each observed global key to its listeners. A callback watching two keys sits in two
     * lists. Every access locks the map itself, not this instance.
     */
    private final HashMap<String, ArrayList<ConfigCallback>> callbackMap;
    AdEngine adEngine;
    /**
     * Null until the file loads or the first putJson. Once set it is the root object holding
     * slot_configs, global_config, context_data, api_ver and dmp_label.
     */
    private JSONObject configJson;

    public ServerConfigImpl(Context context, AdEngine engine) {
        appContext = context;
        adEngine = engine;
        callbackMap = new HashMap<>();
        // Loading runs synchronously on the constructing thread, so file reading happens during
        // construction.
        loadFromFile();
    }

    /**
     * Serializes the whole object and writes it to the config file, creating the directory and
     * file first. A failed createNewFile is only printed, and the write is still attempted.
     */
    private synchronized void saveToFile() {
        if (configJson != null) {
            String jsonString = configJson.toString();
            if (StringUtil.isNotEmpty(jsonString)) {
                File file = new File(appContext.getFilesDir() + File.separator + ADS_DIR, CONFIG_FILE);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileUtil.writeString(file, jsonString, false);
            }
        }
    }

    /**
     * If the file is absent, empty or not valid JSON, configJson keeps its previous value, which
     * is null at construction, so every lookup returns its default.
     */
    private synchronized void loadFromFile() {
        File file = new File(appContext.getFilesDir() + File.separator + ADS_DIR, CONFIG_FILE);
        if (file.exists()) {
            String jsonString = FileUtil.readString(file);
            if (StringUtil.isNotEmpty(jsonString)) {
                try {
                    configJson = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     * isSlotConfigExpired reads this timestamp back.
     */
    private void markSlotUpdated(String slot) {
        SharedPreferences.Editor editor = SharedPrefsManager.getSharedPreferences(appContext, SP_NAME).edit();
        editor.putLong(SLOT_PREFIX + slot, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Records the timestamp that isAllConfigsExpired compares against its expire value.
     */
    private void markAllUpdated() {
        SharedPreferences.Editor editor = SharedPrefsManager.getSharedPreferences(appContext, SP_NAME).edit();
        editor.putLong(ALL_CONFIGS_UPDATE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public long getGlobalLong(String key, long defValue) {
        // Reads only global_config. An absent or empty string returns defValue directly, and
        // otherwise defValue is handed to ValueParser as its fallback.
        String g = findGlobalConfig(key);
        if (StringUtil.isNotEmpty(g)) {
            return ValueParser.parseLong(g, defValue);
        }
        return defValue;
    }

    @Override
    public int getGlobalInt(String key, int defValue) {
        String v = findGlobalConfig(key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseInt(v, defValue);
        }
        return defValue;
    }

    @Override
    public String getGlobalString(String key, String defValue) {
        String g = findGlobalConfig(key);
        if (StringUtil.isNotEmpty(g)) {
            return g;
        }
        return defValue;
    }

    @Override
    public long getLong(String slot, String key, long defValue) {
        // Looks in the slot's sdk_configs first and then in global_config, returning defValue when
        // both are empty.
        String v = resolveSlot(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseLong(v, defValue);
        }
        return defValue;
    }

    @Override
    public long getLong(String slot, int adn, String key, long defValue) {
        // Searches three levels: the slot's adn_config entry for this network, then the slot's
        // sdk_configs, then global_config.
        String v = resolveAdn(slot, adn, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseLong(v, defValue);
        }
        return defValue;
    }

    @Override
    public int getInt(String slot, String key, int defValue) {
        String v = resolveSlot(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseInt(v, defValue);
        }
        return defValue;
    }

    @Override
    public float getFloat(String slot, String key, float defValue) {
        String v = resolveSlot(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseFloat(v, defValue);
        }
        return defValue;
    }

    @Override
    public int getInt(String slot, int adn, String key, int defValue) {
        String v = resolveAdn(slot, adn, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseInt(v, defValue);
        }
        return defValue;
    }

    @Override
    public String getString(String slot, String key, String defValue) {
        String v = resolveSlot(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return v;
        }
        return defValue;
    }

    @Override
    public String getString(String slot, int adn, String key, String defValue) {
        String v = resolveAdn(slot, adn, key);
        if (StringUtil.isNotEmpty(v)) {
            return v;
        }
        return defValue;
    }

    @Override
    public long getSlotEntryLong(String slot, String key, long defValue) {
        // Reads a top-level field of the slot entry itself, not sdk_configs, and never falls back
        // to global_config.
        String v = findSlotOnly(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseLong(v, defValue);
        }
        return defValue;
    }

    @Override
    public int getSlotEntryInt(String slot, String key, int defValue) {
        String v = findSlotOnly(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseInt(v, defValue);
        }
        return defValue;
    }

    @Override
    public double getSlotEntryDouble(String slot, String key, double defValue) {
        String v = findSlotOnly(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return ValueParser.parseDouble(v, defValue);
        }
        return defValue;
    }

    @Override
    public String getSlotEntryString(String slot, String key, String defValue) {
        String v = findSlotOnly(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return v;
        }
        return defValue;
    }

    /**
     * For slot "feed", adn 3 and key "timeout", a value of "500" in the adn 3 entry's config is
     * returned. Without it, sdk_configs.timeout is tried, then global_config.timeout, and null is
     * returned if all are empty.
     */
    private String resolveAdn(String slot, int adn, String key) {
        String v = findAdnConfig(slot, key, adn);
        if (StringUtil.isNotEmpty(v)) {
            return v;
        } else {
            return resolveSlot(slot, key);
        }
    }

    /**
     * optString yields "" for a missing key, and empty strings are treated as absent. An explicit
     * empty value at slot level therefore does not hide the global one.
     */
    private String resolveSlot(String slot, String key) {
        String v = findSlotConfig(slot, key);
        if (StringUtil.isNotEmpty(v)) {
            return v;
        } else {
            String g = findGlobalConfig(key);
            if (StringUtil.isNotEmpty(g)) {
                return g;
            } else {
                return null;
            }
        }
    }

    /**
     * The first slot entry with a matching slot_key wins, and later duplicates are ignored. A
     * matched entry without adn_config returns null without looking further. optInt reads a
     * missing adn_id as 0, so adn 0 matches entries that lack an id.
     */
    private synchronized String findAdnConfig(String slot, String key, int adn) {
        if (configJson == null || StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray arr = configJson.optJSONArray(SLOT_CONFIGS);
        if (arr == null || arr.length() <= 0) {
            return null;
        }

        JSONArray targetJsonObj = null;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObj = arr.optJSONObject(i);
            if (jsonObj != null && slot.equals(jsonObj.optString(SLOT_KEY))) {
                targetJsonObj = jsonObj.optJSONArray(ADN_CONFIG);
                break;
            }
        }

        if (targetJsonObj == null || targetJsonObj.length() <= 0) {
            return null;
        }

        for (int i = 0; i < targetJsonObj.length(); i++) {
            JSONObject jsonObj = targetJsonObj.optJSONObject(i);
            // Only the first network entry with this id is used. If it has no config object the
            // result is null, and later entries with the same id are not tried.
            if (jsonObj != null && jsonObj.optInt(ADN_ID_KEY) == adn) {
                JSONObject configJsonObj = jsonObj.optJSONObject(CONFIG);
                if (configJsonObj == null) {
                    return null;
                }
                return configJsonObj.optString(key);
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null when the matched slot has sdk_configs but not the key. Callers
     * treat both cases alike through StringUtil.isNotEmpty.
     */
    private synchronized String findSlotConfig(String slot, String key) {
        if (configJson == null || StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray arr = configJson.optJSONArray(SLOT_CONFIGS);
        if (arr == null || arr.length() <= 0) {
            return null;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObj = arr.optJSONObject(i);
            if (jsonObj != null && slot.equals(jsonObj.optString(SLOT_KEY))) {
                JSONObject sdkObj = jsonObj.optJSONObject(SDK_CONFIGS);
                if (sdkObj == null) {
                    return null;
                }
                return sdkObj.optString(key);
            }
        }
        return null;
    }

    /**
     * optString turns non-string values into text, so a number 3600000 comes back as "3600000".
     * That is why every typed getter parses strings.
     */
    private synchronized String findGlobalConfig(String key) {
        if (configJson == null || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONObject globalJson = configJson.optJSONObject(GLOBAL_CONFIG);
        if (globalJson == null) {
            return null;
        } else {
            return globalJson.optString(key);
        }
    }

    /**
     * Returns the raw top-level field of the first entry whose slot_key equals slot. hasSlotConfig
     * and the getSlotEntry getters depend on this.
     */
    private synchronized String findSlotOnly(String slot, String key) {
        if (configJson == null || StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray arr = configJson.optJSONArray(SLOT_CONFIGS);
        if (arr == null || arr.length() <= 0) {
            return null;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObj = arr.optJSONObject(i);
            if (jsonObj != null && slot.equals(jsonObj.optString(SLOT_KEY))) {
                return jsonObj.optString(key);
            }
        }

        return null;
    }

    /**
     * Reads context_data only. It returns defValue when there is no config, no context_data object
     * or an empty value.
     */
    @Override
    public synchronized String getContextDataString(String key, String defValue) {
        if (configJson == null) {
            return defValue;
        }
        JSONObject jsonObject = configJson.optJSONObject(CONTEXT_DATA);
        if (jsonObject == null) {
            return defValue;
        }
        String str = jsonObject.optString(key);
        if (StringUtil.isEmpty(str)) {
            return defValue;
        }
        return str;
    }

    /**
     * Clears the in-memory config and deletes the file. saveToFile does nothing while configJson
     * is null.
     */
    @Override
    public synchronized void refresh() {
        RunLog.d(LOG_TAG, "clear all configs.");
        configJson = null;
        saveToFile();
        FileUtil.deleteFile(new File(appContext.getFilesDir() + File.separator + ADS_DIR, CONFIG_FILE));
    }

    /**
     * With no stored config, the incoming object is adopted whole. Otherwise sections are merged:
     * global_config and context_data are replaced whole, slot entries are replaced or appended by
     * slot_key, and api_ver and dmp_label are overwritten.
     */
    @Override
    public synchronized void putJson(String slot, JSONObject json) {
        RunLog.d(LOG_TAG, "update configs by slot " + slot);
        // The snapshot of the old and new global_config is taken before merging, so listeners
        // compare against the previous values. The callbacks themselves run later on another
        // thread.
        notifyChanged(configJson == null ? null : configJson.optJSONObject(GLOBAL_CONFIG), json == null ? null : json.optJSONObject(GLOBAL_CONFIG));
        boolean diff;
        if (configJson == null) {
            // The object is stored by reference, so later merges change that same object.
            configJson = json;
            diff = true;
        } else {
            diff = false;
            try {
                JSONObject tmpObj = json.optJSONObject(GLOBAL_CONFIG);
                if (tmpObj != null) {
                    configJson.put(GLOBAL_CONFIG, tmpObj);
                    diff = true;
                }

                // Merge example: an old array [A, B] with a new one [B', C] becomes [A, B', C].
                // New entries that are not objects or lack a slot_key are skipped.
                JSONArray newArr = json.optJSONArray(SLOT_CONFIGS);
                if (newArr != null) {
                    JSONArray oldArr = configJson.optJSONArray(SLOT_CONFIGS);
                    if (oldArr == null) {
                        configJson.put(SLOT_CONFIGS, newArr);
                        diff = true;
                    } else {
                        String curSlot = null;
                        for (int i = 0; i < newArr.length(); i++) {
                            tmpObj = newArr.optJSONObject(i);
                            if (tmpObj == null) {
                                continue;
                            }
                            curSlot = tmpObj.optString(SLOT_KEY);
                            if (!StringUtil.isNotEmpty(curSlot)) {
                                continue;
                            }

                            boolean find = false;
                            for (int j = 0; j < oldArr.length(); j++) {
                                JSONObject oldEntry = oldArr.optJSONObject(j);
                                if (oldEntry == null) {
                                    continue;
                                }
                                if (curSlot.equals(oldEntry.optString(SLOT_KEY))) {
                                    // Replacing at index j keeps the slot's position in the array,
                                    // which is the order the linear lookups scan.
                                    oldArr.put(j, tmpObj);
                                    diff = true;
                                    find = true;
                                    break;
                                }
                            }
                            if (!find) {
                                oldArr.put(tmpObj);
                                diff = true;
                            }
                        }
                    }
                }

                tmpObj = json.optJSONObject(CONTEXT_DATA);
                if (tmpObj != null) {
                    configJson.put(CONTEXT_DATA, tmpObj);
                    diff = true;
                }

                // A missing api_ver falls back to API_VERSION, so this branch sets diff for any
                // update whose api_ver is not an empty string, and such a merge is saved.
                String tmpStr = json.optString(API_VER, API_VERSION);
                if (StringUtil.isNotEmpty(tmpStr)) {
                    configJson.put(API_VER, tmpStr);
                    diff = true;
                }

                // A missing dmp_label reads as "". It is compared with the stored label from
                // getDmpLabel(), so an update without the field clears a stored label.
                tmpStr = json.optString(DMP_LABEL);
                if (!getDmpLabel().equals(tmpStr)) {
                    configJson.put(DMP_LABEL, tmpStr);
                    diff = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The file and the slot timestamp change only when something was written. That timestamp
        // is what isSlotConfigExpired() compares against.
        if (diff) {
            saveToFile();
            markSlotUpdated(slot);
        }
    }

    @Override
    public synchronized JSONArray getMediations(String slot) {
        if (configJson == null || StringUtil.isEmpty(slot)) {
            return null;
        }

        JSONArray arr = configJson.optJSONArray(SLOT_CONFIGS);
        if (arr == null || arr.length() <= 0) {
            return null;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObj = arr.optJSONObject(i);
            if (jsonObj != null && slot.equals(jsonObj.optString(SLOT_KEY))) {
                return jsonObj.optJSONArray(MEDIATIONS);
            }
        }

        return null;
    }

    @Override
    public boolean isEnabledFor(int type) {
        return false;
    }

    @Override
    public boolean isAllConfigsExpired() {
        long expire = getGlobalLong(EXPIRE, 1000 * 60 * 60);
        if (expire <= 0) {
            return false;
        }
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(appContext, SP_NAME);
        long updateTime = sp.getLong(ALL_CONFIGS_UPDATE_TIME, -1);
        if (updateTime <= 0) {
            return true;
        }
        return System.currentTimeMillis() - updateTime > expire;
    }

    @Override
    public boolean isSlotConfigExpired(String slot) {
        if (!isAllConfigsExpired()) {
            return false;
        }
        long expire = getLong(slot, EXPIRE, 1000 * 60 * 60);
        if (expire <= 0) {
            return false;
        }
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(appContext, SP_NAME);
        long updateTime = sp.getLong(SLOT_PREFIX + slot, -1);
        if (updateTime <= 0) {
            return true;
        }
        return System.currentTimeMillis() - updateTime > expire;
    }

    @Override
    public boolean hasSlotConfig(String slot) {
        return StringUtil.isNotEmpty(getSlotEntryString(slot, SLOT_KEY, ""));
    }

    @Override
    public String getConfigUrl(boolean backUp) {
        if (backUp) {
            return getGlobalString(CONFIG_URL_BK, "https://partner.config.example/mediations");
        } else {
            return getGlobalString(CONFIG_URL, "https://partner.config.example/mediations");
        }
    }

    @Override
    public int getIntByCode(int key) {
        return -1;
    }

    @Override
    public String getApiVersion() {
        JSONObject jsonObject = configJson;
        if (jsonObject != null) {
            return jsonObject.optString(API_VER, API_VERSION);
        }
        return "invalid";
    }


    @Override
    public String getDmpLabel() {
        JSONObject jsonObject = configJson;
        if (jsonObject != null) {
            return jsonObject.optString(DMP_LABEL);
        }
        return "";
    }

    @Override
    public boolean isApiVersionMatched() {
        JSONObject jsonObject = configJson;
        if (jsonObject != null) {
            return API_VERSION.equals(jsonObject.optString(API_VER, API_VERSION));
        }
        return false;
    }

    @Override
    public JSONArray getAdShowTemplates(String slot) {
        String pkg = getSlotEntryString(slot, AD_SHOW_TEMPLATES, null);
        if (StringUtil.isEmpty(pkg)) {
            return null;
        } else {
            try {
                return new JSONArray(pkg);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public boolean isTemplateEnabled(String slot) {
        return getSlotEntryInt(slot, RENDER_TYPE, 0) == 1;
    }

    @Override
    public int getAdType(String slot) {
        return getSlotEntryInt(slot, AD_TYPE, -1);
    }

    @Override
    public String getMediationServerIp(String slot) {
        return getSlotEntryString(slot, MEDIATION_SERVER_IP, "");
    }

    @Override
    public String getAdRepeatedStrategy(String slot) {
        return getSlotEntryString(slot, AD_REPEATED_STRATEGY, "");
    }

    @Override
    public String getExpIds(String slot) {
        return getSlotEntryString(slot, EXP_IDS, "");
    }

    @Override
    public String getFlowId(String slot) {
        return getSlotEntryString(slot, FLOW_ID, "");
    }

    @Override
    public String getFetchPriceUrl() {
        return getGlobalString(FETCH_PRICE_URL, "http://bidding.adserver.example/sdkserver/price_request");
    }

    @Override
    public String getRemoteConfigUrl() {
        return getGlobalString(REMOTE_CONFIG_URL, "https://partner.config.example/realtime_config");
    }

    @Override
    public String getForceAdConfigUrl() {
        return getGlobalString(FORCE_AD_CONFIG_URL, "https://partner.config.example/novel_feed_config");
    }

    @Override
    public String getBiddingServerUrl() {
        return getGlobalString(BIDDING_SERVER_URL, "http://adn.adserver.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public boolean isPersonalRecommendEnabled(String slot) {
        return getInt(slot, "enable_personal_recommend", 1) == 1;
    }

    @Override
    public int getInt(String slot, String key, Map<String, String> params, int defValue) {
        String vString = CacheManager.getInstance().getValue(slot, params);
        if (StringUtil.isNotEmpty(vString)) {
            return ValueParser.parseInt(vString, defValue);
        }
        String value = resolveSlot(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defValue);
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized int getCategory() {
        if (configJson == null) {
            return -1;
        }

        JSONObject jsonObject = configJson.optJSONObject(CONTEXT_DATA);
        if (jsonObject == null) {
            return -1;
        }

        return jsonObject.optInt(CATEGORY, -1);
    }

    @Override
    public JSONObject getMediationConfig() {
        return configJson;
    }

    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getIntByType(int flag) {
        return flag;
    }

    @Override
    public int getString(String key, String defValue) {
        return -1;
    }

    @Override
    @Deprecated
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void addListener(ConfigCallback callback) {
        final String[] observeKeyArr = callback.getKeys();
        if (observeKeyArr == null || observeKeyArr.length <= 0) {
            return;
        }
        for (String key : observeKeyArr) {
            synchronized (callbackMap) {
                ArrayList<ConfigCallback> callbacks = callbackMap.get(key);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    callbackMap.put(key, callbacks);
                }
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void removeListener(ConfigCallback callback) {
        final String[] observeKeyArr = callback.getKeys();
        if (observeKeyArr == null || observeKeyArr.length <= 0) {
            return;
        }
        for (String key : observeKeyArr) {
            synchronized (callbackMap) {
                ArrayList<ConfigCallback> callbacks = callbackMap.get(key);
                if (callbacks != null) {
                    callbacks.remove(callback);
                    if (callbacks.isEmpty()) {
                        callbackMap.remove(key);
                    }
                } else {
                    AdLogger.debug("Noah-Debug", LOG_TAG, "unregister error, observe key not found = " + key);
                }
            }
        }
    }

    private void notifyChanged(final JSONObject oldJson, final JSONObject newJson) {
        // A null new global_config notifies no one. The isEmpty check only avoids scheduling work
        // when no listener exists.
        if (newJson == null) {
            return;
        }
        if (!callbackMap.isEmpty()) {
            // Callbacks run through ThreadUtil while holding the callbackMap lock. They iterate
            // over copies, so a callback may add or remove listeners.
            ThreadUtil.execute(0, new Runnable() {
                @Override
                public void run() {
                    synchronized (callbackMap) {
                        // Example: old {"expire":"3600000"} and new {"expire":"7200000"} call each
                        // "expire" listener with "7200000". If the new object lacks "expire", no
                        // one is called.
                        for (Map.Entry<String, ArrayList<ConfigCallback>> entry : new HashMap<>(callbackMap).entrySet()) {
                            String key = entry.getKey();
                            Object oldObj = null;
                            Object newObj = null;
                            try {
                                if (oldJson != null) {
                                    // A key missing from the old object reads as null. JSONObject.get
                                    // throws when the new one lacks it, and newObj stays null.
                                    oldObj = oldJson.opt(key);
                                }
                                newObj = newJson.get(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only a present value that differs by equals triggers callbacks. A
                            // removed key or an unchanged value calls no one.
                            if (newObj != null && !newObj.equals(oldObj)) {
                                ArrayList<ConfigCallback> callbacks = entry.getValue();

                                if (callbacks != null && !callbacks.isEmpty()) {
                                    for (ServerConfig.ConfigCallback callback : new ArrayList<>(callbacks)) {
                                        // The raw JSON value is passed on, which can be a string,
                                        // number, boolean or nested JSON object or array.
                                        callback.apply(key, newObj);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
