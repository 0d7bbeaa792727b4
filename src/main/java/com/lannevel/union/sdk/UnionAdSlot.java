package com.lannevel.union.sdk;

/**
 * One ad request: the host sets the slot id, type, scene and ad count; the waterfalls write the network's
 * app id and unit id for each attempt and, for the server waterfall, the entry's sort position,
 * valid time and cpm.
 */
public class UnionAdSlot {
    private String slotId;
    private int slotType;
    /** Where a draw video ad shows: 1 reward (with a countdown), 2 feed, 3 info bar sliding in, others the animated detail. */
    private int scene;
    /**
     * Defaults to one ad per request.
     */
    private int adCount = 1;
    private String appId;
    /**
     * Rewritten for each network tried. Read it before the next attempt starts.
     */
    private String unitId;
    /**
     * The server entry's sort position, as text, written by the waterfalls and not the host.
     */
    private String wf_sort;
    private String wf_switch;
    /**
     * Milliseconds. Copied into each AdInfo as validTime, where 0 leaves the default.
     */
    private long valid_time;
    /**
     * Kept as text and copied into each AdInfo when an ad is built.
     */
    private String cpm;

    public String getSlotId() {
        return this.slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public int getSlotType() {
        return this.slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public int getScene() {
        return this.scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnitId() {
        return this.unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getWf_sort() {
        return this.wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public long getValid_time() {
        return this.valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getCpm() {
        return this.cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }
}
