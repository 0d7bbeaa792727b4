/*
 * Receives the app details of a download ad once fetching them finishes.
 */
package com.elravo.api;

public interface IFetchDownloadApkInfoCallback {

    void onFinish(DownloadApkInfo info);
}
