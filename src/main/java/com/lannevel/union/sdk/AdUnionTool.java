package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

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

    /**
     * appIds maps a network key ("tt", "gdt", "ks", "vv") to the app's id on that network. The ad
     * exchange gets the same context, and the app's activities are followed from here on.
     */
    public void init(Context context, Map<String, String> appIds) {
        // Only the application context is kept, so init may be given an activity.
        this.context = context.getApplicationContext();
        // A repeated init replaces ids key by key and keeps the rest.
        this.appIds.putAll(appIds);
        AdTool.getAdTool().init(this.context);
        // Activities are followed only when the application context is an Application instance.
        if (this.context instanceof Application) {
            UnionActivityUtils.getInstance().register((Application) this.context);
        }
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppId(String networkKey) {
        // Null for a network that was not given at init.
        return this.appIds.get(networkKey);
    }
}
