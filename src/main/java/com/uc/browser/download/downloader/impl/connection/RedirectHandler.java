/*
 * Decides how to follow an HTTP 3xx response: the Location value, after HttpUtils.encodeSpaces, is
 * used as is when it is a network URL or resolved against the current URL otherwise, and exactly
 * one RedirectCallback method reports the outcome. The redirect count lives in the instance and is
 * never reset, so one handler tracks a whole redirect chain.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.impl.util.HttpUtils;

import java.net.URI;

public class RedirectHandler {
    public final int maxRedirects = 5;
    /**
     * Counts only redirects handed to onRedirect; with maxRedirects at 5, the sixth one that
     * reaches the limit check gets onTooManyRedirects instead.
     */
    private int redirectCount = 0;

    public interface RedirectCallback {
        void onRedirect(String url);

        void onRedirectFailed(String url);

        void onRedirectLoop();

        void onTooManyRedirects();
    }

    public RedirectHandler() {
    }

    /**
     * Returns true for every 3xx code, whether the redirect was followed or failed, and false for
     * any other code, so callers learn whether the response was consumed here.
     */
    public boolean handleRedirect(int responseCode, String url, String location, RedirectCallback redirectCallback) {
        String newUrl;
        if (responseCode >= 300 && responseCode < 400) {
            if (TextUtils.isEmpty(location)) {
                redirectCallback.onRedirectFailed("");
                return true;
            }
            String encodedLocation = HttpUtils.encodeSpaces(location);
            DownloadLogger.debug("[RedirectHandler] newUrl:" + encodedLocation);
            if (HttpUtils.isNetworkUrl(encodedLocation)) {
                newUrl = encodedLocation;
            } else {
                // Relative location, resolve it against the current url
                try {
                    newUrl = URI.create(url).resolve(encodedLocation).toString();
                } catch (Exception e) {
                    redirectCallback.onRedirectFailed(encodedLocation);
                    DownloadLogger.warn("[RedirectHandler] createUrl error:" + e.getMessage());
                    return true;
                }
            }
            // Only a redirect straight back to the same URL counts as a loop; longer cycles end
            // through the count limit.
            if (url.equals(newUrl)) {
                redirectCallback.onRedirectLoop();
                return true;
            } else if (this.redirectCount >= maxRedirects) {
                redirectCallback.onTooManyRedirects();
                return true;
            } else {
                this.redirectCount++;
                redirectCallback.onRedirect(newUrl);
                DownloadLogger.info("[RedirectHandler] cur redirect count:" + this.redirectCount);
                return true;
            }
        }
        return false;
    }
}
