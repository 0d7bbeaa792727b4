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
}
