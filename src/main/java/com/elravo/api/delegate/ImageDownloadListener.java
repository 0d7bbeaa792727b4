/*
 * Told, per image URL, whether the download succeeded, with an error code.
 */
package com.elravo.api.delegate;

public interface ImageDownloadListener {
    void onResult(String url, boolean success, String errorCode);
}
