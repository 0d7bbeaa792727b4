/*
 * Holds the overlay page URL, which is fixed at construction, and a set of ad attributes that the
 * setters fill in one by one. Each setter stores its value as given, with no checks and no side
 * effects, so the order of the calls does not matter. A later call to the same setter replaces the
 * earlier value.
 */
package com.elravo.sdk.service;

import com.elravo.api.ISdkWebOverlayService;

/**
 * The atmosphere page (noah_atmosphere_url) shown over an ad, with what the page is told about the
 * ad.
 */
public class WebOverlayService implements ISdkWebOverlayService {

    /**
     * Final, so one instance always serves the same page.
     */
    private final String url;
    /**
     * Reference fields stay null until their setter is called, and setting them to null is
     * allowed.
     */
    private String signalUrl;
    private String triggerUrl;
    private String token;
    /**
     * The int fields start at 0, so an explicit 0 cannot be told apart from a value that was never
     * set.
     */
    private int mode;
    private int adnId;
    private String requestId;
    private String slotKey;
    private String customExtraData;
    private int categoryId;
    private int subCategoryId;
    private int extraCategoryId;
    private String placementId;
    private String taskId;
    private String extraParam;
    private int sourceType;
    private String strategyVersionId;

    public WebOverlayService(String url) {
        this.url = url;
    }

    public void setSignalUrl(String signalUrl) {
        this.signalUrl = signalUrl;
    }

    public void setTriggerUrl(String triggerUrl) {
        this.triggerUrl = triggerUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public void setCustomExtraData(String customExtraData) {
        this.customExtraData = customExtraData;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setExtraCategoryId(int extraCategoryId) {
        this.extraCategoryId = extraCategoryId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStrategyVersionId(String strategyVersionId) {
        this.strategyVersionId = strategyVersionId;
    }
}
