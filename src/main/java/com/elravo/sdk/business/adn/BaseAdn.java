/*
 * Runs one ad-network attempt within a larger ad request and gives subclasses a shared price phase
 * and load phase. Each phase is bounded by a delayed timeout task, and each reports its steps to
 * stats, logs and action records. fetchPrice picks a price path and sendPriceRequest arms the
 * price timeout; receivePrice, onPriceError or the timeout then hands the result to the price
 * callback through notifyPriceCallBack. loadAd arms the load timeout, and subclass results go
 * through onAdReceive, handleLoadError, onAdError or verifyAd, which cancel that timeout and end
 * in notifyAdCallBack. Status, priceInfo, the adapters and the callbacks are shared between these
 * callbacks and the posted timeout tasks.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elravo.api.AdError;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.ISdkWebOverlayService;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkTestPlug;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.bidding.PriceCallBack;
import com.elravo.sdk.business.bidding.PriceFetchListener;
import com.elravo.sdk.business.cache.CacheItem;
import com.elravo.sdk.business.cache.RecycleService;
import com.elravo.sdk.business.cache.StrategyParams;
import com.elravo.sdk.business.check.AdVerifier;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.detective.AutoClickDetector;
import com.elravo.sdk.business.detective.ClickEvidence;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdLoadCallBack;
import com.elravo.sdk.business.fetchad.DemandCallBack;
import com.elravo.sdk.business.monitor.AdMonitor;
import com.elravo.sdk.business.repeat.RepeatAdChecker;
import com.elravo.sdk.constant.ClickType;
import com.elravo.sdk.dao.AdActionDao;
import com.elravo.sdk.db.AdActionRecord;
import com.elravo.sdk.service.TouchScrollService;
import com.elravo.sdk.service.WebOverlayService;
import com.elravo.sdk.stats.AdnStatsRecorder;
import com.elravo.sdk.stats.StatsUtil;
import com.elravo.sdk.stats.session.SessionStats;
import com.elravo.sdk.stats.wa.AdStatsReporter;
import com.elravo.sdk.util.AdCallerUtil;
import com.elravo.sdk.util.AdLogger;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Subclasses must implement isReadyForShowImpl. They fill adAdapter or adAdapters before reporting
 * a receive, and they can override the per-product hooks near the end, which feed price factors,
 * switch params and cache items.
 */
public abstract class BaseAdn implements IAdn {

    private static final String TAG = "BaseAdn";
    /**
     * Set only by onPriceTimeout and never cleared in this class. Once it is true, receivePrice
     * drops every later price. It is volatile because the timeout task runs as a posted task while
     * prices arrive from network callbacks.
     */
    private volatile boolean priceTimedOut;
    protected AdRequest adRequest;

    protected AdnConfig adnInfo;

    protected Context appContext;
    protected Application application;

    /**
     * Both ids hold empty strings until the end of the constructor, where each gets a fresh UUID.
     * requestId keys the request stats and receiveId keys the receive-error phase result.
     */
    protected String requestId;
    protected String receiveId;

    /**
     * Kept as a field so cancelPriceTimeout can remove this same instance; a new Runnable passed
     * to ThreadUtil.remove would not match the posted one.
     */
    private final Runnable priceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onPriceTimeout();
        }
    };

    /**
     * Same reasoning as the price task: loadAd posts this instance, and cancelLoadTimeout removes
     * it on receive, error or delivery.
     */
    private final Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onLoadTimeout();
        }
    };
    /**
     * 当前正在处理的AdAdapter对象
     */
    protected AdAdapter adAdapter;

    /**
     * A concurrent queue, so network callbacks can add adapters while notifyAdCallBack or
     * getAdAdapters iterate over it.
     */
    protected Queue<AdAdapter> adAdapters = new ConcurrentLinkedQueue<>();

    protected AdnPriceInfo priceInfo;
    protected ServerConfig configManager;
    protected AdnStatsRecorder statsRecorder;
    protected String slotKey;
    /**
     * Starts at -1. loadAd sets 5 and onLoadTimeout sets 2. onAdReceive then sets 4 if the status
     * was 2 and 1 otherwise, and reportAdError sets 3 if it was 2 and 0 otherwise, so a late
     * result stays distinguishable from a timely one.
     */
    protected int status = -1;
    protected PriceCallBack priceCallBack;
    protected ApkInfoFetcher apkInfoFetcher;
    protected DemandCallBack demandCallBack;
    protected RecycleService recycleService;
    protected AdLoadCallBack adCallBack;

    /**
     * initialize() runs before any field below is set, so an override must not read adRequest,
     * adnInfo or configManager.
     */
    protected BaseAdn(AdnConfig info, AdRequest adRequest) {
        // The ids are set to empty strings before initialize() runs, so an override sees non-null
        // values rather than the field defaults.
        this.receiveId = "";
        this.requestId = "";
        initialize();
        this.adRequest = adRequest;
        this.adnInfo = info;
        this.slotKey = adRequest.getSlotKey();
        this.configManager = adRequest.getEngine().getConfig();
        this.appContext = AdEngine.getAppContext();
        this.application = AdEngine.getApplication();
        statsRecorder = new AdnStatsRecorder();
        // The fresh UUIDs replace the empty placeholders only after initialize() has returned.
        receiveId = UUID.randomUUID().toString();
        requestId = UUID.randomUUID().toString();
    }

    protected void initialize() {
    }

    /**
     * Reads the key from the request on each call; the slotKey field holds the same value, copied
     * at construction.
     */
    public String getSlotKey() {
        return adRequest.getSlotKey();
    }

    @Override
    public AdAdapter getAdAdapter() {
        return this.adAdapter;
    }

    @Override
    public List<AdAdapter> getAdAdapters() {
        // Returns a snapshot copy that callers may index and iterate without seeing concurrent
        // adds. Each call builds a new list, so two calls can differ if adapters arrive in
        // between.
        return new ArrayList<>(this.adAdapters);
    }

    public AdEngine getEngine() {
        return adRequest.getEngine();
    }

    @Override
    public AdnConfig getAdnInfo() {
        return adnInfo;
    }

    @Override
    public AdnPriceInfo getPriceInfo() {
        return priceInfo;
    }

    @Override
    public int getStatus() {
        return status;
    }


    @Override
    public void onAbort(int reason) {
        // Forwards the abort reason only to this network's stats recorder; status and callbacks
        // are left as they are.
        statsRecorder.onAbort(reason);
    }

    @Override
    public double getPrice() {
        // For a PD config the static price always wins. Otherwise the price comes from priceInfo
        // after a price phase, else from the current adapter's ad, else -1. For example, a non-PD
        // config with no priceInfo and an adapter priced 3.5 gives 3.5; with neither present the
        // result is -1.
        double staticPrice = adnInfo.getStaticPrice();
        if (adnInfo.isPd()) {
            return staticPrice;
        }
        double price = -1.0D;
        if (priceInfo != null) {
            price = priceInfo.getPrice();
        } else if (adAdapter != null) {
            price = adAdapter.getAdInfo().getPrice();
        }
        return price;
    }

    /**
     * Falls back to a real-time computation whenever getPrice is zero or negative, which includes
     * the -1 that means nothing is known. Example: getPrice gives -1, the subclass base price is
     * 10 and the price factor is 0.8, so the result is 8.0.
     */
    protected double resolvePrice(Object productData) {
        double basePrice = getPrice();
        if (basePrice <= 0D) {
            basePrice = calcRealTimePrice(productData);
        }
        return basePrice;
    }


    /**
     * Multiplies the subclass base price by the strategy factor to six decimals. A base price of
     * zero or less, such as the default hook's -1, is returned unchanged without applying the
     * factor.
     */
    protected double calcRealTimePrice(Object productData) {
        double basePrice = getBasePrice(productData);
        double discountRate = calcDiscountPrice(productData);
        double discountPrice = basePrice;
        if (basePrice > 0D) {
            discountPrice = StringUtil.multiply(basePrice, discountRate, 6);
        }

        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "getRealTimePrice", "adn name:" + adnInfo.getAdnName() + " origin price: " + basePrice + " discount price: " + discountPrice);

        return discountPrice;
    }

    /**
     * Returns the undiscounted base: the static price for PD configs, otherwise the subclass hook
     * value with no factor applied.
     */
    protected double resolveBasePrice(Object productData) {
        if (adnInfo.isPd()) {
            return adnInfo.getStaticPrice();
        }
        return getBasePrice(productData);
    }

    /**
     * Builds strategy params from the product hooks and asks the config for the matching price
     * multiplier. The value passed in is the static price when positive, else the subclass base
     * price; createBaseAdnProduct instead asks for the factor with null params.
     */
    protected double calcDiscountPrice(Object productData) {
        int is_ext = getCategoryId(productData);
        int ext_type = getSubCategoryId(productData);
        int product_type = getExtraCategoryId(productData);
        int type = getSourceType(productData);
        String creative_type = getExtraParam(productData);
        double value = adnInfo.getStaticPrice() > 0D ? adnInfo.getStaticPrice() : getBasePrice(productData);
        Map<String, String> params = StrategyParams.buildPriceParams(adnInfo.getAdnId(), type, value, creative_type, is_ext, ext_type, product_type);
        return adnInfo.getPriceFactor(params);
    }

    protected Activity getActivity() {
        // Yields null both when the request holds no activity reference and when the referenced
        // activity is gone.
        return adRequest.getActivityRef() == null ? null : adRequest.getActivityRef().get();
    }

    /**
     * Creates the ad product stamped with config and request values under numeric keys. getPrice
     * is read at this moment, so the stored price reflects whatever priceInfo or adapter exists at
     * creation.
     */
    public NativeAd createBaseAdnProduct() {
        NativeAd product = new NativeAd(adnInfo);
        product.setParam(105, getPrice());
        product.setParam(111, adnInfo.getAdnName());
        product.setParam(1044, adnInfo.getAdnSlotId());
        product.setParam(113, adnInfo.getLayerType());
        product.setParam(1007, adnInfo.getPriceType());
        product.setParam(114, adnInfo.getWeight());
        product.setParam(115, adnInfo.getPlacementId());
        product.setParam(120, adnInfo.getAppKey());
        product.setParam(116, adRequest.getTaskId());
        product.setParam(117, adnInfo.getAdnId());
        product.setParam(118, adnInfo.getBannerStyle());
        product.setParam(1019, adnInfo.getCustomExtraData());
        product.setParam(1040, adnInfo.getAdGroupId());
        product.setParam(1037, adnInfo.getStrategyId());
        product.setParam(1035, adnInfo.getStrategyVersionId());
        product.setParam(1047, adnInfo.getPriority());
        product.setParam(1031, adnInfo.isBidding() ? 1 : 0);
        product.setParam(1032, adRequest.getFetchFlag());

        product.setParam(1069, adRequest.getRequestInfo().scene);
        product.setParam(1051, adnInfo.getAdCount());
        product.setParam(1052, adnInfo.isSingleRefresh() ? 1 : 0);
        product.setParam(1034, adnInfo.getFloorPrice());
        product.setParam(1059, adnInfo.getHitCohort());
        product.setParam(1083, adnInfo.getPriceFactor(null));
        product.setParam(508, configManager.getDownloadLimitFrequency(getSlotKey(), adnInfo.getAdnName()));
        product.setParam(529, configManager.getInt(getSlotKey(), getAdnInfo().getAdnId(), "admob_cce_poi", 2));

        product.setParam(1045, adRequest.isSlotForAdRequest() ? 1 : 0);

        // 是否是保险后置ad
        product.setParam(1054, adnInfo.isInsurance() ? 1 : 0);
        product.setParam(1071, adnInfo.getInsuranceValidPeriod());

        product.setParam(528, getSlotKey());

        product.setParam(1006, false);
        product.setParam(1008, needsAdShowCheck());
        // The product keeps a reference back to this network object.
        product.setParam(1009, this);
        product.setParam(1043, isPreloadEnabled());

        long currTime = System.currentTimeMillis();
        // The expiry is absolute: creation time plus the configured duration. For example, 1000
        // plus 30000 gives 31000, stored next to the creation time and the duration itself.
        long expireDuration = AdAdapter.getExpireDuration(configManager, adnInfo);

        product.setParam(1005, currTime);
        product.setParam(119, expireDuration);
        product.setParam(1077, currTime + expireDuration);

        return product;
    }


    public void setAdCallBack(AdLoadCallBack callBack) {
        this.adCallBack = callBack;
    }

    public void setPriceCallBack(PriceCallBack callBack) {
        this.priceCallBack = callBack;
    }

    public AdLoadCallBack getAdCallBack() {
        return adCallBack;
    }

    /**
     * A priceType of 3 and isBidResponseEnabled both lead to the ad-body path, and the
     * isBidResponseEnabled check comes before type 4. If no branch matches, nothing is sent and no
     * timeout is armed, so the callback is never notified here. A false result means the fetch
     * could not start, and the error path notifies at once.
     */
    @Override
    public void fetchPrice(PriceCallBack callBack) {
        // The callback is stored before branching, so the error path below and any later timeout
        // or receive deliver to it.
        this.priceCallBack = callBack;
        boolean fetchStarted = true;
        // price type: 1 sdk, 2 server, 3 ad body, 4 config
        if (1 == adnInfo.getPriceType()) {
            fetchStarted = fetchPriceFromSdk();
        } else if (2 == adnInfo.getPriceType()) {
            fetchStarted = fetchPriceFromServer();
        } else if (3 == adnInfo.getPriceType()) {
            fetchStarted = fetchPriceFromAdBody();
        } else if (adnInfo.isBidResponseEnabled()) {
            fetchStarted = fetchPriceFromAdBody();
        } else if (4 == adnInfo.getPriceType()) {
            fetchStarted = fetchPriceFromConfig();
        }
        // A start failure, which only the server path can report, notifies at once through the
        // error path with no timeout armed.
        if (!fetchStarted) {
            onPriceError();
        }
    }

    /**
     * This path only arms the price timeout and records the send. The subclass must later call
     * receivePrice or onPriceError; otherwise the timeout delivers whatever price is known.
     */
    protected boolean fetchPriceFromSdk() {
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "fetch price from sdk", "adn name:" + adnInfo.getAdnName() + " appKey: " + adnInfo.getAppKey() + " placementId: " + adnInfo.getPlacementId());

        sendPriceRequest();
        return true;
    }

    /**
     * Like the SDK path: it arms the timeout and records the send, and the price is expected from
     * the loaded ad body through receivePrice.
     */
    protected boolean fetchPriceFromAdBody() {
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "fetch price from ad body", "adn name:" + adnInfo.getAdnName() + " appKey: " + adnInfo.getAppKey() + " placementId: " + adnInfo.getPlacementId());

        sendPriceRequest();
        return true;
    }

    /**
     * This returns false when the request has no price fetcher. The caller then reports a price
     * error without ever arming a timeout.
     */
    private boolean fetchPriceFromServer() {
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "fetch price from server", "adn name:" + adnInfo.getAdnName() + " appKey: " + adnInfo.getAppKey() + " placementId: " + adnInfo.getPlacementId());

        if (adRequest.getPriceFetcher() == null) {
            return false;
        }
        // The timeout is armed before the fetcher is called, so a listener that answers
        // synchronously cancels a task that has already been posted.
        sendPriceRequest();
        adRequest.getPriceFetcher().requestPrice(this.adnInfo, new PriceFetchListener() {
            @Override
            public void onSuccess(AdnPriceInfo info) {
                receivePrice(info);
            }

            @Override
            public void onFail() {
                onPriceError();
            }
        });
        return true;

    }

    /**
     * The price is known synchronously from the static config, so receivePrice cancels the timeout
     * just armed by sendPriceRequest and posts the notification.
     */
    protected boolean fetchPriceFromConfig() {
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "fetch price from config", "adn name:" + adnInfo.getAdnName() + " appKey: " + adnInfo.getAppKey() + " placementId: " + adnInfo.getPlacementId());

        sendPriceRequest();
        receivePrice(new AdnPriceInfo(adnInfo.getStaticPrice()));
        return true;
    }

    /**
     * Does nothing in this class; win notices reach a network only through an override.
     */
    @Override
    public void sendWinNotification(AdAdapter adAdapter, int price) {

    }

    /**
     * Does nothing in this class, like the win notice.
     */
    @Override
    public void sendLossNotification(AdAdapter adAdapter, int price, int win) {

    }

    @Override
    public void notifyBid(boolean bidWin, List<AdAdapter> adapters) {
        // Only the received price info learns the bid outcome; with no price received this does
        // nothing.
        if (priceInfo != null) {
            priceInfo.onBidResult(bidWin);
        }
    }

    @Override
    public void loadAd(AdLoadCallBack callBack) {
        status = 5;
        this.adCallBack = callBack;
        startLoadTimeout();
    }


    @Override
    public void loadDemandAd(DemandCallBack callBack, Map<String, String> extraParams) {
        // Only stores the callback; it is answered once by notifyDemandCallBack from the demand
        // receive or demand error paths.
        this.demandCallBack = callBack;
    }

    /**
     * Runs from the posted price task. The flag is set before notifying, so a price arriving
     * afterwards is dropped. The callback then reads getPrice with priceInfo possibly still null.
     */
    private void onPriceTimeout() {
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "fetch price timeout", "adn name:" + getAdnInfo().getAdnName());

        priceTimedOut = true;
        notifyPriceCallBack();
        adRequest.reportPhase("adPriceTimeout", StatsUtil.buildAdnParams(adnInfo, null));
    }

    private void cancelPriceTimeout() {
        ThreadUtil.remove(priceTimeoutTask);
    }

    private void startPriceTimeout() {
        // Configured per slot and network id under price_time_out, with 5000 as the default.
        int timeout = configManager.getInt(getSlotKey(), getAdnInfo().getAdnId(), "price_time_out", 5000);
        ThreadUtil.postDelayed(2, priceTimeoutTask, timeout);

    }

    /**
     * Sets status 2 so that later receive or error handling records the late outcome as 4 or 3. It
     * reports the timeout both as a request error and as a receive error, then delivers whatever
     * adapters already exist. Because the callback is cleared on delivery, a late receive cannot
     * call it again.
     */
    protected void onLoadTimeout() {
        status = 2;
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                "load ad timeout", "adn name:" + getAdnInfo().getAdnName());

        statsRecorder.onLoadTimeout();
        reportError(AdError.TIMEOUT);
        reportReceiveError(AdError.TIMEOUT);
        adRequest.reportPhase("adTimeout", StatsUtil.buildAdnParams(adnInfo, null));
        notifyAdCallBack();
    }

    private void cancelLoadTimeout() {
        ThreadUtil.remove(loadTimeoutTask);
    }

    private void startLoadTimeout() {
        // The delay comes from the network config, unlike the price timeout, which is read from
        // slot-level config.
        long timeOutMillis = adnInfo.getTimeout();
        AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                getAdnInfo().getAdnName() + " post time out runnable", "timeout:" + timeOutMillis);

        ThreadUtil.postDelayed(2, loadTimeoutTask, timeOutMillis);
    }

    /**
     * Tags the message with the network name and placement id before adding it to the request's
     * errors; a null error is ignored.
     */
    protected void reportError(AdError error) {
        if (error != null) {
            AdError newError = error.appendMessage("adn:" + adnInfo.getAdnName() + "/" + adnInfo.getPlacementId());
            adRequest.addError(newError);
        }
    }

    /**
     * Final, so every price path arms the timeout, counts the send and reports the phase in the
     * same way.
     */
    protected final void sendPriceRequest() {
        startPriceTimeout();
        statsRecorder.onPriceSend();
        adRequest.reportPhase("adPriceSend", StatsUtil.buildAdnParams(adnInfo, null));
    }

    protected final void receivePrice(AdnPriceInfo info) {
        // A price arriving after the timeout is discarded entirely: it is not stored, counted or
        // reported.
        if (priceTimedOut) {
            return;
        }
        // The price is stored before the notification is posted, so the callback sees it through
        // getPrice.
        priceInfo = info;
        statsRecorder.onPriceReceive();
        adRequest.reportPhase("adPriceReceive", StatsUtil.buildAdnParams(adnInfo, null));
        cancelPriceTimeout();
        notifyPriceCallBack();
    }

    /**
     * Leaves priceInfo untouched and still notifies, so the callback learns the phase ended. A
     * repeat notification after the first one has run finds the callback null and does nothing.
     */
    protected final void onPriceError() {
        adRequest.reportPhase("adPriceError", StatsUtil.buildAdnParams(adnInfo, null));
        cancelPriceTimeout();
        notifyPriceCallBack();
    }

    /**
     * Every request is reported to AdStatsReporter. An SDK-priced network also reports an SDK
     * request with a one-element config list; otherwise a bidding network reports the asset-price
     * phase instead.
     */
    private void reportAdRequest() {
        List<AdnConfig> adnConfigs = new ArrayList<>();
        adnConfigs.add(adnInfo);
        AdStatsReporter.reportAdRequest(adRequest, requestId, adnInfo);
        if (isSdkFetch()) {
            SessionStats.reportSdkRequest(
                    adRequest,
                    requestId,
                    adnInfo.getLayerType(), adnInfo.getWeight(),
                    adnConfigs, adnInfo.getAdnId());
        } else if (isBiddingAd()) {
            SessionStats.reportPhase(adRequest, requestId, "phase_ad_request_get_asset_price", adnInfo,
                    true);
        }
    }

    protected void reportAdSend() {
        // Counts the send, reports it, optionally logs a summary, persists an ad_send action, and
        // records -1 code and -1 price as this network's result until receive or error records 1
        // or 0.
        statsRecorder.onAdSend();
        AdStatsReporter.reportAdSend(adRequest, adnInfo, statsRecorder);

        String message = "ad send: ";
        adRequest.reportPhase("adSend", StatsUtil.buildAdnParams(adnInfo, null));
        message += adnInfo.isInsurance() ? "[insurance] " : "";
        // The descriptive log line is built only when logging is enabled, so the string work is
        // skipped otherwise. Domain type 1 and layer type 1 each get one label, and any other
        // value gets the alternative.
        if (adRequest.getEngine().getConfig().isLogEnabled()) {
            String passStr = String.valueOf(adnInfo.getPosition());
            String syncStr = adnInfo.getDomainType() == 1 ? "串行域" : "并行域";
            String layerStr = adnInfo.getLayerType() == 1 ? "[串行层]" : "[并行层]";
            String priorityStr = "[优先级:" + adnInfo.getPriority() + "]";
            String adnNameStr = "[" + adnInfo.getAdnName() + "]";
            String adChannelStr = "[" + adnInfo.getChannel() + "]";
            String adPlacementIdStr = "[" + adnInfo.getPlacementId() + "]";
            String priceTypeStr = adnInfo.isPd() ? "[PD]" : "[RTB]";
            String result = syncStr
                    + " [" + passStr + " " + layerStr + "] " + priorityStr + " " + priceTypeStr + " " + adnNameStr + " " + adPlacementIdStr + " " +
                    adnInfo.getBannerStyle() + " " + adChannelStr;
            AdLogger.log("Noah-Ad", adnInfo.getPid(), message + result);
        }

        AdActionRecord event = new AdActionRecord(getSlotKey(),
                "ad_send", adnInfo.getPlacementId(), null, null);
        AdActionDao.getInstance().insert(event);

        SdkTestPlug.getInstance().addAdEvent(adRequest, 1);
        adRequest.recordAdnResult(getAdnInfo(), -1, -1D);
    }

    protected void handleLoadError(AdError error) {
        // If any adapter has already loaded, a later error counts as a receive; otherwise it is
        // reported as an error. Both calls pass false, so neither notifies, yet both cancel the
        // load timeout. The caller must then deliver through notifyAdCallBack or verifyAd.
        if (adAdapter != null || !adAdapters.isEmpty()) {
            onAdReceive(false);
        } else {
            reportAdError(error, false);
        }
    }

    protected void onAdReceive(boolean needCallBack) {
        statsRecorder.onAdReceive();
        // A result that arrives after the load timeout moved status to 2 is marked 4 instead of 1.
        status = (status == 2 ? 4 : 1);
        cancelLoadTimeout();
        reportAdapters(getAdAdapters());

        Map<String, Object> data = StatsUtil.buildAdnParams(adnInfo, adAdapter);
        AdAdapter adapter = adAdapter;
        // Stats use the current adapter, falling back to the first queued one. With neither, the
        // receive is still reported, but without product details or a recorded price.
        if (adapter == null && !getAdAdapters().isEmpty()) {
            adapter = getAdAdapters().get(0);
        }

        if (adapter != null) {
            NativeAd product = adapter.getAdInfo();
            data.put("adSdkDetail", product.getSdkDetail());
            if (product.getSdkExtraStats() != null) {
                data.put("adSdkExtraStats", product.getSdkExtraStats());
            }
            data.put("adSdkAssetsId", product.getAssetId());
            data.put("adTopViewType", product.getTopViewType());

            // Records a success code of 1 with the product price, replacing the -1 pending values
            // written by reportAdSend.
            adRequest.recordAdnResult(getAdnInfo(), 1, product.getPrice());

            String message = "ad receive: ";
            message += adapter.getAdnConfig().isInsurance() ? "[insurance] " : "";
            if (adRequest.getEngine().getConfig().isLogEnabled()) {

                String passStr = String.valueOf(adnInfo.getPosition());
                String syncStr = adnInfo.getDomainType() == 1 ? "串行域" : "并行域";
                String layerStr = adnInfo.getLayerType() == 1 ? "[串行层]" : "[并行层]";

                String priorityStr = "[优先级:" + adnInfo.getPriority() + "]";
                String adnNameStr = "[" + adnInfo.getAdnName() + "]";
                String adPlacementIdStr = "[" + adnInfo.getPlacementId() + "]";
                String aheadPriceStr = "[" + product.getPrice() + "]";
                String priceTypeStr = adnInfo.isPd() ? "[PD]" : "[RTB]";
                String cacheStr = product.getCacheTime() > 0 ? "[cache]" : "[net]";

                String result = syncStr
                        + " [" + passStr + " " + layerStr + "] " + priorityStr + " " + priceTypeStr + " " + adnNameStr + " " + adPlacementIdStr + " " +
                        adnInfo.getBannerStyle() + " " + cacheStr + " " + aheadPriceStr;
                AdLogger.log("Noah-Ad", adnInfo.getPid(), message + result);
            }
        }

        adRequest.reportPhase("adReceive", data);

        // Passing false lets a caller hold back delivery, for example until verifyAd decides.
        if (needCallBack) {
            notifyAdCallBack();
        }

        SdkTestPlug.getInstance().addAdEvent(adRequest, 2);
        AdMonitor.getInstance().onAdReceive(getEngine(), adnInfo, getAdAdapters());
    }

    protected void onAdError(AdError error) {
        reportAdError(error, true);
    }

    protected void reportAdError(AdError error, boolean needCallback) {
        // An error arriving after the load timeout (status 2) is marked 3, otherwise 0.
        status = (status == 2 ? 3 : 0);
        reportError(error);
        String message = "ad error: ";
        message += adnInfo.isInsurance() ? "[insurance] " : "";
        if (adRequest.getEngine().getConfig().isLogEnabled()) {
            String passStr = String.valueOf(adnInfo.getPosition());
            String syncStr = adnInfo.getDomainType() == 1 ? "串行域" : "并行域";
            String layerStr = adnInfo.getLayerType() == 1 ? "[串行层]" : "[并行层]";
            String priorityStr = "[优先级:" + adnInfo.getPriority() + "]";
            String adnNameStr = "[" + adnInfo.getAdnName() + "]";
            String adPlacementIdStr = "[" + adnInfo.getPlacementId() + "]";
            // A null error is still logged, with the literal text null as its message.
            String errMsg = "[" + ((error == null) ? "null" : error.getErrorMessage()) + "]";
            String priceTypeStr = adnInfo.isPd() ? "[PD]" : "[RTB]";
            String result = syncStr
                    + " [" + passStr + " " + layerStr + "] " + priorityStr + " " + priceTypeStr + " " + adnNameStr + " " + adPlacementIdStr + " " +
                    errMsg;
            AdLogger.log("Noah-Ad", adnInfo.getPid(), message + result);
        }
        // The load timeout is cancelled before any notification, so it cannot fire a second error
        // report after this one.
        cancelLoadTimeout();
        reportReceiveError(error);

        if (needCallback) {
            notifyAdCallBack();
        }

        // Records a failure code of 0 with price -1 for this network in the request.
        adRequest.recordAdnResult(getAdnInfo(), 0, -1D);
    }

    protected void reportDemandSend(Map<String, String> extraParams) {
        // A single demand send is counted as one bid.
        reportDemandSendEvent(1, extraParams);
    }

    /**
     * The count goes to the stats report; the optional log line does not include it.
     */
    protected void reportDemandSendEvent(int bidCount, Map<String, String> extraParams) {
        AdStatsReporter.reportDemandSend(adRequest, adnInfo, bidCount, extraParams);
        if (adRequest.getEngine().getConfig().isLogEnabled()) {

            String passStr = String.valueOf(adnInfo.getPosition());
            String syncStr = adnInfo.getDomainType() == 1 ? "串行域" : "并行域";
            String layerStr = adnInfo.getLayerType() == 1 ? "[串行层]" : "[并行层]";

            String priorityStr = "[优先级:" + adnInfo.getPriority() + "]";
            String adnNameStr = "[" + adnInfo.getAdnName() + "]";
            String adChannelStr = "[" + adnInfo.getChannel() + "]";
            String adPlacementIdStr = "[" + adnInfo.getPlacementId() + "]";
            String priceTypeStr = adnInfo.isPd() ? "[PD]" : "[RTB]";

            String result = syncStr
                    + " [" + passStr + " " + layerStr + "] " + priorityStr + " " + priceTypeStr + " " + adnNameStr + " " + adPlacementIdStr + " " +
                    adChannelStr;
            AdLogger.log("Noah-Ad", adnInfo.getPid(), "ad send: [demand] " + result);
        }
    }

    protected void reportDemandReceive(Map<String, String> extraParams, NativeAd bidAdProduct) {
        // Whether or not a product came back, both the sent count and the total count are 1. The
        // product list is a one-element list or null.
        if (bidAdProduct != null) {
            List<NativeAd> bidAdProducts = new ArrayList<>();
            bidAdProducts.add(bidAdProduct);
            reportDemandReceiveResult(1, 1, extraParams, bidAdProducts);
        } else {
            reportDemandReceiveResult(1, 1, extraParams, null);
        }
    }

    protected void reportDemandReceiveResult(int sendBidCount, int totalCount, Map<String, String> extraParams, List<NativeAd> bidAdProducts) {
        AdStatsReporter.reportDemandReceive(adRequest, adnInfo, sendBidCount, totalCount, extraParams, bidAdProducts);
        // The demand callback is always told success here, even when no product came back.
        notifyDemandCallBack(true);

        if (adRequest.getEngine().getConfig().isLogEnabled()) {
            String passStr = String.valueOf(adnInfo.getPosition());
            String syncStr = adnInfo.getDomainType() == 1 ? "串行域" : "并行域";
            String layerStr = adnInfo.getLayerType() == 1 ? "[串行层]" : "[并行层]";
            String priorityStr = "[优先级:" + adnInfo.getPriority() + "]";
            String adnNameStr = "[" + adnInfo.getAdnName() + "]";
            String adChannelStr = "[" + adnInfo.getChannel() + "]";
            String adPlacementIdStr = "[" + adnInfo.getPlacementId() + "]";
            String priceTypeStr = adnInfo.isPd() ? "[PD]" : "[RTB]";
            String result = syncStr
                    + " [" + passStr + " " + layerStr + "] " + priorityStr + " " + priceTypeStr + " " + adnNameStr + " " + adPlacementIdStr + " " +
                    adChannelStr;
            AdLogger.log("Noah-Ad", adnInfo.getPid(), "ad receive: [demand] " + result);
        }
    }

    protected void reportDemandError(AdError error, Map<String, String> extraParams) {
        AdStatsReporter.reportDemandError(adRequest, adnInfo, error, extraParams);
        // Reports the failure and answers the demand callback with false.
        notifyDemandCallBack(false);
    }

    protected void retryAdSend() {
        // Only logs and reports the retry; no request is re-sent from here.
        RunLog.i("Noah-Ad", adnInfo.getPid() + " " + adnInfo.getPlacementId() + "ad retry send");
        AdStatsReporter.reportRetrySend(adRequest, adnInfo);
    }

    protected void retryAdReceive() {
        RunLog.i("Noah-Ad", adnInfo.getPid() + " " + adnInfo.getPlacementId() + "ad retry receive");
        AdStatsReporter.reportRetryReceive(adRequest, adnInfo);
    }

    protected void verifyAd(String conOrGdtUrl) {
        // On success the load result is delivered. On failure the adapters are cleared first, so
        // that onAdError's notification takes the finished-without-adapters branch instead of
        // handing out the rejected ads.
        AdVerifier.verify(adnInfo.getAdnId(), conOrGdtUrl, adRequest, new AdVerifier.VerifyCallback() {
            @Override
            public void onVerified(boolean success) {
                if (success) {
                    notifyAdCallBack();
                } else {
                    adAdapter = null;
                    adAdapters.clear();
                    onAdError(new AdError("sdk verify ad error"));
                }
            }
        });
    }

    protected ISdkViewTouchService createSlideTouchService(Object productData) {
        int is_ext = getCategoryId(productData);
        int ext_type = getSubCategoryId(productData);
        int product_type = getExtraCategoryId(productData);
        int type = getSourceType(productData);
        double value = resolvePrice(productData);
        String creative_type = getExtraParam(productData);
        // The switch params use resolvePrice, so a missing network price falls back to the
        // real-time computed price.
        Map<String, String> params = StrategyParams.buildSwitchParams(adnInfo.getAdnId(), type, value, creative_type, is_ext, ext_type, product_type);
        int isSlideEnable = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "sdk_open_slide_touch", params, 0);
        // The service is created only when sdk_open_slide_touch is 1, and its absence defaults to
        // 0. The scroll and vibrate switches are each on only when equal to 1. Otherwise the
        // result is null.
        if (isSlideEnable == 1) {
            boolean isNeedScroll = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "sdk_open_slide_scroll", params, 0) == 1;
            boolean isNeedVibrate = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "sdk_open_slide_vibrate", params, 0) == 1;
            return new TouchScrollService(AdEngine.getAppContext(), isNeedScroll, isNeedVibrate);
        } else {
            return null;
        }
    }

    protected ISdkWebOverlayService createWebOverlayService(Object productData, String token, String triggerUrl, String signalUrl) {
        // Both the switch equal to 1 and a non-empty URL are required; in any other case the
        // result is null.
        int isAtmosphereEnable = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "noah_atmosphere_swtich", 0);
        if (isAtmosphereEnable == 1) {

            String url = adRequest.getEngine().getConfig().getString(adRequest.getSlotKey(), "noah_atmosphere_url", "");
            if (StringUtil.isNotEmpty(url)) {
                // The service is filled with request, network and product-hook values so that it
                // can report with the same identifiers as the ad.
                WebOverlayService overlayService = new WebOverlayService(url);
                overlayService.setSignalUrl(signalUrl);
                overlayService.setTriggerUrl(triggerUrl);
                overlayService.setToken(token);
                overlayService.setMode(1);
                overlayService.setAdnId(adnInfo.getAdnId());
                overlayService.setRequestId(adRequest.getRequestId());
                overlayService.setSlotKey(adRequest.getSlotKey());
                overlayService.setCustomExtraData(adnInfo.getCustomExtraData());
                overlayService.setCategoryId(getCategoryId(productData));
                overlayService.setSubCategoryId(getSubCategoryId(productData));
                overlayService.setExtraCategoryId(getExtraCategoryId(productData));
                overlayService.setPlacementId(adnInfo.getPlacementId());
                overlayService.setTaskId(adRequest.getTaskId());
                overlayService.setExtraParam(getExtraParam(productData));
                overlayService.setSourceType(getSourceType(productData));
                overlayService.setStrategyVersionId(adnInfo.getStrategyVersionId());
                return overlayService;
            }
        }
        return null;
    }

    protected final Context getValidContext() {
        // Prefers the live activity and falls back to the application context when there is none.
        Context context = getActivity();
        return context == null ? AdEngine.getAppContext() : context;
    }

    private void reportAdapters(List<AdAdapter> adapters) {
        // Receive stats are attributed to the first adapter, with a scene string built from all of
        // them. An empty list or a null first entry reports nothing.
        if (adapters.size() > 0) {
            AdAdapter adapter = adapters.get(0);
            if (adapter != null) {
                String scene = AdStatsReporter.buildAdapterScene(adapters);
                AdStatsReporter.reportAdReceive(adRequest, statsRecorder, adapter, scene);
            }
        }
    }

    private void reportReceiveError(AdError error) {
        // Bidding networks skip the receive phase result. The rest report a result code of 0 under
        // receiveId, along with the current adapters.
        if (!isBiddingAd()) {
            SessionStats.reportPhaseResult(adRequest, receiveId, "phase_ad_receive_get_asset", adnInfo,
                    0, getAdAdapters());
        }

        // Detailed error stats need an error object; a null error reports only the phase result
        // above.
        if (error != null) {
            AdStatsReporter.reportAdError(adRequest, adnInfo, error.getErrorCode(), error.getErrorSubCode(), error.getErrorMessage());
        }
    }

    protected final void notifyPriceCallBack() {
        // The call is posted rather than made directly, and the callback is cleared after the
        // first run. Posts queued by timeout, receive and error therefore reach the callback at
        // most once.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (priceCallBack != null) {
                    priceCallBack.onPriceFetched(BaseAdn.this);
                }
                setPriceCallBack(null);
            }
        });
    }

    /**
     * The callback is cleared after the first delivery, so timeout, receive, verify and error
     * paths can all call this and the load callback still fires at most once; the lock keeps two
     * threads from both passing the null check. The load timeout is cancelled first so it cannot
     * fire after the result is delivered.
     */
    protected final synchronized void notifyAdCallBack() {
        // No adapters means the network finished without an ad. Any adapters present are delivered
        // as a fresh copy.
        cancelLoadTimeout();
        if (adCallBack != null) {
            if (adAdapters != null && !adAdapters.isEmpty()) {
                adCallBack.onAdaptersReceived(adRequest, getAdAdapters());
            } else {
                adCallBack.onAdnFinished(adRequest, this, null);
            }
            setAdCallBack(null);
        }
    }

    /**
     * The success flag is captured when posting. The callback is cleared only after it has been
     * invoked, so later posts do nothing.
     */
    protected final void notifyDemandCallBack(boolean success) {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (demandCallBack != null) {
                    demandCallBack.onDemandFinished(adRequest, success);
                    demandCallBack = null;
                }
            }
        });
    }

    protected final void onAdShown(final AdAdapter adapter) {
        // The adapter hears about the show on a posted task, while the action record, repeat
        // check, auto-click evidence and test events are recorded immediately. With a null adapter
        // the price and ad placement id are recorded as null.
        NativeAd product = null;
        if (adapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                            "on ad shown", "adn name:" + adnInfo.getAdnName());

                    adapter.onShown();
                }
            });
            product = adapter.getAdInfo();
        }
        String price = null;
        String ad_placement_id = null;
        if (product != null) {
            price = product.getPriceText();
            ad_placement_id = product.getAdPlacementId();
        }
        AdActionRecord event = new AdActionRecord(getSlotKey(),
                "ad_show", getAdnInfo().getPlacementId(), price, ad_placement_id);
        AdActionDao.getInstance().insert(event);
        RepeatAdChecker.getInstance().onAdShown(adapter);

        ClickEvidence evidence = new ClickEvidence(AutoClickDetector.typeAdShow, adnInfo);
        AutoClickDetector.getInstance().postEvent(evidence);

        SdkTestPlug.getInstance().addAdEvent(adRequest, 3);
        SdkDebugEnvoy.getInstance().toastAdnShow(adnInfo.getPid(), adnInfo.getPlacementId());
    }

    /**
     * The status is passed to the adapter on a posted task; a null adapter is ignored without
     * logging.
     */
    protected final void onDownloadStatusChanged(final AdAdapter adapter, final int status) {
        if (adapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                            "app download status changed, status: " + status, "adn name:" + adnInfo.getAdnName());

                    adapter.onDownloadStatusChanged(status);
                }
            });
        }
    }

    protected final void onAdClosed(final AdAdapter adapter) {
        // Only the adapter is told, on a posted task; nothing is persisted for a close.
        if (adapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                            "on ad closed", "adn name:" + adnInfo.getAdnName());

                    adapter.onClosed();
                }
            });
        }
    }

    protected final void onAdClick(final AdAdapter adapter) {
        // A plain click carries a null click type through to the adapter.
        handleAdClick(adapter, null);
    }

    protected final void handleAdClick(final AdAdapter adapter, final ClickType clickType) {
        // The adapter is notified on a posted task, while the click record, auto-click evidence
        // and test event are written immediately, even when the adapter is null.
        NativeAd product = null;
        if (adapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                            "on ad clicked", "adn name:" + adnInfo.getAdnName());

                    adapter.onClicked(clickType);
                }
            });
            product = adapter.getAdInfo();
        }
        String price = null;
        String ad_placement_id = null;
        String placementId = null;
        if (product != null) {
            price = product.getPriceText();
            ad_placement_id = product.getAdPlacementId();
            placementId = product.getPlacementId();
        }
        AdActionRecord event = new AdActionRecord(getSlotKey(),
                "user_click", placementId, price, ad_placement_id);
        AdActionDao.getInstance().insert(event);

        ClickEvidence evidence = new ClickEvidence(AutoClickDetector.typeClickBack, adnInfo);
        AutoClickDetector.getInstance().postEvent(evidence);

        SdkTestPlug.getInstance().addAdEvent(adRequest, 4);

        // A product exists only when the adapter is non-null, so the adapter is safe to read here.
        // Vibration happens only when the product carries a touch service.
        ISdkViewTouchService service = product == null ? null : product.getTouchService();
        if (service != null) {
            service.vibrate(appContext, adapter.getVibrateType());
        }
    }

    protected void onAdEvent(final AdAdapter adapter, final int evt, final Object params) {
        if (adapter != null) {
            AdLogger.logTask("Noah-Core", adRequest.getTaskId(), adRequest.getSlotKey(), TAG,
                    "on event:" + StatsUtil.getEventName(evt), "adn name:" + this.adnInfo.getAdnName());
            // On the main thread the event runs inline and in order; from other threads it is
            // posted.
            if (ThreadUtil.isMainThread()) {
                adapter.onEvent(evt, params);
            } else {
                ThreadUtil.post(2, new Runnable() {
                    @Override
                    public void run() {
                        adapter.onEvent(evt, params);
                    }
                });
            }
        }
    }

    private boolean isSdkFetch() {
        // Price type 1 is the same type that fetchPrice routes to the SDK path.
        return adnInfo.getPriceType() == 1;
    }

    private boolean isBiddingAd() {
        return adnInfo.isBidding();
    }

    /**
     * The default base price of -1 makes resolvePrice and calcRealTimePrice report -1 unless the
     * subclass provides a price.
     */
    protected double getBasePrice(Object productData) {
        return -1D;
    }

    /**
     * The default hooks give -1 or an empty string, which go into the price, switch, overlay and
     * cache params as they are.
     */
    protected int getSourceType(Object productData) {
        return -1;
    }

    protected String getExtraParam(Object productData) {
        return "";
    }

    @Override
    public boolean canFillAdAtOnce() {
        // By default a network cannot fill an ad immediately.
        return false;
    }

    protected int getCategoryId(Object productData) {
        return -1;
    }

    protected int getSubCategoryId(Object productData) {
        return -1;
    }

    protected int getExtraCategoryId(Object productData) {
        return -1;
    }

    protected boolean isPreloadEnabled() {
        // The preload flag is read from slot config and stamped onto every product built by
        // createBaseAdnProduct.
        return getEngine().getConfig().isPreloadEnabled(adRequest.getSlotKey());
    }

    @Override
    public final boolean isReadyForShow(AdAdapter adAdapter) {
        // The adapter argument is not used. On the main thread the check runs directly; other
        // threads go through AdCallerUtil.
        if (ThreadUtil.isMainThread()) {
            return isReadyForShowImpl();
        } else {
            return AdCallerUtil.callIsReadyForShow(this);
        }
    }

    public abstract boolean isReadyForShowImpl();

    protected boolean needsAdShowCheck() {
        // Stamped onto each product; the default is false.
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    protected boolean shouldUseCacheMediation() {
        // A config that disables cache overrides both the request's rerank flag and the cache-only
        // mode.
        if (adnInfo.isCacheDisabled()) {
            return false;
        }

        return adRequest.getRequestInfo().useRerankCacheMediation
                ||
                isOnlyRequestCache();
    }

    protected boolean isOnlyRequestCache() {
        // Cache-only mode comes from the request flag or from sdk_load_only_cahce set to 1. The
        // default of -1 means a missing key leaves it off.
        return adRequest.getRequestInfo().onlyRequestCache ||
                adRequest.getEngine().getConfig().getInt(getSlotKey(), "sdk_load_only_cahce", -1) == 1;
    }

    @Override
    public void attachRecyleService(RecycleService recycleService) {
        this.recycleService = recycleService;
    }

    protected List<CacheItem> buildCacheList(Object productData, Map<String, String> cacheStrategyParams) {
        // A null product yields null rather than an empty list.
        if (productData == null) {
            return null;
        }
        List<Object> productDatas = new ArrayList<>();
        productDatas.add(productData);
        return buildCacheList(productDatas, cacheStrategyParams);
    }

    protected List<CacheItem> buildCacheList(List<?> productDatas, Map<String, String> cacheStrategyParams) {
        // Null or empty input yields null. Otherwise each product gets one item whose price is
        // resolved separately through resolvePrice.
        if (productDatas == null || productDatas.isEmpty()) {
            return null;
        }

        List<CacheItem> itemList = new ArrayList<>();
        for (Object pd : productDatas) {
            CacheItem item = new CacheItem.Builder()
                    .setPid(adnInfo.getPid())
                    .setAdnId(adnInfo.getAdnIdString())
                    .setPlacementId(adnInfo.getPlacementId())
                    .setPrice(resolvePrice(pd))
                    .setCount(adnInfo.getAdCount())
                    .setData(pd)
                    .setFloorPrice(adnInfo.getFloorPrice())
                    .setDuration(adnInfo.getCacheDuration())
                    .setExtras(cacheStrategyParams)
                    .build();
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Does nothing in this class.
     */
    public void generateAdAdapterByCacheShell(CacheItem imageCacheItem) {
    }

    @Override
    public void fetchDownloadApkInfo(AdAdapter adapter, IFetchDownloadApkInfoCallback callback) {
        // Without a fetcher the callback is answered with null at once.
        if (apkInfoFetcher != null) {
            apkInfoFetcher.fetchApkInfo(callback);
        } else {
            callback.onFinish(null);
        }
    }

    @Override
    public void setDownloadConfirmListener(AdAdapter adAdapter, IDownloadConfirmListener listener) {

    }

    /**
     * Comes from the request info rather than the network config.
     */
    protected boolean needsDownloadConfirm() {
        return adRequest.getRequestInfo().needDownloadConfirm;
    }

    @Override
    public DownloadApkInfo getDownloadApkInfo(AdAdapter adAdapter) {
        if (apkInfoFetcher != null) {
            return apkInfoFetcher.getApkInfo();
        }
        return null;
    }

    @Override
    public int getApkDownloadStatus() {
        return -1;
    }

    @Override
    public void retryLoadAd() {

    }
}
