package com.elravo.sdk.business.engine;

import android.app.Activity;
import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.api.ISdkBridge;
import com.elravo.api.RequestInfo;
import com.elravo.apm.CtMonitor;
import com.elravo.sdk.business.bidding.PriceFetcher;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.fetchad.FetchAdTask;
import com.elravo.sdk.stats.wa.StatsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ad request of the host for a slot.
 */
public class AdRequest {

    private final AdEngine engine;
    private final String appKey;
    /**
     * This field is not final: after forceUpdateSlotKey, config lookups and sendEvent use the new
     * key.
     */
    private String slotKey;
    private final RequestInfo requestInfo;
    private final CtMonitor monitor = new CtMonitor();
    private final List<Integer> steps = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();
    private final List<AdError> errors = new ArrayList<>();
    /**
     * Each network's last result (-1 sent, 1 received, 0 failed) and price, by placement id.
     */
    private final Map<String, Object> bidStates = new ConcurrentHashMap<>();
    /**
     * These are three separate random ids, all fresh for each request.
     */
    private final String taskId = UUID.randomUUID().toString();
    private final String sessionId = UUID.randomUUID().toString();
    private final String requestId = UUID.randomUUID().toString();
    /**
     * Both clocks are read at creation. uptimeMillis does not move when the wall clock is changed;
     * currentTimeMillis does.
     */
    private final long startUptime = SystemClock.uptimeMillis();
    private final long startWallTime = System.currentTimeMillis();
    /**
     * This is a field initializer, so PriceFetcher receives the request before the constructor
     * body has set engine, slotKey or requestInfo.
     */
    private final PriceFetcher priceFetcher = new PriceFetcher(this);
    private int adCallerType;
    private final int fetchFlag = 0;
    /**
     * The activity is held weakly so the request does not keep it alive; the reference is null
     * until setActivity.
     */
    private WeakReference<Activity> activityRef;
    private ISdkBridge renderBridge;
    /**
     * These are volatile, so a write from one thread is seen by readers on other threads.
     */
    private volatile boolean displayed;
    private volatile boolean cancelled;
    private FetchAdTask fetchAdTask;

    public AdRequest(AdEngine engine, String appKey, String slotKey, RequestInfo requestInfo) {
        this.engine = engine;
        this.appKey = appKey;
        this.slotKey = slotKey;
        this.requestInfo = requestInfo;
    }

    public AdEngine getEngine() {
        return engine;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public void forceUpdateSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * The host's render bridge: its templates and image containers; null when it renders itself.
     */
    public ISdkBridge getRenderBridge() {
        return renderBridge;
    }

    public void setRenderBridge(ISdkBridge renderBridge) {
        this.renderBridge = renderBridge;
    }

    public CtMonitor getMonitor() {
        return monitor;
    }

    /**
     * The config API version the SDK speaks, as ConfigModel stores it.
     */
    public String getSdkApiVersion() {
        return "2.0";
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The ad type the host asks for (AdnConfig's ad types: 1 native, 7 splash, ...); the slot's
     * configured ad_type must match it.
     */
    public int getAdCallerType() {
        return adCallerType;
    }

    public void setAdCallerType(int adCallerType) {
        this.adCallerType = adCallerType;
    }

    /**
     * 0: the host shows the ads at once; the SDK has no preload requests of its own.
     */
    public int getFetchFlag() {
        return fetchFlag;
    }

    /**
     * True when the slot key was resolved from the traffic info rather than given.
     */
    public boolean isSlotForAdRequest() {
        return requestInfo.trafficType != 1;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public PriceFetcher getPriceFetcher() {
        return priceFetcher;
    }

    public long getStartUptime() {
        return startUptime;
    }

    public long getStartWallTime() {
        return startWallTime;
    }

    /**
     * Set by the host once an ad of this request is shown; later results are refused.
     */
    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFetchAdTask(FetchAdTask fetchAdTask) {
        this.fetchAdTask = fetchAdTask;
    }

    /**
     * Records a step of the request's flow (8-13: slot key resolution).
     */
    public synchronized void recordStep(int step) {
        // This is synchronized on the request, like recordEvent and addError; entries keep the
        // order they were recorded in.
        steps.add(step);
    }

    /**
     * Records an event of the ad fetch (30-39).
     */
    public synchronized void recordEvent(int event) {
        events.add(event);
    }

    public synchronized void addError(AdError error) {
        errors.add(error);
    }

    public void recordAdnResult(AdnConfig config, int result, double price) {
        // The state is stored as text "result:price", so a received bid at 1.5 reads "1:1.5". A
        // later result for the same placement replaces the earlier one, and the placement id must
        // be non-null.
        bidStates.put(config.getPlacementId(), result + ":" + price);
    }

    public Map<String, Object> getBidStates() {
        return bidStates;
    }

    /**
     * Phases go out through sendEvent, so they carry slot and task_id as well.
     */
    public void reportPhase(String phase, Map<String, Object> params) {
        sendEvent(phase, params);
    }

    /**
     * Each call builds a fresh map, with slot written via String.valueOf so that a null slot reads
     * "null". Entries of Map data override slot or task_id on equal keys. Null keys or values are
     * skipped because ConcurrentHashMap refuses them. Data that is not a Map adds nothing, and
     * nothing is sent when the engine has no ad stats.
     */
    public void sendEvent(String event, Object data) {
        StatsTracker adStats = engine.getAdStats();
        if (adStats != null) {
            Map<String, Object> fields = new ConcurrentHashMap<>();
            fields.put("slot", String.valueOf(slotKey));
            fields.put("task_id", taskId);
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        fields.put(entry.getKey().toString(), entry.getValue());
                    }
                }
            }
            adStats.track(event, fields);
        }
    }
}
