package com.lannevel.union.sdk.feed;

/** One loaded ad's data and report context, filled by the platform loader that loaded it. */
public class AdInfo {
    /**
     * When built by Answer, this is the unit id, "#" and the ad's index.
     */
    public String id;
    public String title;
    public String unitId;
    /** The network that filled the ad. */
    public String source;
    public String cpm;
    public int proType;
    /**
     * The server sort position as text, copied from the request slot.
     */
    public String wfSort;
    public String appName;
    public String packageName;
    public String iconUrl;
    /** Milliseconds. */
    public double videoDuration;
    /** Milliseconds the ad may be shown after loading; 0 leaves the default. */
    public long validTime;
}
