package com.elravo.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app starts the SDK with: its context, app key, outer settings and string settings.
 */
public class SdkConfig {

    private final Context context;
    private String appKey;
    private final OuterSettings outerSettings;
    private final Map<String, String> settings = new HashMap<>();

    public SdkConfig(Context context, String appKey, OuterSettings outerSettings) {
        this.context = context;
        this.appKey = appKey;
        this.outerSettings = outerSettings;
    }

    public Context getContext() {
        return context;
    }

    public OuterSettings getOuterSettings() {
        return outerSettings;
    }

    public String getAppKey() {
        return appKey;
    }

    public void forceUpdateAppKey(String appKey) {
        this.appKey = appKey;
    }

    public SdkConfig put(String key, String value) {
        settings.put(key, value);
        return this;
    }

    public String getString(String key, String defValue) {
        String value = settings.get(key);
        return value == null ? defValue : value;
    }
}
