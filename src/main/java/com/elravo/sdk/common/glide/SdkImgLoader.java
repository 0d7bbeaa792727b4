package com.elravo.sdk.common.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The SDK's image loader, on Glide: it caches each image in memory and on disk.
 */
public class SdkImgLoader {

    private static final SdkImgLoader INSTANCE = new SdkImgLoader();

    public static SdkImgLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the url into the view in the background; on the main thread only.
     */
    public void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url).into(imageView);
    }
}
