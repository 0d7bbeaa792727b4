/*
 * Keeps the SDK's ad configuration in memory and on disk, and answers typed lookups by slot,
 * ad-network id and key. putJson merges a server response in two parts. Global_config,
 * context_data, api_ver and dmp_label go into fields and into one combined three_in_one file. The
 * slot_configs entry whose slot_key equals the given slot goes into slotCache and its own file,
 * and the slot's update time goes into shared preferences for isSlotConfigExpired. Reads look in
 * the adn_config entry, then the slot's sdk_configs, then global_config, and load slot files
 * lazily. migrateOldConfig splits a single legacy file into this per-slot layout and writes the
 * flag file that shouldUseNewModel checks, while listeners registered by key are called on a
 * background task when putJson brings a changed global value.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.logger.NHLogger;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config fields and slotCache are read and written under the instance lock, while the observer map
 * is guarded separately by locking on itself, so listener registration never waits on config I/O.
 */
public class ConfigModel implements ServerConfig {

    private static final String TAG = "NoahConfigModelNew";
    private static final String DEFAULT_API_VER = "2.0";

    /**
     * Subdirectory of files/noah_ads that holds one file per slot, named by its slot key, plus the
     * combined three_in_one file.
     */
    private static final String CONFIG_DIR_NAME = "noah_config_n";
    private static final String SP_NAME = "sp_noah_config";
    private static final String ALL_CONFIGS_UPDATE_TIME = "all_configs_update_time";
    /**
     * Prefix for the shared-preference keys that hold each slot's last update time in
     * milliseconds; slot "feed" is stored under "slot_feed".
     */
    private static final String SLOT_PREFIX = "slot_";

    private static final String AD_SHOW_TEMPLATES = "ad_show_templates";

    private static final String RENDER_TYPE = "render_type";

    private final Context context;

    /**
     * Maps a slot key to its parsed slot object. putJson fills it, and so does loadSlotConfigFile
     * on first read; only refresh clears it.
     */
    private final HashMap<String, JSONObject> slotCache;
    /**
     * Holds "2.0" when a stored or received config has no api_ver, and null before anything is
     * loaded or after refresh.
     */
    private String apiVer;
    /**
     * Stays null until the three_in_one file or putJson supplies it; global lookups then return
     * null and callers fall back to their defaults.
     */
    private JSONObject globalConfig;
    private String dmpLabel;

    /**
     * Read by getContextDataString and getCategory; replaced only when a response carries a
     * context_data object.
     */
    private JSONObject contextData;

    public static final String ADS_DIR = "noah_ads";
    public static final String SLOT_CONFIGS = "slot_configs";
    public static final String ADN_CONFIG = "adn_config";
    public static final String SLOT_KEY = "slot_key";
    public static final String CONTEXT_DATA = "context_data";
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String DMP_LABEL = "dmp_label";
    public static final String THREE_IN_ONE = "three_in_one";
    public static final String MEDIATIONS = "mediations";
    public static final String CATEGORY = "category";
    public static final String AD_TYPE = "ad_type";
    public static final String EXP_IDS = "exp_ids";
    public static final String FLOW_ID = "flow_id";
    public static final String CONFIG_URL_BACKUP = "config_url_bk";
    public static final String CONFIG_URL = "config_url";
    public static final String EXPIRE = "expire";
    public static final String SDK_CONFIGS = "sdk_configs";
    public static final String ADN_ID = "adn_id";
    public static final String CONFIG = "config";
    public static final String API_VER = "api_ver";
    public static final String PRICE = "price";

    public static final String ADNS = "adns";
    public static final String ADN_ID_FIELD = "adn_id";
    public static final String ADN_BID_TYPE = "adn_bid_type";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String FETCH_PRICE_URL = "fetch_price_url";
    public static final String REMOTE_CONFIG_URL = "remote_config_s_url";
    public static final String BIDDING_SERVER_URL = "bidding_server_url";
    public static final String MEDIATION_SERVER_IP = "mediation_server_ip";
    public static final String AD_REPEATED_STRATEGY = "ad_repeated_strategy";

    /**
     * config key -> observers watching that key
     */
    private final HashMap<String, ArrayList<ConfigCallback>> observers;

    AdEngine engine;

    public ConfigModel(Context context, AdEngine engine) {
        this.context = context;
        this.engine = engine;
        observers = new HashMap<>();
        slotCache = new HashMap<>();

        // Only the combined file is read here, on the calling thread, so global lookups work right
        // away; each slot file is read the first time that slot is asked for.
        this.loadThreeInOneConfig();
    }

    private String getConfigDir(Context context) {
        return context.getFilesDir() + File.separator + ADS_DIR + File.separator + CONFIG_DIR_NAME;
    }

    /**
     * Overwrites, rather than appends, the file named after the slot, creating the directory on
     * demand; a null object or empty text leaves any existing file untouched.
     */
    private synchronized void saveSlotConfig(String slot, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        File file = new File(getConfigDir(context), slot);
        String configString = jsonObject.toString();
        if (StringUtil.isNotEmpty(configString)) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileUtil.writeString(file, configString, false);
        }
    }

    /**
     * Caches the last result of shouldUseNewModel; it is static, so it is shared by all instances.
     */
    private static boolean useNewModel;

    private static String getFlagFilePath(Context context) {
        return context.getFilesDir() + File.separator + ADS_DIR + File.separator + "._n_f_lag";
    }

    /**
     * The new model is chosen only when the flag file exists, and migrateOldConfig creates that
     * file after a migration or when there is nothing to migrate.
     */
    public static boolean shouldUseNewModel(Context context) {
        String configFilePath = getFlagFilePath(context);
        useNewModel = FileUtil.exists(configFilePath);
        RunLog.i(TAG, "should use new config model: " + useNewModel);
        return useNewModel;
    }

    public static void migrateOldConfig(Context context) {
        // Migration runs on a background task, so this method returns at once; a shouldUseNewModel
        // call made straight afterwards can still see no flag and return false.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                RunLog.i(TAG, "start migrate");
                String oldConfigDir = context.getFilesDir() + File.separator + ADS_DIR;
                String oldConfigPath = oldConfigDir + File.separator + ServerConfigImpl.CONFIG_FILE;
                String oldConfigContent = FileUtil.readFile(oldConfigPath);

                // An empty or unreadable legacy file means nothing to migrate, so the flag is
                // written at once and the new model starts empty.
                if (StringUtil.isEmpty(oldConfigContent)) {
                    RunLog.i(TAG, "old config is empty");
                    String filePath = getFlagFilePath(context);
                    FileUtil.writeFileByPath(filePath, "1", false);
                    return;
                }

                try {
                    JSONObject oldConfigJson = new JSONObject(oldConfigContent);
                    JSONObject jsonObject = new JSONObject();
                    // Only these four top-level fields are copied into the combined file, which is
                    // the same shape that loadThreeInOneConfig reads back.
                    JSONObject global = oldConfigJson.optJSONObject(GLOBAL_CONFIG);
                    if (global != null) {
                        jsonObject.put(GLOBAL_CONFIG, global);
                    }
                    JSONObject contextData = oldConfigJson.optJSONObject(CONTEXT_DATA);
                    if (contextData != null) {
                        jsonObject.put(CONTEXT_DATA, contextData);
                    }
                    // A missing api_ver is stored as "2.0", which is the value isApiVersionMatched checks
                    // for.
                    String api_ver = oldConfigJson.optString(API_VER, DEFAULT_API_VER);
                    if (StringUtil.isNotEmpty(api_ver)) {
                        jsonObject.put(API_VER, api_ver);
                    }
                    String dmp_label = oldConfigJson.optString(DMP_LABEL);
                    if (StringUtil.isNotEmpty(dmp_label)) {
                        jsonObject.put(DMP_LABEL, dmp_label);
                    }
                    saveConfigFile(context, THREE_IN_ONE, jsonObject.toString());

                    // Each slot entry is saved as its own file named by its slot_key, the layout
                    // that loadSlotConfigFile expects.
                    JSONArray slotConfigs = oldConfigJson.optJSONArray(SLOT_CONFIGS);
                    if (slotConfigs != null) {
                        for (int i = 0; i < slotConfigs.length(); i++) {
                            JSONObject single = slotConfigs.optJSONObject(i);

                            if (single != null) {
                                String slot = single.optString(SLOT_KEY);
                                saveConfigFile(context, slot, single.toString());
                            }
                        }
                    }
                    // The flag is written only after every file is saved. An exception jumps past
                    // it, so shouldUseNewModel keeps returning false.
                    String filePath = getFlagFilePath(context);
                    FileUtil.writeFileByPath(filePath, "1", false);
                    RunLog.i(TAG, "migrate ok!");
                } catch (Throwable throwable) {
                    NHLogger.sendException(throwable);
                }
            }
        });
    }

    /**
     * Static counterpart of saveSlotConfig for the migration task, which runs without an instance;
     * it builds the same directory path as getConfigDir.
     */
    private static void saveConfigFile(Context context, String slot, String configContent) {
        if (configContent == null) {
            return;
        }
        String configDir = context.getFilesDir() + File.separator + ADS_DIR + File.separator + CONFIG_DIR_NAME;
        File file = new File(configDir, slot);
        if (StringUtil.isNotEmpty(configContent)) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileUtil.writeString(file, configContent, false);
        }
    }


    /**
     * An empty or missing file leaves all four fields as they were (null on construction). A
     * present file without api_ver still yields "2.0", and a parse failure is reported without
     * changing the fields.
     */
    private synchronized void loadThreeInOneConfig() {
        try {
            String content = FileUtil.readFile(getConfigDir(context) + File.separator + THREE_IN_ONE);
            if (StringUtil.isNotEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                apiVer = jsonObject.optString(API_VER, DEFAULT_API_VER);
                dmpLabel = jsonObject.optString(DMP_LABEL);
                contextData = jsonObject.optJSONObject(CONTEXT_DATA);
                globalConfig = jsonObject.optJSONObject(GLOBAL_CONFIG);
            }
        } catch (Throwable t) {
            NHLogger.sendException(t);
        }
    }


    /**
     * The file is cached only when it parses. Empty content or a JSONException returns null
     * without caching, so every later lookup for that slot reads the file again.
     */
    private synchronized JSONObject loadSlotConfigFile(String slot) {
        JSONObject json = null;
        String content;
        try {
            content = FileUtil.readFile(getConfigDir(context) + File.separator + slot);
            if (StringUtil.isNotEmpty(content)) {
                json = new JSONObject(content);
                this.slotCache.put(slot, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Memory first, file second, so after the first successful load the slot's lookups cost only a
     * map access.
     */
    private synchronized JSONObject getSlotConfig(String slot) {
        JSONObject json = this.slotCache.get(slot);
        if (json == null) {
            json = loadSlotConfigFile(slot);
        }
        return json;
    }

    /**
     * apply writes asynchronously, and isSlotConfigExpired reads this key to measure a slot's age.
     */
    private void saveSlotUpdateTime(String slot) {
        final SharedPreferences sp = SharedPrefsManager.getSharedPreferences(this.context, SP_NAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SLOT_PREFIX + slot, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Looks only in global_config. An absent or empty value returns defVal, and ValueParser
     * receives defVal for text that does not parse.
     */
    @Override
    public long getGlobalLong(String key, long defVal) {
        String value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseLong(value, defVal);
        }
        return defVal;
    }

    @Override
    public int getGlobalInt(String key, int defVal) {
        String value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defVal);
        }
        return defVal;
    }

    @Override
    public String getGlobalString(String key, String defValue) {
        String value = getGlobalValue(key);

        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defValue;
    }

    /**
     * Resolves through the slot's sdk_configs and then global_config, so a per-slot value
     * overrides the global one.
     */
    @Override
    public long getLong(String slot, String key, long defVal) {
        String value = resolveSlotValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseLong(value, defVal);
        }
        return defVal;
    }

    /**
     * Adds the ad network's own config as the first layer, ahead of the slot and global layers.
     */
    @Override
    public long getLong(String slot, int adnId, String key, long defVal) {
        String value = resolveAdnValue(slot, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseLong(value, defVal);
        }
        return defVal;
    }

    @Override
    public int getInt(String slot, String key, int defVal) {
        String value = resolveSlotValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defVal);
        }
        return defVal;
    }

    @Override
    public float getFloat(String slot, String key, float defVal) {
        String value = resolveSlotValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseFloat(value, defVal);
        }
        return defVal;
    }

    @Override
    public int getInt(String slot, int adnId, String key, int defVal) {
        String value = resolveAdnValue(slot, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defVal);
        }
        return defVal;
    }

    @Override
    public String getString(String slot, String key, String defValue) {
        String value = resolveSlotValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defValue;
    }

    @Override
    public String getString(String slot, int adnId, String key, String defValue) {
        String value = resolveAdnValue(slot, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defValue;
    }

    /**
     * Reads only top-level fields of the slot object, with no global fallback, because these
     * entries, such as ad_type or exp_ids, exist per slot.
     */
    @Override
    public long getSlotEntryLong(String slot, String key, long defVal) {
        String value = getSlotOnlyValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseLong(value, defVal);
        }
        return defVal;
    }

    @Override
    public int getSlotEntryInt(String slot, String key, int defVal) {
        String value = getSlotOnlyValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defVal);
        }
        return defVal;
    }

    @Override
    public double getSlotEntryDouble(String slot, String key, double defVal) {
        String value = getSlotOnlyValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseDouble(value, defVal);
        }
        return defVal;
    }

    @Override
    public String getSlotEntryString(String slot, String key, String defValue) {
        String value = getSlotOnlyValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defValue;
    }

    /**
     * Example: for slot "feed", adnId 3 and key "timeout", an adn_config entry with adn_id 3 and
     * config.timeout "500" gives "500". If that value is empty, sdk_configs.timeout is used, then
     * global_config.timeout, and null if all three are empty.
     */
    private String resolveAdnValue(String slot, int adnId, String key) {
        String value = getAdnConfigValue(slot, key, adnId);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return resolveSlotValue(slot, key);
    }

    /**
     * optString turns numbers into text, so a stored 500 comes back as "500" for the typed getters
     * to parse; empty strings count as absent at both layers.
     */
    private String resolveSlotValue(String slot, String key) {
        String slotValue = getSdkConfigValue(slot, key);
        if (StringUtil.isNotEmpty(slotValue)) {
            return slotValue;
        }
        String globalValue = getGlobalValue(key);
        if (StringUtil.isNotEmpty(globalValue)) {
            return globalValue;
        }
        return null;
    }

    /**
     * The first entry with a matching adn_id decides the result. If that entry has no config
     * object, null is returned without checking later entries. optInt gives 0 for a missing
     * adn_id, so adnId 0 matches entries that have none.
     */
    private synchronized String getAdnConfigValue(String slot, String key, int adnId) {
        if (StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject slotObj = getSlotConfig(slot);
        if (slotObj == null) {
            return null;
        }
        JSONArray configs = slotObj.optJSONArray(ADN_CONFIG);
        if (configs == null || configs.length() <= 0) {
            return null;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject adnJson = configs.optJSONObject(i);
            if (adnJson == null) {
                continue;
            }
            if (adnJson.optInt(ADN_ID) != adnId) {
                continue;
            }
            JSONObject adnConfigJson = adnJson.optJSONObject(CONFIG);
            if (adnConfigJson == null) {
                return null;
            }
            return adnConfigJson.optString(key);
        }
        return null;
    }

    /**
     * optString returns "" for a missing key, which callers treat the same as null.
     */
    private synchronized String getSdkConfigValue(String slot, String key) {
        if (StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject slotObj = getSlotConfig(slot);
        if (slotObj == null) {
            return null;
        }
        JSONObject configsJson = slotObj.optJSONObject(SDK_CONFIGS);
        if (configsJson == null) {
            return null;
        }
        return configsJson.optString(key);
    }

    /**
     * Null while no global config is loaded; otherwise "" for an absent key.
     */
    private synchronized String getGlobalValue(String key) {
        if (globalConfig == null || StringUtil.isEmpty(key)) {
            return null;
        }
        return globalConfig.optString(key);
    }

    /**
     * Used for slot-level fields, including slot_key, which hasSlotConfig relies on.
     */
    private synchronized String getSlotOnlyValue(String slot, String key) {
        if (StringUtil.isEmpty(slot) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject slotObj = getSlotConfig(slot);
        if (slotObj == null) {
            return null;
        }
        return slotObj.optString(key);
    }

    @Override
    public synchronized String getContextDataString(String key, String defaultValue) {
        if (this.contextData == null) {
            return defaultValue;
        }
        String value = this.contextData.optString(key);
        if (StringUtil.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public int getIntByCode(int i) {
        return -1;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAllConfigsExpired() {
        return true;
    }

    @Override
    @Deprecated
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isEnabledFor(int i) {
        return false;
    }

    @Override
    public JSONObject getMediationConfig() {
        return null;
    }

    @Override
    public int getIntByType(int i) {
        return i;
    }

    @Override
    public int getString(String key, String value) {
        return -1;
    }

    @Override
    public int getInt(String slot, String key, Map<String, String> params, int defaultValue) {
        String value = CacheManager.getInstance().getValue(slot, params);
        if (StringUtil.isNotEmpty(value)) {
            return ValueParser.parseInt(value, defaultValue);
        }
        value = resolveSlotValue(slot, key);
        if (StringUtil.isNotEmpty(value)) {
            defaultValue = ValueParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Clears memory and deletes all config files. Update times in shared preferences are kept, so
     * isSlotConfigExpired keeps using the old timestamps.
     */
    @Override
    public synchronized void refresh() {
        RunLog.d(TAG, "clear configs.");

        this.contextData = null;

        // With apiVer null, getApiVersion returns "invalid" and isApiVersionMatched returns false
        // until putJson runs again.
        this.apiVer = null;
        this.dmpLabel = null;
        this.globalConfig = null;


        this.slotCache.clear();

        // Deleting the whole directory also removes the three_in_one file, so a new instance built
        // after this starts with no config.
        FileUtil.deleteFile(new File(getConfigDir(context)));
    }

    @Override
    public synchronized void putJson(String slot, JSONObject jsonData) {
        RunLog.d(TAG, "update configs by slot " + slot);
        final JSONObject lastGlobal = this.globalConfig;

        JSONObject newGlobal = jsonData.optJSONObject(GLOBAL_CONFIG);
        // Listeners are notified before the field is replaced, so the comparison runs against the
        // previous global config; a response without global_config notifies nobody.
        notifyChangedKeys(lastGlobal, newGlobal);

        JSONObject newContextData = jsonData.optJSONObject(CONTEXT_DATA);
        if (newContextData != null) {
            this.contextData = newContextData;
        }
        // The fallback applies only when api_ver is absent. A present but empty api_ver fails the
        // check below and the old value is kept.
        String newApiVer = jsonData.optString(API_VER, DEFAULT_API_VER);
        if (StringUtil.isNotEmpty(newApiVer)) {
            this.apiVer = newApiVer;
        }
        // dmpLabel is overwritten even when the response lacks it: optString then yields "", and
        // getDmpLabel returns "".
        this.dmpLabel = jsonData.optString(DMP_LABEL);
        if (newGlobal != null) {
            this.globalConfig = newGlobal;
        }
        try {
            // The combined file is rebuilt from the merged fields, not from jsonData, so it holds
            // the accumulated state. JSONObject.put with a null value stores no key, so unset
            // fields are simply omitted.
            JSONObject threeInOne = new JSONObject();
            threeInOne.put(API_VER, this.apiVer);
            threeInOne.put(DMP_LABEL, this.dmpLabel);
            threeInOne.put(CONTEXT_DATA, this.contextData);
            threeInOne.put(GLOBAL_CONFIG, this.globalConfig);
            saveSlotConfig(THREE_IN_ONE, threeInOne);
        } catch (Throwable throwable) {
            NHLogger.sendException(throwable);
        }


        // Only entries whose slot_key equals the requested slot are stored, and other slots in the
        // array are ignored. If several entries match, the last one overwrites the earlier ones in
        // both memory and file.
        JSONArray slotconfigs = jsonData.optJSONArray(SLOT_CONFIGS);
        if (slotconfigs != null) {
            for (int i = 0; i < slotconfigs.length(); i++) {
                JSONObject single = slotconfigs.optJSONObject(i);

                if (single == null) {
                    continue;
                }

                String slot_key = single.optString(SLOT_KEY);

                if (slot.equals(slot_key)) {
                    this.slotCache.put(slot, single);//更新内存
                    saveSlotConfig(slot, single);//更新文件
                }
            }
        }
        // The timestamp is recorded even when no matching slot entry was found, which resets the
        // expiry window used by isSlotConfigExpired.
        saveSlotUpdateTime(slot);
    }

    // true when the slot's stored config is older than its expire time
    @Override
    public boolean isSlotConfigExpired(String slot) {
        if (!isAllConfigsExpired()) {
            return false;
        }
        long expire = getLong(slot, EXPIRE, 1000 * 60 * 60);
        if (expire <= 0) {
            return false;
        }
        final SharedPreferences sp = SharedPrefsManager.getSharedPreferences(this.context, SP_NAME);
        long last = sp.getLong(SLOT_PREFIX + slot, -1);
        if (last <= 0) {
            return true;
        }
        return System.currentTimeMillis() - last > expire;
    }

    @Override
    public boolean hasSlotConfig(String slot) {
        String slotKey = getSlotEntryString(slot, SLOT_KEY, "");
        return StringUtil.isNotEmpty(slotKey);
    }

    @Override
    public String getConfigUrl(boolean backUp) {
        if (backUp) {
            return getGlobalString(CONFIG_URL_BACKUP, "https://config.adplatform.example/mediations");
        }
        return getGlobalString(CONFIG_URL, "https://config.adplatform.example/mediations");
    }

    @Override
    public String getApiVersion() {
        if (StringUtil.isNotEmpty(this.apiVer)) {
            return this.apiVer;
        }
        return "invalid";
    }

    @Override
    public String getDmpLabel() {
        if (StringUtil.isNotEmpty(this.dmpLabel)) {
            return this.dmpLabel;
        }
        return "";
    }

    @Override
    public boolean isApiVersionMatched() {
        return DEFAULT_API_VER.equals(this.apiVer);
    }


    @Override
    public JSONArray getAdShowTemplates(String slot) {
        String template = this.getSlotEntryString(slot, AD_SHOW_TEMPLATES, null);
        if (StringUtil.isEmpty(template)) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(template);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public boolean isTemplateEnabled(String slot) {
        return this.getSlotEntryInt(slot, RENDER_TYPE, 0) == 1;
    }

    @Override
    public int getAdType(String slot) {
        return this.getSlotEntryInt(slot, AD_TYPE, -1);
    }

    @Override
    public synchronized JSONArray getMediations(String slot) {
        if (StringUtil.isEmpty(slot)) {
            return null;
        }

        JSONObject slotJson = getSlotConfig(slot);
        if (slotJson == null) {
            return null;
        }
        return slotJson.optJSONArray(MEDIATIONS);
    }

    @Override
    public String getMediationServerIp(String slot) {
        return this.getSlotEntryString(slot, MEDIATION_SERVER_IP, "");
    }

    @Override
    public String getAdRepeatedStrategy(String slot) {
        return this.getSlotEntryString(slot, AD_REPEATED_STRATEGY, "");
    }

    @Override
    public String getExpIds(String slot) {
        return this.getSlotEntryString(slot, EXP_IDS, "");
    }

    @Override
    public String getFlowId(String slot) {
        return this.getSlotEntryString(slot, FLOW_ID, "");
    }

    @Override
    public String getFetchPriceUrl() {
        return getGlobalString(FETCH_PRICE_URL, "http://price.adexchange.example/sdkserver/price_request");
    }

    @Override
    public String getRemoteConfigUrl() {
        return getGlobalString(REMOTE_CONFIG_URL, "https://config.adplatform.example/realtime_config");
    }

    @Override
    public String getForceAdConfigUrl() {
        return getGlobalString("force_ad_config_s_url", "https://config.adplatform.example/novel_feed_config");
    }

    @Override
    public String getBiddingServerUrl() {
        return getGlobalString(BIDDING_SERVER_URL, "http://adn.adexchange.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public synchronized int getCategory() {
        if (this.contextData == null) {
            return -1;
        }
        return this.contextData.optInt(CATEGORY, -1);
    }

    @Override
    public void addListener(ConfigCallback callback) {
        String[] keys = callback.getKeys();
        if (keys == null || keys.length <= 0) {
            return;
        }

        for (String key :
                keys) {
            synchronized (observers) {
                ArrayList<ConfigCallback> list = this.observers.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    observers.put(key, list);
                }
                list.add(callback);
            }
        }
    }

    @Override
    public void removeListener(final ConfigCallback callback) {
        String[] keys = callback.getKeys();
        if (keys == null || keys.length <= 0) {
            return;
        }

        for (String key :
                keys) {
            synchronized (observers) {
                ArrayList<ConfigCallback> list = this.observers.get(key);

                if (list == null) {
                    AdLogger.debug("Noah-Debug", TAG, "unregister error, observe key not found = " + key);
                } else {
                    list.remove(callback);
                    if (list.isEmpty()) {
                        observers.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Example: old {"a":1} and newer {"a":2} call each observer of "a" with 2, while newer {"a":1}
     * calls nobody. Keys are compared one by one with equals on the raw JSON values.
     */
    private void notifyChangedKeys(final JSONObject old, final JSONObject newer) {
        if (newer == null) {
            return;
        }
        // Without observers no background task is scheduled at all.
        if (this.observers.isEmpty()) {
            return;
        }
        ThreadUtil.execute(0, new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    // Iterating a copy of the map, and below a copy of each list, lets a callback
                    // add or remove listeners on this thread without a
                    // ConcurrentModificationException, since the lock on observers is reentrant.
                    Iterator<Map.Entry<String, ArrayList<ConfigCallback>>> iterator = new HashMap<>(observers).entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ArrayList<ConfigCallback>> entry = iterator.next();
                        String keySet = entry.getKey();
                        Object oldValue = null;
                        Object newValue = null;
                        // JSONObject.get throws for a key absent from newer, leaving newValue null;
                        // a key absent from old reads as null, so a callback fires for every key
                        // present in newer with a changed value.
                        try {
                            if (old != null) {
                                oldValue = old.opt(keySet);
                            }
                            newValue = newer.get(keySet);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (newValue == null || newValue.equals(oldValue)) {
                            continue;
                        }
                        ArrayList<ConfigCallback> values = entry.getValue();
                        if (values == null || values.isEmpty()) {
                            continue;
                        }
                        for (ConfigCallback cb : new ArrayList<>(values)) {
                            // Callbacks run inside the observers lock on the background thread, so
                            // addListener and removeListener on other threads wait until all
                            // callbacks return.
                            cb.apply(keySet, newValue);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isPersonalRecommendEnabled(String slot) {
        return getInt(slot, "enable_personal_recommend", 1) == 1;
    }
}
