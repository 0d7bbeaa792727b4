/*
 * Wraps one ad network's entry from the server slot config as a JSONObject and answers typed
 * questions about it. Each getter reads its key on demand with a fixed fallback, so values written
 * later through setFloorPrice or setRerankPriority are seen by every following read. Beside the
 * JSON, it carries per-request state that callers set after construction, such as slot key, price
 * rate, auction result and level info. isBlocked and isHuichuanPrimeEnabled look up remote config
 * by slotKey, so setSlotKey has to come before them. Static tables mapping ids to names are built
 * once when the class loads.
 */
package com.elravo.sdk.business.config.server;

import android.util.SparseArray;

import com.elravo.sdk.BuildConfig;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdnConfig {
    private static final String ADN_APP_KEY_KEY = "adn_app_key";
    private static final String APP_NAME_KEY = "app_name";
    private static final String IMPRESSION_LIMIT_HOURLY_KEY = "impression_limit_hourly";
    private static final String IMPRESSION_LIMIT_DAILY_KEY = "impression_limit_daily";
    private static final String REQUEST_LIMIT_HOURLY_KEY = "request_limit_hourly";
    private static final String REQUEST_LIMIT_DAILY_KEY = "request_limit_daily";
    private static final String IMPRESSION_PERIOD_KEY = "impression_period";
    private static final String CACHE_SWITCH_KEY = "cache_switch";
    private static final String ENABLE_APP_CALL_PRELOAD_KEY = "enable_app_call_preload";
    private static final String ENABLE_AD_USED_PRELOAD_KEY = "enable_ad_used_preload";
    private static final String ENABLE_PERIODICITY_PRELOAD_KEY = "enable_periodicity_preload";
    private static final String ENABLE_RETRY_PRELOAD_KEY = "enable_retry_preload";
    private static final String CACHE_EXPIRE_TIME_KEY = "cache_expire_time";
    private static final String CACHE_RETRY_TIME_KEY = "cache_retry_time";
    private static final String CACHE_COUNT_KEY = "cache_count";
    private static final String PRICE_KEY = "price";
    private static final String FLOOR_PRICE_KEY = "floor_price";
    private static final String AD_TYPE_KEY = "ad_type";
    private static final String STATE_KEY = "state";
    private static final String API_TYPE_KEY = "api_type";
    private static final String TIMEOUT_KEY = "timeout";
    private static final String CACHE_TIME_KEY = "cache_time";
    private static final String ADN_BID_TYPE_KEY = "adn_bid_type";
    private static final String ADN_BID_RESPONSE_TYPE_KEY = "adn_bid_response_type";
    private static final String DISCOUNT_KEY = "discount";
    private static final String PRIORITY_KEY = "priority";
    private static final String RERANK_PRIORITY_KEY = "rerank_priority";
    private static final String ADN_SECRET_KEY_KEY = "adn_secret_key";
    private static final String AD_CNT_KEY = "ad_cnt";
    private static final String TAG = "AdnInfo";

    public static final String ADN_ID_KEY = "adn_id";
    public static final String PLACEMENT_ID_KEY = "placement_id";

    /**
     * Only the static initializer assigns these tables and they are only read afterward. Keys are
     * adn ids for the two name tables and api types for the third.
     */
    private static SparseArray<String> adnNames;
    private static SparseArray<String> adnNamesZh;
    private static SparseArray<String> adTypeNames;

    /**
     * The constructor stores the caller's object as is, so the put calls here also change that
     * caller's JSONObject.
     */
    private final JSONObject config;
    private int apiTypeDefault;
    /**
     * Zero means no auction result yet, as hasAuctionResult tests. setAuctionResult writes code,
     * price and success flag together.
     */
    private int auctionResultCode;
    private boolean auctionFlag;
    private double auctionPrice;
    /**
     * Stays -1 until setFloorPrice stores a price, then becomes 1; no other code here changes it.
     */
    private int cacheState = -1;
    private String requestId;
    private String slotKey;
    private String adnSubKey;
    private String responseToken;
    private double priceRate;
    private String adnExtra;
    /**
     * Zero or negative means no override; see getAdCount.
     */
    private int adCountOverride;
    private int level;
    private int tier;
    private int position;
    private int slotIndex;
    private String bidExtraA;
    private String bidExtraB;

    static {
        // Runs once at class load, before any instance exists. A missing id gives null from
        // SparseArray, which the name getters test with StringUtil.isEmpty before falling back to
        // "none".
        initAdnNames();
        initAdnNamesZh();
        initAdTypeNames();
    }

    public AdnConfig(JSONObject config) {
        this.config = config;
    }

    public String getPlacementId() {
        return config.optString(PLACEMENT_ID_KEY, "");
    }

    public int getAdnId() {
        return config.optInt(ADN_ID_KEY, -1);
    }

    public String getAdnIdString() {
        return String.valueOf(getAdnId());

    }

    public String getAdnName() {
        // An id missing from the table, e.g. 999, falls back to "none". A config without adn_id
        // has id -1, which the table does hold.
        String adnName = adnNames.get(getAdnId());
        if (StringUtil.isEmpty(adnName)) {
            adnName = "none";
        }
        return adnName;
    }

    public String getAdnNameZh() {
        // The localized table has no entries for ids 12 through 16, so those ids resolve to "none"
        // here although getAdnName names them.
        String adnNameZh = adnNamesZh.get(getAdnId());
        if (StringUtil.isEmpty(adnNameZh)) {
            adnNameZh = "none";
        }

        return adnNameZh;
    }

    /**
     * Looks up any api type directly, unlike the instance version, which goes through getApiType
     * and its default.
     */
    public static String getAdTypeName(int apiType) {
        String adTypeName = adTypeNames.get(apiType);
        return StringUtil.isEmpty(adTypeName) ? "none" : adTypeName;
    }

    public String getAdTypeName() {
        // Uses the resolved api type, so with api_type missing and no default set it looks up 0,
        // which has no entry and gives "none".
        String adTypeName = adTypeNames.get(getApiType());
        if (StringUtil.isEmpty(adTypeName)) {
            adTypeName = "none";
        }
        return adTypeName;
    }

    public String getAdnAppKey() {
        return config.optString(ADN_APP_KEY_KEY, "");
    }

    public String getAppName() {
        return config.optString(APP_NAME_KEY, "");
    }

    /**
     * All four limit getters return -1 when their key is missing.
     */
    public long getImpressionLimitHourly() {
        return config.optLong(IMPRESSION_LIMIT_HOURLY_KEY, -1);
    }

    public long getImpressionLimitDaily() {
        return config.optLong(IMPRESSION_LIMIT_DAILY_KEY, -1);
    }

    public long getRequestLimitHourly() {
        return config.optLong(REQUEST_LIMIT_HOURLY_KEY, -1);
    }

    public long getRequestLimitDaily() {
        return config.optLong(REQUEST_LIMIT_DAILY_KEY, -1);
    }

    public long getImpressionPeriod() {
        // Config holds seconds and this returns milliseconds, e.g. 30 becomes 30000. A missing key
        // gives -1 * 1000 = -1000, not -1.
        return config.optLong(IMPRESSION_PERIOD_KEY, -1) * 1000L;
    }

    public boolean isCacheSwitchOn() {
        // cache_switch is a mode: 1 is tested here and 2 by isCacheSwitchPreload. Any other value,
        // missing included, makes isCacheDisabled true.
        return config.optInt(CACHE_SWITCH_KEY, -1) == 1;
    }

    public boolean isCacheSwitchPreload() {
        return config.optInt(CACHE_SWITCH_KEY, -1) == 2;
    }

    /**
     * Each preload flag is on only for exactly 1; a missing key or any other value is off.
     */
    public boolean isAppCallPreloadEnabled() {
        return config.optInt(ENABLE_APP_CALL_PRELOAD_KEY, -1) == 1;
    }

    public boolean isAdUsedPreloadEnabled() {
        return config.optInt(ENABLE_AD_USED_PRELOAD_KEY, -1) == 1;
    }

    public boolean isPeriodicityPreloadEnabled() {
        return config.optInt(ENABLE_PERIODICITY_PRELOAD_KEY, -1) == 1;
    }

    public boolean isRetryPreloadEnabled() {
        return config.optInt(ENABLE_RETRY_PRELOAD_KEY, -1) == 1;
    }

    public long getCacheExpireTime() {
        return config.optLong(CACHE_EXPIRE_TIME_KEY, -1);
    }

    public int getCacheCount() {
        return config.optInt(CACHE_COUNT_KEY, -1);
    }

    public long getCacheRetryTime() {
        return config.optLong(CACHE_RETRY_TIME_KEY, -1);
    }

    public int getAdCount() {
        // A positive override from setAdCountOverride wins, otherwise ad_cnt is used, defaulting
        // to 1 when absent. E.g. override 3 with ad_cnt 2 gives 3, while override 0 with ad_cnt 2
        // gives 2.
        if (adCountOverride <= 0) {
            return config.optInt(AD_CNT_KEY, 1);
        } else {
            return adCountOverride;
        }
    }

    public boolean isAdmOrHcAdn() {
        // Ids 12 to 15 form this group; 14 and 15 are also among the ids isHuichuanPrimeEnabled
        // accepts.
        return getAdnId() == 12 || getAdnId() == 13 || getAdnId() == 14
                || getAdnId() == 15;
    }

    public boolean isPangolinOrTanxAdn() {
        return getAdnId() == 2 || getAdnId() == 18;
    }

    public void setAdCountOverride(int adCountOverride) {
        this.adCountOverride = adCountOverride;
    }

    public boolean isAuctionFlag() {
        return auctionFlag;
    }

    public long getTimeout() {
        // A missing, zero or negative timeout falls back to 15000 ms, so callers always get a
        // positive value.
        long timeout = config.optLong(TIMEOUT_KEY, 15 * 1000L);
        return timeout > 0 ? timeout : 15 * 1000L;
    }

    public double getFloorPrice() {
        // -1 when no floor price is configured and setFloorPrice has not stored one.
        return config.optDouble(FLOOR_PRICE_KEY, -1);
    }

    public int getCacheState() {
        return cacheState;
    }

    public void setFloorPrice(double floorPrice) {
        // JSONObject.put rejects NaN and infinite doubles with JSONException. In that case the
        // stored floor and cacheState both stay unchanged.
        try {
            config.put(FLOOR_PRICE_KEY, floorPrice);
            cacheState = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For adn id 1 the configured price is scaled by priceRate as a percentage, e.g. price 200 with
     * priceRate 80 gives 160. Until setPriceRate is called priceRate is 0, so the result is 0.
     */
    public double getPrice() {
        double price = config.optDouble(PRICE_KEY, -1);
        // Only adn id 1 is scaled. A missing price is -1 and is scaled as well, e.g. with rate 80
        // it gives -0.8.
        if (getAdnId() == 1) {
            price = price * getPriceRate() / 100;
        }
        return price;
    }

    public boolean isHuichuanPrimeEnabled() {
        // Remote switch defaults to on; needs slotKey set first, since it selects the slot.
        return RemoteEngine.getInstance().getConfig().getInt(slotKey, "use_huichuan_prime", 1) == 1 &&
                (getAdnId() == 16 || getAdnId() == 1
                        || getAdnId() == 14 || getAdnId() == 15);
    }

    public boolean isInfoflowHuichuan() {
        return getAdnId() == 16;
    }

    public void setPriceRate(double priceRate) {
        this.priceRate = priceRate;
    }

    public double getPriceRate() {
        return priceRate;
    }

    public String getRequestIdValue() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getResponseToken() {
        return responseToken;
    }

    public void setResponseToken(String responseToken) {
        this.responseToken = responseToken;
    }

    public boolean isStateActive() {
        // A missing state counts as active, unlike the switch flags here, which default to off.
        return config.optInt(STATE_KEY, 1) == 1;
    }

    public boolean isAvailable() {
        // Requires both the state flag and absence from the remote block list, so it depends on
        // slotKey as isBlocked does.
        return isStateActive() && !isBlocked();
    }

    // the block list is a comma-separated list of adn ids
    public boolean isBlocked() {
        // Read on each call from remote config for the current slotKey, so block list changes
        // apply without rebuilding this object. Each entry is parsed with fallback -1, e.g. list
        // "3,x" blocks id 3, and "x" becomes -1, which equals the id of a config without adn_id.
        String adnBlockList = RemoteEngine.getInstance().getConfig().getString(slotKey, "adn_block_list", "");
        if (StringUtil.isNotEmpty(adnBlockList)) {
            for (String adnId : StringUtil.split(adnBlockList, ",")) {
                if (getAdnId() == StringUtil.parseInt(adnId, -1)) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getCacheDuration() {
        // cache_time is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms, and a missing key gives
        // -60000.
        return config.optLong(CACHE_TIME_KEY, -1) * 60L * 1000L;
    }

    public void setApiTypeDefault(int apiTypeDefault) {
        this.apiTypeDefault = apiTypeDefault;
    }

    public int getApiType() {
        // A zero, negative or missing api_type falls back to apiTypeDefault, which is 0 until
        // setApiTypeDefault is called.
        int ret = config.optInt(API_TYPE_KEY, -1);
        return ret <= 0 ? apiTypeDefault : ret;
    }

    public int getAdType() {
        return config.optInt(AD_TYPE_KEY, -1);
    }

    public int getAdnBidType() {
        // Defaults to 2 when absent; 3 and 4 are the values that isBidding and isPd test.
        return config.optInt(ADN_BID_TYPE_KEY, 2);
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public double getPriceFactor(Map<String, String> traffic) {
        double discount;
        // A server-side discount for this slot and traffic takes precedence over the config's
        // discount. An unparsable server value becomes -1.
        String server = CacheManager.getInstance().getDiscountConfig(getSlotKey(), traffic);
        if (StringUtil.isNotEmpty(server)) {
            discount = StringUtil.parseDouble(server, -1d);
        } else {
            discount = config.optDouble(DISCOUNT_KEY, -1);
        }
        // A non-positive discount, including either -1 fallback, returns factor 1. A positive
        // value goes through StringUtil.normalize with 0.01 as its second argument.
        return discount > 0 ? StringUtil.normalize(discount, 0.01d) : 1;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isBidResponseEnabled() {
        return config.optInt(ADN_BID_RESPONSE_TYPE_KEY, -1) == 1;
    }

    public boolean isBidding() {
        // True if bid type is 3 or bid response type is 1; isUnifiedBidding instead pairs the
        // response flag with bid type 4.
        return getAdnBidType() == 3 || isBidResponseEnabled();
    }

    public boolean isUnifiedBidding() {
        return isPd() || isBidResponseEnabled();
    }

    public boolean isPd() {
        return getAdnBidType() == 4;
    }

    public double getRerankPriority() {
        return config.optDouble(RERANK_PRIORITY_KEY, -1);
    }

    public void setRerankPriority(double rerankPriority) {
        // Same put rule as setFloorPrice: NaN or infinity is rejected and the old value is kept,
        // but cacheState is not touched here.
        try {
            config.put(RERANK_PRIORITY_KEY, rerankPriority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSlotKey() {
        return slotKey;
    }

    public boolean hasAuctionResult() {
        // Code 0 is the no-result state, so a setAuctionResult call with code 0 reads back as no
        // result.
        return auctionResultCode != 0;
    }

    public void setAuctionResult(int code, double price, boolean isSuccess) {
        auctionResultCode = code;
        auctionPrice = price;
        auctionFlag = isSuccess;
    }

    public int getAuctionResultCode() {
        return auctionResultCode;
    }

    public double getAuctionPrice() {
        return auctionPrice;
    }

    public void setSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public String getAdnSubKey() {
        return adnSubKey;
    }

    public void setAdnSubKey(String adnSubKey) {
        this.adnSubKey = adnSubKey;
    }

    public String getAdnExtra() {
        return adnExtra;
    }

    public void setAdnExtra(String adnExtra) {
        this.adnExtra = adnExtra;
    }

    public String getBidExtraA() {
        return bidExtraA;
    }

    public void setBidExtraA(String bidExtraA) {
        this.bidExtraA = bidExtraA;
    }

    public String getBidExtraB() {
        return bidExtraB;
    }

    public void setBidExtraB(String bidExtraB) {
        this.bidExtraB = bidExtraB;
    }

    // Level info from the slot config, set as the level's adns are read.
    private int adnNodeType;
    private int levelNodeType;
    private int priority;
    private String levelId;
    private String expIds;
    private String mediationServerIp;
    private String flowId;

    public void setAdnNodeType(int adnNodeType) {
        this.adnNodeType = adnNodeType;
    }

    /**
     * 1: serial layer.
     */
    public int getLayerType() {
        return adnNodeType;
    }

    public void setLevelNodeType(int levelNodeType) {
        this.levelNodeType = levelNodeType;
    }

    /**
     * 1: serial domain.
     */
    public int getDomainType() {
        return levelNodeType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    /**
     * The slot's exp_ids.
     */
    public void setExpIds(String expIds) {
        this.expIds = expIds;
    }

    public String getExpIds() {
        return expIds;
    }

    public void setMediationServerIp(String mediationServerIp) {
        this.mediationServerIp = mediationServerIp;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getPid() {
        return getPlacementId();
    }

    public String getAppKey() {
        return getAdnAppKey();
    }

    public int getPriceType() {
        return getAdnBidType();
    }

    public double getStaticPrice() {
        // The raw configured price, without the adn 1 scaling that getPrice applies.
        return config.optDouble(PRICE_KEY, -1);
    }

    public boolean isCacheDisabled() {
        // True for any cache_switch other than 1 or 2, including a missing key.
        return !isCacheSwitchOn() && !isCacheSwitchPreload();
    }

    public String getAdnSlotId() {
        return config.optString("adn_slot_id", "");
    }

    public String getAdGroupId() {
        return config.optString("ad_group_id", "");
    }

    public String getStrategyId() {
        return config.optString("strategy_id", "");
    }

    public String getStrategyVersionId() {
        return config.optString("strategy_version_id", "");
    }

    public int getWeight() {
        return config.optInt("weight", -1);
    }

    public int getBannerStyle() {
        return config.optInt("banner_style", -1);
    }

    public String getCustomExtraData() {
        return config.optString("custom_extra_data", "");
    }

    public boolean isSingleRefresh() {
        return config.optInt("single_refresh", -1) == 1;
    }

    public String getHitCohort() {
        return config.optString("hit_cohort", "");
    }

    public boolean isInsurance() {
        return config.optInt("insurance", -1) == 1;
    }

    public long getInsuranceValidPeriod() {
        return config.optLong("insurance_valid_period", -1);
    }

    public String getChannel() {
        return config.optString("channel", "");
    }

    public static String getBuildConfigValue(String withKey, String entryName) {
        // Entries match by the prefix withKey:entryName: and the rest is returned, e.g. entry
        // "k:name:v1" with withKey k and entryName name gives "v1". The trailing colon stops
        // "name" from matching an entry for "names". The first match wins, and no match gives "".
        String returnValue = "";
        for (String string : BuildConfig.ADN_CONFIG_ENTRIES) {
            String flag = withKey + ":" + entryName + ":";
            if (string.startsWith(flag)) {
                return string.substring(flag.length());
            }
        }
        return returnValue;
    }

    private static void initAdnNames() {
        // Ids from 10000 upward and the low ids share one table. -1 also has a name, so a config
        // without adn_id still resolves to a name here.
        adnNames = new SparseArray<>();
        adnNames.put(10008, "UCAds");
        adnNames.put(10007, "Facebook");
        adnNames.put(10006, "Admob");
        adnNames.put(10000, "Vungle");
        adnNames.put(10005, "Tapjoy");
        adnNames.put(10002, "IronSource");
        adnNames.put(10003, "Adcolony");
        adnNames.put(10004, "Applovin");
        adnNames.put(10001, "Starapp");
        adnNames.put(10010, "Unity");

        adnNames.put(2, "Pangolin");
        adnNames.put(3, "Tencent");
        adnNames.put(5, "Px");
        adnNames.put(1, "Huichuan");
        adnNames.put(4, "Hongshun");
        adnNames.put(6, "KaiJia");
        adnNames.put(7, "Baidu");
        adnNames.put(20, "Fasion");
        adnNames.put(8, "KuaiShou");
        adnNames.put(9, "Alimama");
        adnNames.put(10, "HuaWei");
        adnNames.put(-1, "DianGuan");
        adnNames.put(11, "Jingdong");

        adnNames.put(12, "AdmBusiness");
        adnNames.put(13, "AdmMarket");

        adnNames.put(14, "HcBrand");
        adnNames.put(15, "HcDefault");

        adnNames.put(16, "InfoflowHuichuan");
        adnNames.put(17, "YouKeYing");
        adnNames.put(18, "TANX");
    }

    private static void initAdnNamesZh() {
        adnNamesZh = new SparseArray<>();
        adnNamesZh.put(10008, "UCAds");
        adnNamesZh.put(10007, "Facebook");
        adnNamesZh.put(10006, "Admob");
        adnNamesZh.put(10000, "Vungle");
        adnNamesZh.put(10005, "Tapjoy");
        adnNamesZh.put(10002, "IronSource");
        adnNamesZh.put(10003, "Adcolony");
        adnNamesZh.put(10004, "Applovin");
        adnNamesZh.put(10001, "Starapp");
        adnNamesZh.put(10010, "Unity");

        adnNamesZh.put(2, "穿山甲");
        adnNamesZh.put(3, "广点通");
        adnNamesZh.put(5, "派金");
        adnNamesZh.put(1, "汇川");
        adnNamesZh.put(4, "弘顺");
        adnNamesZh.put(6, "铠甲");
        adnNamesZh.put(7, "百度");
        adnNamesZh.put(20, "乐游");
        adnNamesZh.put(8, "快手");
        adnNamesZh.put(9, "阿里妈妈");
        adnNamesZh.put(10, "华为");
        adnNamesZh.put(-1, "趣头条");
        adnNamesZh.put(11, "京东");
        adnNamesZh.put(17, "游可赢");
        adnNamesZh.put(18, "TANX");
    }

    private static void initAdTypeNames() {
        // Keys are api type values; 8 and values from 10 to 99 have no name and give "none".
        adTypeNames = new SparseArray<>();
        adTypeNames.put(1, "Native");
        adTypeNames.put(2, "Banner_300_250");
        adTypeNames.put(3, "Banner_320_50");
        adTypeNames.put(4, "Banner_320_100");
        adTypeNames.put(5, "Interstitial");
        adTypeNames.put(6, "RewardedVideo");
        adTypeNames.put(7, "Splash");
        adTypeNames.put(9, "FullScreen");
        adTypeNames.put(100, "Unified");
    }
}
