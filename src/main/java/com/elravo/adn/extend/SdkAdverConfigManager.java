package com.elravo.adn.extend;

import android.content.Context;
import android.view.View;

import com.elravo.adn.extend.view.ViewFactory;

/**
 * Gives the splash views the ad config they show.
 */
public class SdkAdverConfigManager {

    private static final SdkAdverConfigManager INSTANCE = new SdkAdverConfigManager();

    public static SdkAdverConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The banner a splash shows under its content: the default banner with defaultText (the
     * built-in text when empty).
     */
    public View getBannerContainerStrategy(Context context, boolean useShowConfig, Object originAd, String defaultText) {
        return ViewFactory.createDefaultBanner(context, defaultText);
    }
}
