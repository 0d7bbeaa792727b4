package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.constant.ClickType;

/**
 * One loaded ad of an ad network, as the host gets it. The host's ad object overrides the event
 * hooks (onShown, onClicked, onClosed, onDownloadStatusChanged, onEvent) to hear of them.
 */
public class AdAdapter {

    /**
     * Used when neither the network's cache_time nor the slot's ad_expire_time is set: 30 minutes.
     */
    private static final long DEFAULT_EXPIRE_MS = 30 * 60 * 1000L;

    private final AdnConfig adnConfig;
    private final NativeAd adInfo;
    private final AdRequest adRequest;

    public AdAdapter(AdRequest adRequest, AdnConfig adnConfig, NativeAd adInfo) {
        this.adRequest = adRequest;
        this.adnConfig = adnConfig;
        this.adInfo = adInfo;
    }

    /**
     * A network's cache_time wins; otherwise the slot's ad_expire_time (ms), then 30 minutes.
     */
    public static long getExpireDuration(ServerConfig config, AdnConfig adnConfig) {
        // A cache_time of zero or less falls through to the slot value.
        long cacheDuration = adnConfig.getCacheDuration();
        if (cacheDuration > 0) {
            return cacheDuration;
        }
        return config.getLong(adnConfig.getSlotKey(), "ad_expire_time", DEFAULT_EXPIRE_MS);
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public NativeAd getAdInfo() {
        return adInfo;
    }

    public AdnConfig getAdnConfig() {
        return adnConfig;
    }

    public double getPrice() {
        return adInfo.getPrice();
    }

    public int getVibrateType() {
        return adInfo.getVibrateType();
    }

    /**
     * Reads key 119 of the ad; when it is absent this reads 0, so the ad counts as expired at
     * once.
     */
    public long getExpireDuration() {
        return adInfo.getExpireDuration();
    }

    public boolean isExpired() {
        // Strictly greater: with a 1800000 ms duration the ad is still valid exactly 1800000 ms
        // after creation.
        return System.currentTimeMillis() - adInfo.getCreateTime() > getExpireDuration();
    }

    public boolean isValid() {
        return !isExpired();
    }

    /**
     * Empty hooks; the host's subclass overrides the ones it needs.
     */
    public void onShown() {
    }

    public void onClicked(ClickType clickType) {
    }

    public void onClosed() {
    }

    public void onDownloadStatusChanged(int status) {
    }

    public void onEvent(int event, Object params) {
    }
}
