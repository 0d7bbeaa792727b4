package com.elravo.sdk.business.ad;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.DemandAdLoader;
import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One loaded ad: a map of int-keyed params with typed getters. BaseAdn.createBaseAdnProduct writes
 * the network's config (105 price, 115 placement id, 528 slot key, 1005 create time, 1009 the
 * network's loader, 1034 floor price, 1047 priority, 119 expire duration); the executor writes
 * 1088, the next ranked ad's price, and the insurance cache 1055. The network's adapter writes
 * what its ad tells: 2001 its own placement id, 2002 detail, 2003 extra stats, 2004 asset id,
 * 2005 top view type, 2006 cache time, 2007 style, 2008 create type, 2009 touch service, 2010 load
 * key, 2011 insurance type, 2012 from the rerank cache, 2013 vibrate scene, 2014 is a video (1),
 * 2015 scale type, 2016 the ad's copy.
 */
public class NativeAd {

    private final AdnConfig adnConfig;
    /**
     * ConcurrentHashMap rejects null values, hence the null check in setParam.
     */
    private final ConcurrentHashMap<Integer, Object> params = new ConcurrentHashMap<>();

    public NativeAd(AdnConfig adnConfig) {
        this.adnConfig = adnConfig;
    }

    public void setParam(int key, Object value) {
        // A null value is ignored, so a key that has been set cannot be cleared.
        if (value != null) {
            params.put(key, value);
        }
    }

    public Object getParam(int key) {
        return params.get(key);
    }

    public String getSlotKey() {
        return string(528);
    }

    public double getPrice() {
        // A missing or non-Number value reads -1, so a price stored as a String also reads -1.
        return number(105, -1).doubleValue();
    }

    public String getPriceText() {
        // Checks presence only: a non-Number value under 105 still gives "-1.0".
        return params.containsKey(105) ? String.valueOf(getPrice()) : null;
    }

    public double getEcpm() {
        return getPrice();
    }

    public double getFloorPrice() {
        return number(1034, -1).doubleValue();
    }

    public int getPriority() {
        return number(1047, 0).intValue();
    }

    /**
     * Higher comes first in the cache pool; the mediation tries priority 1 first.
     */
    public int getCachePriority() {
        // Negated so a lower priority number ranks higher: priority 1 gives -1, which beats
        // priority 3's -3.
        return -getPriority();
    }

    public long getCreateTime() {
        return number(1005, 0).longValue();
    }

    public long getExpireDuration() {
        return number(119, 0).longValue();
    }

    public String getPlacementId() {
        return string(115);
    }

    public AdnLoader getAdnLoader() {
        // Key 1009 serves both loader getters; an IAdn is both an AdnLoader and a DemandAdLoader.
        Object loader = params.get(1009);
        return loader instanceof AdnLoader ? (AdnLoader) loader : null;
    }

    public DemandAdLoader getDemandAdLoader() {
        Object loader = params.get(1009);
        return loader instanceof DemandAdLoader ? (DemandAdLoader) loader : null;
    }

    public boolean isFromInsuranceCache() {
        // Only the value 1 counts; an absent value or any other number gives false.
        return number(1055, 0).intValue() == 1;
    }

    public String getAdPlacementId() {
        return string(2001);
    }

    public String getSdkDetail() {
        return string(2002);
    }

    public Object getSdkExtraStats() {
        return params.get(2003);
    }

    public String getAssetId() {
        return string(2004);
    }

    public int getTopViewType() {
        return number(2005, -1).intValue();
    }

    public long getCacheTime() {
        return number(2006, 0).longValue();
    }

    public int getNoahStyle() {
        return number(2007, -1).intValue();
    }

    public int getCreateType() {
        return number(2008, -1).intValue();
    }

    public ISdkViewTouchService getTouchService() {
        Object service = params.get(2009);
        return service instanceof ISdkViewTouchService ? (ISdkViewTouchService) service : null;
    }

    public String getLoadKey() {
        return string(2010);
    }

    public int getInsuranceType() {
        return number(2011, -1).intValue();
    }

    public boolean isFromRerankCache() {
        return number(2012, 0).intValue() == 1;
    }

    public int getVibrateType() {
        return number(2013, 0).intValue();
    }

    public boolean isVideo() {
        return number(2014, 0).intValue() == 1;
    }

    public int getCreativeType() {
        return getCreateType();
    }

    public int getScaleType() {
        return number(2015, -1).intValue();
    }

    public String getAdContent() {
        return string(2016);
    }

    private String string(int key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    private Number number(int key, Number defValue) {
        Object value = params.get(key);
        // Non-Number values fall back to the default; strings are not parsed.
        return value instanceof Number ? (Number) value : defValue;
    }
}
