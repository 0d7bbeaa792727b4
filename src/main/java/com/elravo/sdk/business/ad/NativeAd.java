package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One loaded ad: a map of int-keyed params (105 price, 528 slot key, 1005 create time, 1047
 * priority, 119 expire duration) with typed getters.
 */
public class NativeAd {

    private final AdnConfig adnConfig;
    private final ConcurrentHashMap<Integer, Object> params = new ConcurrentHashMap<>();

    public NativeAd(AdnConfig adnConfig) {
        this.adnConfig = adnConfig;
    }

    public void setParam(int key, Object value) {
        params.put(key, value);
    }

    public String getSlotKey() {
        Object value = params.get(528);
        return value == null ? null : value.toString();
    }

    public double getEcpm() {
        return number(105).doubleValue();
    }

    public int getCachePriority() {
        return number(1047).intValue();
    }

    public long getCreateTime() {
        return number(1005).longValue();
    }

    public long getExpireDuration() {
        return number(119).longValue();
    }

    private Number number(int key) {
        Object value = params.get(key);
        return value instanceof Number ? (Number) value : 0;
    }
}
