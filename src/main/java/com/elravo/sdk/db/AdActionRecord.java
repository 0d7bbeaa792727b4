/*
 * Holds one ad action of a slot's placement as immutable public fields set by the constructor,
 * together with the time the record was made.
 */
package com.elravo.sdk.db;

/**
 * One ad action ("ad_send", "ad_show", "user_click") of a slot's placement.
 */
public class AdActionRecord {

    public final String slotKey;
    public final String action;
    public final String placementId;
    public final String price;
    public final String adPlacementId;
    /**
     * Stamped when the object is built, not when the action happened, so create the record as soon
     * as the action occurs.
     */
    public final long time = System.currentTimeMillis();

    public AdActionRecord(String slotKey, String action, String placementId, String price, String adPlacementId) {
        this.slotKey = slotKey;
        this.action = action;
        this.placementId = placementId;
        this.price = price;
        this.adPlacementId = adPlacementId;
    }
}
