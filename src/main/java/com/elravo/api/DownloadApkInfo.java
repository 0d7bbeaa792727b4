package com.elravo.api;

/**
 * What the host shows about an app an ad downloads.
 */
public class DownloadApkInfo {
}
