package com.elravo.sdk.util;

import com.elravo.api.delegate.ImageDownloadListener;
import com.elravo.common.Image;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Preloads the images of an ad into the image loader's file cache. The callback is told once, on
 * the main thread, when every image has arrived or when the first one fails.
 */
public class ImageDownloadUtil {

    public interface ImageDownloadCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * A null or empty list succeeds at once, on the calling thread. callback must not be null.
     */
    public static void preloadImages(List<Image> images, final ImageDownloadCallback callback) {
        if (images == null || images.isEmpty()) {
            callback.onSuccess();
            return;
        }
        // Counts the images still to arrive. -1 marks the batch as failed.
        final AtomicInteger left = new AtomicInteger(images.size());
        for (Image image : images) {
            SdkImgLoader.getInstance().downloadImage(image.getUrl(), new ImageDownloadListener() {
                @Override
                public void onResult(String url, boolean success, String errorCode) {
                    if (!success) {
                        // getAndSet lets only the first failure report. A success after a failure
                        // takes the count below -1, never to 0, so onSuccess can't follow onFail.
                        if (left.getAndSet(-1) > 0) {
                            callback.onFail();
                        }
                    } else if (left.decrementAndGet() == 0) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }
}
