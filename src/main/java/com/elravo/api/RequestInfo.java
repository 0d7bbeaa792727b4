package com.elravo.api;

/**
 * The host's options for one ad request.
 */
public class RequestInfo {

    /**
     * 1: the request carries its slot and app key; otherwise they are resolved from trafficInfo,
     * and 2 also writes them back into the SDK config and request.
     */
    public int trafficType;
    /**
     * JSON with app_id and ad_type.
     */
    public String trafficInfo;
    /**
     * Templates 1, 9 and 10 sit in a transparent frame with margins on all sides.
     */
    public boolean enableMarginWrapper;
    public boolean needRegistView;
    /**
     * The whole template root takes the clicks, instead of each of its views.
     */
    public boolean enableRootViewClickable;
    /**
     * The host's scene of the ad, passed on to the ads.
     */
    public Object scene;
    public boolean useRerankCacheMediation;
    public boolean onlyRequestCache;
    public boolean needDownloadConfirm;
    public boolean useVideoAdAsImageAd;
    public boolean forbidSplashShakeStyle;
    /**
     * 0: the SDK decides how videos play.
     */
    public int autoPlayType;
    /**
     * Market networks only: 0 none of the networks, 1 only ids 12 and 13, any other value all.
     */
    public int admSplashSwitch = -1;
    /**
     * The host's time budget for the request in ms; 0 leaves it to the slot's fetch_ad_timeout.
     */
    public long sdkTaskTimeOut;
    /**
     * Shares the raw cache pool of another slot.
     */
    public String customCachePoolSlotKey;
    /**
     * Set by the executor of the running request; lets the host stop its networks.
     */
    public NoahNodeService mNodeService;
    /**
     * Consulted only for levels with check_cache_switch 1.
     */
    public ICustomAdnLevelDelegate levelCreateDelegate;
    /**
     * How many ads the host wants at most.
     */
    public int requestCount = 1;

    /**
     * Not clamped, so 0 or a negative count comes back as set.
     */
    public int getRequestCount() {
        return requestCount;
    }

    /**
     * The request is over: the host can no longer stop its networks.
     */
    public void unBindAdTask() {
        // This drops only this request's reference; the NoahNodeService keeps its registered
        // observer.
        mNodeService = null;
    }
}
