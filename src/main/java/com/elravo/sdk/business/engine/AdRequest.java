package com.elravo.sdk.business.engine;

import com.elravo.api.ISdkBridge;
import com.elravo.api.RequestInfo;
import com.elravo.apm.CtMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request of the host for a slot.
 */
public class AdRequest {

    private final AdEngine engine;
    private final String appKey;
    private String slotKey;
    private final RequestInfo requestInfo;
    private final CtMonitor monitor = new CtMonitor();
    private final List<Integer> steps = new ArrayList<>();
    private ISdkBridge renderBridge;

    public AdRequest(AdEngine engine, String appKey, String slotKey, RequestInfo requestInfo) {
        this.engine = engine;
        this.appKey = appKey;
        this.slotKey = slotKey;
        this.requestInfo = requestInfo;
    }

    public AdEngine getEngine() {
        return engine;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public void forceUpdateSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * The host's render bridge: its templates and image containers; null when it renders itself.
     */
    public ISdkBridge getRenderBridge() {
        return renderBridge;
    }

    public void setRenderBridge(ISdkBridge renderBridge) {
        this.renderBridge = renderBridge;
    }

    public CtMonitor getMonitor() {
        return monitor;
    }

    /**
     * Records a step of the request's flow (8-13: slot key resolution).
     */
    public synchronized void recordStep(int step) {
        steps.add(step);
    }
}
