package com.elravo.sdk.util;

import com.elravo.common.Image;

import java.util.List;

/**
 * Preloads the images of an ad. An Image carries no address in this build, so there is nothing to
 * fetch and the callback is told of success at once.
 */
public class ImageDownloadUtil {

    public interface ImageDownloadCallback {
        void onSuccess();

        void onFail();
    }

    public static void preloadImages(List<Image> images, ImageDownloadCallback callback) {
        callback.onSuccess();
    }
}
