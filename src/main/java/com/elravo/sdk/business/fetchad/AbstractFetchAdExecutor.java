/*
 * Base for ad fetch executors: it checks the mediation config for the request and arms a timeout
 * scaled from the request's remaining time budget. It hands at most one success or failure to a
 * FetchAdListener. notifySuccess and notifyFailure cancel the timer, drop the listener and end the
 * request in RequestMonitor. If the timer fires first, it sets timedOut and reports
 * AdError.TIMEOUT through the same failure path.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.api.NoahNodeService;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.constant.AdTypeConstant;
import com.elravo.sdk.service.RequestMonitor;
import com.elravo.sdk.util.AdLogger;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 拉取广告执行器的基类，负责超时控制与结果回调
 */
public abstract class AbstractFetchAdExecutor implements NoahNodeService.IServiceObserver, IFetchAdExecutor {
    public static final String TAG = "AbsFetchAdExcuter";
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    protected AdRequest adRequest;
    protected FetchAdListener listener;
    public static final String ADN_NODE_TYPE_KEY = "adn_node_type";
    public static final String PRIORITY_KEY = "priority";
    public static final String ADNS_KEY = "adns";

    protected List<FetchNode> nodes;
    /**
     * Set by the timeout runnable and read through isTimedOut, possibly from different threads.
     */
    protected volatile boolean timedOut;
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before the failure is reported, so code reacting to that failure
            // already sees isTimedOut as true.
            timedOut = true;
            onTimeout();
        }
    };

    /**
     * Returns 10015 for an empty config, 10016 for a non-positive ad type, 10017 for a caller type
     * mismatch, and 200 when the config is usable.
     */
    protected int checkConfig(JSONArray config, ServerConfig serverConfig) {
        int adType;
        // An empty config is rejected before anything is logged or the ad type is looked up.
        if (config == null || config.length() <= 0) {
            return 10015;
        }
        AdLogger.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG,
                "get config", "mediation size:" + config.length());

        adType = serverConfig.getAdType(adRequest.getSlotKey());
        if (adType <= 0) {
            AdLogger.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG,
                    "config ad type error", "ad type:" + adType);
            return 10016;
        }

        if (!AdTypeConstant.isCallerTypeMatch(adRequest.getAdCallerType(), adType)) {
            AdLogger.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG,
                    "request ad is not match config, please check",
                    "caller type:" + adRequest.getAdCallerType(), "config type = " + adType);
            return 10017;
        }
        return 200;
    }

    public AbstractFetchAdExecutor(AdRequest adRequest, FetchAdListener listener) {
        this.adRequest = adRequest;
        this.listener = listener;
    }

    protected void startTimeout() {
        long sdkTaskTimeout = adRequest.getRequestInfo().sdkTaskTimeOut;

        long placementTimeout =
                adRequest.getEngine().getConfig().getLong(adRequest.getSlotKey(), "fetch_ad_timeout", 60000L);

        // Time already spent on the request since it started, clamped at 0.
        long taskPreTime = SystemClock.uptimeMillis() - adRequest.getStartUptime();
        if (taskPreTime <= 0) {
            taskPreTime = 0;
        }

        int correctedValue = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "corrected_value", 96);

        // 剩余任务时间按修正百分比缩短；没有剩余时间时使用广告位配置的超时
        long taskTimeout;
        // Example: sdkTaskTimeOut 5000 ms, 1000 ms already spent and correction 96 give (5000 -
        // 1000) * 96 / 100 = 3840 ms. With no budget left, or none set, the placement's
        // fetch_ad_timeout (60000 ms by default) is used unchanged.
        if (sdkTaskTimeout > taskPreTime) {
            taskTimeout = (sdkTaskTimeout - taskPreTime) * correctedValue / 100;
        } else {
            taskTimeout = placementTimeout;
        }

        AdLogger.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG,
                "taskPreTime: " + taskPreTime + " timeout: " + taskTimeout + " corrcted value: " + correctedValue);
        ThreadUtil.postDelayed(2, timeoutRunnable, taskTimeout);
    }

    protected void cancelTimeout() {
        // Also called after the timer has fired; removing a runnable that already ran changes
        // nothing.
        ThreadUtil.remove(timeoutRunnable);
    }

    protected void onTimeout() {
        notifyFailure(AdError.TIMEOUT);
        // The fetchTimeout event follows the failure callback.
        adRequest.sendEvent("fetchTimeout", null);
    }

    protected boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public void abortNodeImmediately() {
        // Do nothing
    }

    protected final void notifySuccess(List<AdAdapter> value) {
        cancelTimeout();

        // Reading the listener into a local and nulling the field afterwards means only the first
        // of notifySuccess, notifyFailure or a timeout reaches it; later calls skip the listener
        // but still call RequestMonitor.onRequestEnd.
        FetchAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded(adRequest, value);
            // onResultReady gets its own copy of the list, so changes a subclass makes there do
            // not touch the list the listener received.
            onResultReady(value != null ? new ArrayList<>(value) : null);
        }
        this.listener = null;
        RequestMonitor.onRequestEnd(adRequest);
    }

    protected void onResultReady(List<AdAdapter> adAdapter) {

    }

    protected final void notifyFailure(AdError e) {
        cancelTimeout();
        FetchAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdError(adRequest, e);
            // On failure onResultReady receives an empty list rather than null.
            onResultReady(new ArrayList<AdAdapter>());
        }
        this.listener = null;
        RequestMonitor.onRequestEnd(adRequest);
    }

    /**
     * 执行广告拉取行为
     */
    @Override
    public abstract void fetchAd();
}
