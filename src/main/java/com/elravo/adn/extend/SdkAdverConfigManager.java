package com.elravo.adn.extend;

import android.content.Context;
import android.view.View;

import com.elravo.adn.extend.strategy.AdBannerStrategy;
import com.elravo.adn.extend.view.ViewFactory;
import com.elravo.adn.extend.view.banner.SplashBannerLayout;

/**
 * Gives the splash views the ad config they show.
 */
public class SdkAdverConfigManager {

    private static final SdkAdverConfigManager INSTANCE = new SdkAdverConfigManager();

    public static SdkAdverConfigManager getInstance() {
        return INSTANCE;
    }

    private volatile AdBannerStrategy bannerStrategy;

    /**
     * The banner style the server's config gives; null goes back to the default banner.
     */
    public void setBannerStrategy(AdBannerStrategy bannerStrategy) {
        this.bannerStrategy = bannerStrategy;
    }

    /**
     * The banner a splash shows under its content: a SplashBannerLayout drawn from the server's
     * banner style with originAd as its tag, or without one the default banner with defaultText
     * (the built-in text when empty).
     */
    public View getBannerContainerStrategy(Context context, boolean useShowConfig, Object originAd, String defaultText) {
        // Read the volatile field once, so a concurrent setBannerStrategy cannot swap it between
        // the null check and bind.
        AdBannerStrategy strategy = bannerStrategy;
        if (strategy == null) {
            return ViewFactory.createDefaultBanner(context, defaultText);
        }
        SplashBannerLayout banner = new SplashBannerLayout(context);
        banner.bind(strategy, originAd, defaultText);
        return banner;
    }

    /**
     * The spaces around the banner in px: left, bottom, right, top. The server's style gives only
     * the side spaces (in a 375-wide design unit), so bottom and top stay 0.
     */
    public void getBannerViewSpace(Context context, int[] space) {
        // space needs at least three entries; without a strategy or border, every entry is left as
        // the caller set it.
        AdBannerStrategy strategy = bannerStrategy;
        if (strategy != null && strategy.border != null) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Design units scale with screen width, e.g. leftSpace 20 on a 1080-px screen gives 20
            // * 1080 / 375 = 57 px, truncated.
            space[0] = (int) (strategy.border.leftSpace * screenWidth / 375);
            space[2] = (int) (strategy.border.rightSpace * screenWidth / 375);
        }
    }
}
