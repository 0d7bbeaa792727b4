package com.elravo.adn.huichuan.data;

/**
 * A huichuan ad, as far as its app's details go.
 */
public class AdData {
    public AppInfo appInfo;

    public static class AppInfo {
        /**
         * These are kept as the strings received; size and updateTime are not parsed.
         */
        public String appName, versionName, developer, size, updateTime;
        public String policyUrl, permissionUrl, functionDescUrl;
    }
}
