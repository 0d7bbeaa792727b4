/*
 * Describes one cached ad inventory entry (placement, provider, payload, prices, ad type and
 * expiry), built through the nested Builder. When extras are supplied, the constructor reads fr,
 * sub_from and property time from them and gets or creates the PropertyCache record for the
 * payload. It then derives the expiry from that record's time instead of the builder's value. The
 * extras map is held by reference, so markCached writes its tag into the caller's map.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.util.StringUtil;

import java.util.Map;

public class CacheItem {

    /** 缓存的库存pid */
    private String pid;

    /** 缓存库存的provider */
    private String adnId;

    /** 库存到期的绝对时间 */
    private long expireTime;

    /** 库存数据 */
    private Object data;

    /**
     * 底价
     */
    private double floorPrice = -1;

    /** 广告形式 */
    private int type;

    /**
     * 广告价格
     */
    private double price;

    private Map<String, String> extras;

    private long duration;

    /**
     * One unit unless the builder sets otherwise.
     */
    private int count = 1;

    private PropertyCache.Record record;

    private CacheItem(Builder builder) {
        this.adnId = builder.adnId;
        this.pid = builder.pid;
        this.data = builder.data;
        this.count = builder.count;
        this.type = builder.type;
        this.price = builder.price;
        this.extras = builder.extras;
        this.floorPrice = builder.floorPrice;
        this.expireTime = builder.expireTime;
        this.duration = builder.duration;

        // With extras present, the builder's expireTime is discarded. Example: duration 1800000
        // and a record time of 1000 give 1801000. With no record (null data), the expiry is
        // duration - 1, and with the builder's default duration of -1 that is -2, so isExpired is
        // true at once.
        if (this.extras != null) {
            // -1 is the fallback handed to StringUtil for each of the three values.
            // getOrCreateRecord turns a time of zero or less into the current clock, so a missing
            // property time makes expiry count from record creation.
            int fr = StringUtil.parseInt(this.extras.get(PropertyCache.KEY_FR), -1);
            int subFrom = StringUtil.parseInt(this.extras.get(PropertyCache.KEY_SUB_FROM), -1);
            long pTime = StringUtil.parseLong(this.extras.get(PropertyCache.KEY_PROPERTY_TIME), -1L);
            // A record already stored for a payload with the same hash code is reused, so its time
            // and from take precedence over the values parsed here.
            record = PropertyCache.getOrCreateRecord(this.data, fr, pTime, subFrom);
            expireTime = this.duration + (record != null ? record.time : -1L);
        }
    }

    public String getPid() {
        return this.pid;
    }

    public String getAdnId() {
        return this.adnId;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public boolean isExpired() {
        // An expiry exactly equal to the current time already counts as expired.
        return expireTime <= System.currentTimeMillis();
    }

    public boolean isPriceAboveFloor() {
        // With the default floor of -1, any price of zero or more passes, including the unset
        // price of 0.
        return price >= floorPrice;
    }

    public Object getData() {
        return this.data;
    }

    public int getType() {
        return this.type;
    }

    public int getFrom() {
        // -1 whenever no record exists, which happens when extras or data were null.
        return record != null ? record.from : -1;
    }

    public long getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    /**
     * Does nothing without extras; otherwise the tag also appears in the map the builder was
     * given.
     */
    public void markCached() {
        if (this.extras != null) {
            this.extras.put("cacheTag", "1");
        }
    }

    public boolean isCached() {
        return this.extras != null && "1".equals(this.extras.get("cacheTag"));
    }

    public boolean isRecordFlagged() {
        return this.record != null && this.record.flagged;
    }

    public static final class Builder {

        private String adnId;
        private String pid;
        private Object data;
        private int type;
        private int count = 1;
        private double price;
        private long expireTime;
        private double floorPrice = -1;
        private long duration = -1;

        private Map<String, String> extras;

        public Builder() {
        }

        public Builder setPid(String val) {
            pid = val;
            return this;
        }

        public Builder setAdnId(String val) {
            adnId = val;
            return this;
        }

        /**
         * The placement id is the pid.
         */
        public Builder setPlacementId(String val) {
            return setPid(val);
        }

        public Builder setExpireTime(long val) {
            expireTime = val;
            return this;
        }

        public Builder setDuration(long val) {
            duration = val;
            return this;
        }

        public Builder setData(Object val) {
            data = val;
            return this;
        }

        public Builder setCount(int val) {
            count = val;
            return this;
        }

        public Builder setType(int val) {
            type = val;
            return this;
        }

        public Builder setExtras(Map<String, String> val) {
            extras = val;
            return this;
        }

        public Builder setPrice(double val) {
            price = val;
            return this;
        }

        public Builder setFloorPrice(double val) {
            floorPrice = val;
            return this;
        }

        /**
         * Each call makes a new item, but every item built from this builder shares the same
         * extras map.
         */
        public CacheItem build() {
            return new CacheItem(this);
        }
    }
}
