/*
 * A plain holder of a live ad's stream details. Its fields are public, and each getter returns its
 * field unchanged.
 */
package com.elravo.common;

/**
 * The live stream a live ad shows: its author, counts and coupon.
 */
public class LiveInfo {
    public String authorNickName;
    public int followerCount;
    public int watchCount;
    public boolean hasCoupon;
    public String couponContent;
    /**
     * The start and expire times are kept as the strings they were given; nothing here parses them
     * or checks that they are ordered.
     */
    public String startTime;
    public String expireTime;

    public String getAuthorNickName() {
        return authorNickName;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
