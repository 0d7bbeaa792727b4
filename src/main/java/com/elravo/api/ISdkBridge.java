package com.elravo.api;

import android.content.Context;

import com.elravo.common.Image;

import java.util.List;

import org.json.JSONObject;

/**
 * The host's render bridge: the templates and image containers an ad is drawn with.
 */
public interface ISdkBridge {

    JSONObject findMatchTemplate(int adType);

    INativeInternalImageContainer createInternalImageContainer(Context context, List<Image> images, int type, int noahStyle);
}
