package com.lannevel.union.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The union SDK's global tool: the app context and each network's app id, set by the host at init. */
public final class AdUnionTool {
    private static final AdUnionTool INSTANCE = new AdUnionTool();
    private final Map<String, String> appIds = new HashMap<>();
    private Context context;

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    /** appIds maps a network key ("tt", "gdt", "ks", "vv") to the app's id on that network. */
    public void init(Context context, Map<String, String> appIds) {
        this.context = context.getApplicationContext();
        this.appIds.putAll(appIds);
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppId(String networkKey) {
        return this.appIds.get(networkKey);
    }
}
