package com.uc.browser.download.downloader.impl.connection;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.impl.util.HttpUtils;

import java.net.URI;

/**
 * Tracks redirects across calls on one instance, so use a fresh instance for each download.
 */
public class RedirectHandler {
    public final int maxRedirects = 5;
    private int redirectCount = 0;

    public interface RedirectCallback {
        void onRedirect(String str);

        void onRedirectFailed(String str);

        void onRedirectLoop();

        void onTooManyRedirects();
    }

    public RedirectHandler() {
    }

    /**
     * Returns true for any 3xx status, even when the redirect fails, and false otherwise. Exactly
     * one callback fires on each true return.
     */
    public boolean handleRedirect(int i, String str, String str2, RedirectCallback redirectCallback) {
        String encodeSpaces;
        if (i >= 300 && i < 400) {
            if (TextUtils.isEmpty(str2)) {
                redirectCallback.onRedirectFailed("");
                return true;
            }
            // Spaces are encoded before the URL check and resolution, since URI.create rejects raw
            // spaces.
            String encodeSpaces2 = HttpUtils.encodeSpaces(str2);
            DownloadLogger.debug("[RedirectHandler] newUrl:" + encodeSpaces2);
            if (HttpUtils.isNetworkUrl(encodeSpaces2)) {
                encodeSpaces = encodeSpaces2;
            } else {
                // Relative location, resolve it against the current url
                try {
                    encodeSpaces = URI.create(str).resolve(encodeSpaces2).toString();
                } catch (Exception e) {
                    redirectCallback.onRedirectFailed(encodeSpaces2);
                    DownloadLogger.warn("[RedirectHandler] createUrl error:" + e.getMessage());
                    return true;
                }
            }
            // Only a redirect straight back to the same URL counts as a loop; longer cycles are
            // stopped by the count limit.
            if (str.equals(encodeSpaces)) {
                redirectCallback.onRedirectLoop();
                return true;
            } else if (this.redirectCount >= 5) {
                redirectCallback.onTooManyRedirects();
                return true;
            } else {
                int i2 = this.redirectCount + 1;
                this.redirectCount = i2;
                redirectCallback.onRedirect(encodeSpaces);
                DownloadLogger.info("[RedirectHandler] cur redirect count:" + this.redirectCount);
                return true;
            }
        }
        return false;
    }
}
