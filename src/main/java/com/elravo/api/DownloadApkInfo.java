package com.elravo.api;

import java.util.List;

/**
 * The details an app-download ad must show of its app.
 */
public class DownloadApkInfo {
    public String appName;
    public String versionName;
    public String authorName;
    public String privacyAgreementUrl;
    public String permissionUrl;
    public List<String> permissionDescriptions;
    public String functionDescUrl;
}
