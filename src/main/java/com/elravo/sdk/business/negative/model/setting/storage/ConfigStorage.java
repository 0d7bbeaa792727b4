/*
 * Stores and checks blacklist records in a JSON file under the app's files directory, as directed
 * by one ForbiddenRule. isForbidden reads the file and looks for a record whose first two
 * dash-separated parts match the rule's prefix and target. insertConfig appends the rule's value
 * to the array under its key and prunes the data before writing. Pruning keeps only the keys
 * rule_ad, rule_adn and rule_all, drops expired records and caps each array by count. Every read
 * goes through clearInvalidConfig, so callers never see expired entries.
 */
package com.elravo.sdk.business.negative.model.setting.storage;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.negative.NegativeLogger;
import com.elravo.sdk.business.negative.model.setting.storage.rule.ForbiddenRule;
import com.elravo.sdk.util.ThreadUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 黑名单缓存读写实现逻辑
 *
 */
public class ConfigStorage<T extends ForbiddenRule> implements ConfigStore {

    private final AdEngine engine;
    /**
     * The rule supplies the file name, JSON key, record value, prefix and target; when it is null,
     * isForbidden returns false and insertConfig does nothing.
     */
    private final T rule;

    public ConfigStorage(AdEngine engine, T rule) {
        this.engine = engine;
        this.rule = rule;
    }

    @Override
    public boolean isForbidden() {
        if (rule == null) {
            return false;
        }
        // hasRecord re-reads and prunes the file on every call; nothing is cached between calls.
        boolean result = hasRecord(rule.getPrefix(), rule.getFileName(), rule.getKey(), rule.getTarget());
        NegativeLogger.log("isForbidden? rule:" + rule.getClass().getName() + " " + rule.getTarget() +  " result:" + result);
        return result;
    }

    @Override
    public void insertConfig() {
        if (rule == null) {
            return;
        }
        final String key = rule.getKey();
        final String value = rule.getValue();
        final String fileName = rule.getFileName();
        NegativeLogger.log("insertConfigData:" + value + " fileName:" + fileName);

        // 1. 读取文件
        final JSONObject configJson = readConfigData(fileName);
        // 2. 更新数据
        JSONArray configJsonArray = configJson.optJSONArray(key);
        // A missing key starts a new array instead of failing.
        if (configJsonArray == null) {
            configJsonArray = new JSONArray();
        }
        // New values go at the end, so the tail holds the newest records; trimConfigArray keeps
        // the tail when it trims.
        configJsonArray.put(value);
        try {
            configJson.put(key, configJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 3. 清除过期配置
        final JSONObject cleanedJson = clearInvalidConfig(configJson);
        // 4. 落入磁盘
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The Runnable captures the pruned JSON built above as a final local, so it writes
                // that snapshot regardless of later reads.
                NegativeLogger.log("after configJson:" + cleanedJson);
                NegativeLogger.writeJsonFile(cleanedJson, fileName, getConfigDir());
            }
        });
    }

    /**
     * 通过文件名读取数据
     * */
    public JSONObject readConfigData(String fileName) {
        NegativeLogger.log("readConfigData start:" + getConfigDir() + File.separator + fileName);
        JSONObject config = NegativeLogger.readJsonFile(fileName, getConfigDir());
        JSONObject result;
        // A missing or unreadable file gives an empty object, so lookups then find nothing.
        if (config == null) {
            result = new JSONObject();
        } else {
            result = clearInvalidConfig(config);
        }
        NegativeLogger.log("readConfigData end:" + result);
        return result;
    }

    /**
     * 过滤出有效配置
     * */
    private JSONObject clearInvalidConfig(JSONObject configJson) {
        NegativeLogger.log("clearInvalidConfig start:" + configJson);
        // Only the three keys below are copied; any other key in the input is left out of the
        // result.
        JSONObject validConfig = new JSONObject();
        // 将过期的素材规则过滤掉并且只保存最新100个
        trimConfigArray(configJson, validConfig, "rule_ad", 100);
        // 将过期的 adn 规则过滤掉并且只保存最新1000个
        trimConfigArray(configJson, validConfig, "rule_adn", 1000);
        trimConfigArray(configJson, validConfig, "rule_all", 1000);
        NegativeLogger.log("clearInvalidConfig end:" + validConfig);
        return validConfig;
    }

    /**
     * 将过期的数据过滤并保存最新的count个
     */
    private void trimConfigArray(JSONObject inputJson, JSONObject newJson, String key, int count) {
        JSONArray value = new JSONArray();
        JSONArray inputArray = inputJson.optJSONArray(key);
        if (inputArray != null) {
            // Only the last count entries are scanned: with 150 entries and a count of 100, i runs
            // from 50 to 149.
            for (int i = count < inputArray.length() ? inputArray.length() - count : 0; i < inputArray.length(); i++) {
                String item = inputArray.optString(i);
                // The end time is compared with epoch milliseconds. A record with no dash parses
                // to 0 and is always dropped.
                if (System.currentTimeMillis() < parseExpireTime(item)) {
                    value.put(item);
                }
                if (value.length() >= count) {
                    break;
                }
            }
        }
        // An array with no live records leaves its key out entirely, rather than storing an empty
        // array.
        if (value.length() > 0) {
            try {
                newJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * 解析数据格式 r_1_0774657f345795e1a4a33d7783207ff0-1552637813-86400000，
     * 前面是具体的配置，后面是配置的始终为创建时间，然后是配置的生效时间时长
     * */
    public long parseExpireTime(String value) {
        // The last two dash fields are the start and the duration: "p-t-1000-500" expires at 1500.
        // A value with no dash gives 0. A non-numeric field makes Long.parseLong throw
        // NumberFormatException, and this method does not catch it.
        if (value == null || value.split("-").length < 2) {
            return 0L;
        }
        String[] split = value.split("-");
        int length = split.length;
        //时间1552637813
        long startTime = Long.parseLong(split[length - 2]);
        //过期时间86400000,也就是1天
        long expireTime = Long.parseLong(split[length - 1]);
        return startTime + expireTime;
    }

    private String getConfigDir() {
        // Records live under the app's internal files directory, in the noah_ads subfolder.
        return engine.getAppContext().getFilesDir() + File.separator + "noah_ads";
    }

    /**
     * 判断fileName 文件中key对应的数据是否包含 prefix-target
     * */
    public boolean hasRecord(String prefix, String fileName, String key, String target) {
        JSONObject configJson = readConfigData(fileName);

        // 2. 获取目标 JSONArray
        JSONArray configJsonArray = configJson.optJSONArray(key);
        // A missing or empty array means no record exists.
        if (configJsonArray == null || configJsonArray.length() == 0) {
            return false;
        }

        // 3. 从 JSONArray 中寻找是否含有目标 value
        for (int i = 0; i < configJsonArray.length(); i++) {
            String item = configJsonArray.optString(i);
            // Items with no dash are skipped. For longer items only parts 0 and 1 are compared, so
            // "p-t-1000-500" matches prefix p and target t.
            if (item.split("-").length < 2) {
                continue;
            }
            String itemPrefix = item.split("-")[0];
            String itemTarget = item.split("-")[1];
            // A null target never matches, even if an item would otherwise match.
            if (prefix.equals(itemPrefix)
                    && target != null && target.equals(itemTarget)) {
                return true;
            }
        }
        return false;
    }
}
