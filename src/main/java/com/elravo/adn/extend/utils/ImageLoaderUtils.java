/*
 * Wraps SdkImgLoader for three image jobs: finding the local path for a URL, downloading a URL
 * with a callback, and decoding a local image into a Bitmap. Every download outcome, including an
 * empty URL, ends in notifyDownloadResult. That method logs the outcome and passes it to the
 * caller's callback when one was given.
 */
package com.elravo.adn.extend.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elravo.api.delegate.ImageDownloadListener;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.util.StringUtil;
import com.elravo.adn.base.utils.AdnLogger;

public class ImageLoaderUtils {
    public static String getLocalPath(Context context, String url) {
        // A null context or an empty URL yields null without asking the loader. Only the URL
        // reaches the loader, which maps it to its local path.
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return SdkImgLoader.getLocalPathFromUri(url);
    }

    public static void downloadImage(String url, final ImageDownloadCallback callback) {
        // An empty URL is reported as a failure at once, on the calling thread, and no download is
        // started.
        if (StringUtil.isEmpty(url)) {
            notifyDownloadResult(false, url, "failed: empty source url", callback);
        } else {
            SdkImgLoader.getInstance().downloadImage(url, new ImageDownloadListener() {
                @Override
                public void onResult(String url, boolean success, String errorCode) {
                    if (success) {
                        notifyDownloadResult(success, url, "Download success", callback);
                    } else {
                        // The loader's errorCode is dropped here, so the callback only sees the
                        // fixed message.
                        notifyDownloadResult(false, url, "failed", callback);
                    }
                }
            });
        }
    }

    private static void notifyDownloadResult(boolean success, String url, String errorMsg, ImageDownloadCallback callback) {
        AdnLogger.log("NoahAdSDK", "Download result " + success + ", msg is " + errorMsg);
        if (callback != null) {
            callback.onDownloadResult(success, url, errorMsg);
        }
    }

    public static Bitmap loadLocalBitmap(Context context, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        } else {
            return SdkImgLoader.getInstance().decodeLocalImage(SdkImgLoader.getInstance().getLocalPathFromUri(localPath), null);
        }
    }

    public interface ImageDownloadCallback {
        /**
         * errorMsg is filled on success too, with a status message rather than an error.
         */
        void onDownloadResult(boolean success, String url, String errorMsg);
    }
}
