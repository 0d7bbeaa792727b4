package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.config.server.AdnConfig;

/**
 * One loaded ad of an ad network, as the host gets it.
 */
public class AdAdapter {

    private final AdnConfig adnConfig;
    private final NativeAd adInfo;

    public AdAdapter(AdnConfig adnConfig, NativeAd adInfo) {
        this.adnConfig = adnConfig;
        this.adInfo = adInfo;
    }

    public NativeAd getAdInfo() {
        return adInfo;
    }

    public AdnConfig getAdnInfo() {
        return adnConfig;
    }

    public long getExpireDuration() {
        return adInfo.getExpireDuration();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - adInfo.getCreateTime() > getExpireDuration();
    }

    public boolean isValid() {
        return !isExpired();
    }
}
