package com.elravo.api;

import android.content.Context;
import android.view.LayoutInflater;

import com.elravo.common.Image;

import org.json.JSONObject;

import java.util.List;

/**
 * What the host gives the SDK's renderer: its resources, the request's options and config, web
 * pages, the templates it shows and the containers it shows several images in.
 */
public interface ISdkBridge {

    LayoutInflater openLayoutInflater(Context context);

    /**
     * Ids are resolved by resource name, so a renamed layout or view fails only at runtime.
     */
    int getLayoutId(Context context, String name);

    int getViewId(Context context, String name);

    RequestInfo getRequestInfo();

    String getSlotKey();

    String getSdkConfigFromBridge(String slotKey, String key, String defValue);

    void openWebPage(Context context, String title, String url, String html);

    /**
     * The host's template for the ad type, or null when it has none.
     */
    JSONObject findMatchTemplate(int adType);

    /**
     * A ViewGroup that shows the images.
     */
    INativeInternalImageContainer createInternalImageContainer(Context context, List<Image> images, int type, int noahStyle);
}
