/*
 * Eagerly created singleton engine whose init builds the service objects the rest of the SDK
 * reaches through AdEngine. These are the config manager, the AdCachePool, the common-parameter
 * store, four statistics trackers and the click handler; init then installs exception policies and
 * initializes the downgrade manager. The getters simply return these fields, so they return null
 * until init has run. Initialization state and init callbacks are delegated to RemoteNoahSdk
 * rather than tracked here.
 */
package com.elravo.sdk.service;

import android.os.SystemClock;
import android.util.Log;

import com.elravo.api.InitCallback;
import com.elravo.api.SdkConfig;
import com.elravo.apm.GlobalCtManager;
import com.elravo.apm.model.CtType;
import com.elravo.logger.excptionpolicy.ExceptionPolicyHandler;
import com.elravo.sdk.business.config.local.LocalConfigStore;
import com.elravo.sdk.business.downgrade.AdDowngradeManager;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.exception.ClearConfigurePolicy;
import com.elravo.sdk.business.exception.WhitelistPolicy;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.stats.common.params.StatsParamsBuilder;
import com.elravo.sdk.stats.session.SessionStats;
import com.elravo.sdk.stats.wa.AdStats;
import com.elravo.sdk.stats.wa.EventStats;
import com.elravo.sdk.stats.wa.PageStats;
import com.elravo.sdk.stats.wa.StatsTracker;
import com.elravo.sdk.util.CipherUtils;
import com.elravo.sdk.util.ClickHandler;

import org.json.JSONObject;

public class RemoteEngine extends AdEngine {

  private SessionStats sessionStats;
  private AdStats adStats;
  private PageStats pageStats;
  private EventStats eventStats;
  private ClickHandler clickHandler;
  /**
   * Built when the class loads. The private constructor makes this the only instance, and
   * getInstance hands it out.
   */
  private static AdEngine instance = new RemoteEngine();

  private RemoteEngine() {}

  @Override
  public void init(SdkConfig config) {
    super.init(config);

    long initEngineStart = SystemClock.uptimeMillis();
    // Each init phase is bracketed by start and end calls on the monitor for the same CtType.
    GlobalCtManager.INSTANCE.getMonitor().start(CtType.initConfigModel);
    // ServerConfigImpl is used when there are no outer settings or they force the old model.
    // Otherwise ConfigModel decides; when it declines, ServerConfigImpl is still used and
    // migrateOldConfig is also called.
    if (config.getOuterSettings() == null || config.getOuterSettings().forceUseOldModel()) {
      //使用老的配置管理模块
      configManager = new ServerConfigImpl(getSdkContext(), this);
    } else {
      if (ConfigModel.shouldUseNewModel(getAppContext())) {
        configManager = new ConfigModel(getAppContext(), this);
      } else {
        configManager = new ServerConfigImpl(getSdkContext(), this);
        ConfigModel.migrateOldConfig(getAppContext());
      }
    }
    GlobalCtManager.INSTANCE.getMonitor().end(CtType.initConfigModel.type);

    Log.i("RemoteNoahSdk", "sdk config model finish: " + (SystemClock.uptimeMillis() - initEngineStart));
    adCache = new AdCachePool(this);
    GlobalCtManager.INSTANCE.getMonitor().start(CtType.initCommonParamsModel);

    // getInstance() returns this same object, because the singleton is the only instance.
    commonParamsStore = new LocalConfigStore(getInstance(), getSdkContext(), "noah_common_params");

    GlobalCtManager.INSTANCE.getMonitor().end(CtType.initCommonParamsModel.type);
    initStats();

    clickHandler = new LinkClickHandler();
    ExceptionPolicyHandler.install(new WhitelistPolicy(), new ClearConfigurePolicy());
    AdDowngradeManager.getInstance().init(this);
  }

  @Override
  public void registerInitCallback(final InitCallback callback) {
    RemoteNoahSdk.registerInitCallback(callback);
  }

  @Override
  public boolean isInitialized() {
    return RemoteNoahSdk.isInitialized();
  }

  private void initStats() {
    // Each tracker gets its own freshly built parameter set and is started right after it is
    // created.
    sessionStats = new SessionStats(this, new StatsParamsBuilder().build());
    sessionStats.start();

    adStats = new AdStats(this, new StatsParamsBuilder().build());
    adStats.start();

    eventStats = new EventStats(this, new StatsParamsBuilder().build());
    eventStats.start();

    pageStats = new PageStats(this, new StatsParamsBuilder().build());
    pageStats.start();

    // pageStats is attached to adStats only after both trackers have been started.
    pageStats.attach(adStats);
  }

  public static AdEngine getInstance() {
    return instance;
  }

  @Override
  public LocalConfigStore getCommonParamsStore() {
    return commonParamsStore;
  }

  @Override
  public SessionStats getSessionStats() {
    return sessionStats;
  }

  @Override
  public StatsTracker getAdStats() {
    return adStats;
  }

  @Override
  public ClickHandler getClickHandler() {
    return clickHandler;
  }

  @Override
  public StatsTracker getPageStats() {
    return pageStats;
  }

  @Override
  public StatsTracker getEventStats() {
    return eventStats;
  }

  @Override
  public String getCommonParamByKey(String key) {
    return getCommonParamsStore().getValue(key);
  }

  @Override
  public void setCommonParamByKey(String key, String value) {
    // The value is set, applied, then saved, as three calls on the store in that order.
    getCommonParamsStore().setValue(key, value);
    getCommonParamsStore().applyValue(key, value);
    getCommonParamsStore().save();
  }

  @Override
  public void updateAllConfigsForDebug() {
    getConfig().refresh();
  }

  @Override
  public byte[] aesEncrypt(byte[] bytes) {
    return CipherUtils.aesEncrypt(bytes, this);
  }

  @Override
  public JSONObject getMediationConfig() {
    return getConfig().getMediationConfig();
  }

}
