/*
 * init keeps the host's SdkConfig on the instance and puts its application context and outer
 * settings in static fields, which the static getters read without an engine. The config, cache
 * and common-param store are protected fields a subclass fills; the base getters only return them.
 * The abstract methods leave init status, stats, click handling, common params and encryption to
 * the subclass.
 */
package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import com.elravo.api.InitCallback;
import com.elravo.api.OuterSettings;
import com.elravo.api.SdkConfig;
import com.elravo.adn.extend.SdkAdverConfigManager;
import com.elravo.sdk.business.cache.AdCacheInterface;
import com.elravo.sdk.business.config.local.LocalConfigStore;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.stats.session.SessionStats;
import com.elravo.sdk.stats.wa.StatsTracker;
import com.elravo.sdk.util.ClickHandler;

import org.json.JSONObject;

/**
 * The SDK engine: holds the host's config and context and the stores its subclass creates.
 */
public abstract class AdEngine {

    /**
     * Static, so one context and one settings object serve every engine; each init overwrites
     * them.
     */
    private static Context appContext;
    private static OuterSettings sdkSetting;
    private static volatile boolean hasAdn20;

    /**
     * Null until a subclass assigns it; getConfig and getAdCache return these fields as they
     * stand.
     */
    protected ServerConfig configManager;
    protected AdCacheInterface adCache;
    protected LocalConfigStore commonParamsStore;
    private SdkConfig sdkConfig;

    public void init(SdkConfig config) {
        sdkConfig = config;
        // The application context is stored, not the context passed in, since the field is static
        // and lives as long as the process.
        appContext = config.getContext().getApplicationContext();
        sdkSetting = config.getOuterSettings();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getApplication() {
        return (Application) appContext;
    }

    /**
     * The host's settings; without any, every option is off.
     */
    public static OuterSettings getSdkSetting() {
        // Reads the field once, so the null check and the result use the same value even if init
        // runs meanwhile.
        OuterSettings settings = sdkSetting;
        return settings != null ? settings : () -> false;
    }

    /**
     * Set once a slot's mediation holds the network with id 20.
     */
    public static void setHasAdn20(boolean hasAdn20) {
        AdEngine.hasAdn20 = hasAdn20;
    }

    /**
     * The context the SDK's own files and preferences live under.
     */
    public Context getSdkContext() {
        // Same static context as getAppContext, so null before init.
        return appContext;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Where the splash banner's container and spaces come from.
     */
    public static SdkAdverConfigManager getStrategyProvider() {
        return SdkAdverConfigManager.getInstance();
    }

    public AdCacheInterface getAdCache() {
        return adCache;
    }

    public ServerConfig getConfig() {
        return configManager;
    }

    public abstract void registerInitCallback(InitCallback callback);

    public abstract boolean isInitialized();

    public abstract LocalConfigStore getCommonParamsStore();

    public abstract SessionStats getSessionStats();

    public abstract StatsTracker getAdStats();

    public abstract ClickHandler getClickHandler();

    public abstract StatsTracker getPageStats();

    public abstract StatsTracker getEventStats();

    public abstract String getCommonParamByKey(String key);

    public abstract void setCommonParamByKey(String key, String value);

    public abstract void updateAllConfigsForDebug();

    public abstract byte[] aesEncrypt(byte[] bytes);

    public abstract JSONObject getMediationConfig();
}
