/* Stand-in for the GDT (com.qq.e) ad SDK's app info of an app ad, which no registry serves: only what the union SDK calls. */
package com.qq.e.ads.nativ;

public class NativeUnifiedADAppMiitInfo {
    private final String appName;

    public NativeUnifiedADAppMiitInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }
}
