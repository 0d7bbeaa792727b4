package com.elravo.api;

import android.content.Context;

import com.elravo.api.delegate.IExceptionHandlerCallback;
import com.elravo.sdk.util.ValueParser;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app starts the SDK with: its context, app key, outer settings and string settings.
 */
public class SdkConfig {

    public static final String REALTIME_BLOCK_INIT_LIST = "realtime_block_init_list";
    public static final String REALTIME_BLOCK_SEND_LIST = "realtime_block_send_list";

    private final Context context;
    /**
     * Not final: forceUpdateAppKey can replace the key after construction, as a request with
     * trafficType 2 does.
     */
    private String appKey;
    private final OuterSettings outerSettings;
    private final Map<String, String> settings = new HashMap<>();
    private IExceptionHandlerCallback exceptionHandlerCallback;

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
        // A later put of the same key overwrites the earlier value.
        settings.put(key, value);
        return this;
    }

    public String getString(String key, String defValue) {
        String value = settings.get(key);
        // A key put with a null value reads as missing and yields defValue.
        return value == null ? defValue : value;
    }

    public int getInt(String key, int defValue) {
        return ValueParser.parseInt(settings.get(key), defValue);
    }

    /**
     * Comma-separated ids of the networks that wait for the real-time config before they are
     * requested.
     */
    public String getRealTimeBlockInitBlackList() {
        // The empty default lists no ids, so no network waits.
        return getString(REALTIME_BLOCK_INIT_LIST, "");
    }

    /**
     * Comma-separated ids of the networks the real-time config may block from being sent.
     */
    public String getRealTimeBlockSendBlackList() {
        return getString(REALTIME_BLOCK_SEND_LIST, "");
    }

    public SdkConfig setExceptionHandlerCallback(IExceptionHandlerCallback callback) {
        this.exceptionHandlerCallback = callback;
        return this;
    }

    public IExceptionHandlerCallback getExceptionHandlerCallback() {
        return exceptionHandlerCallback;
    }
}
