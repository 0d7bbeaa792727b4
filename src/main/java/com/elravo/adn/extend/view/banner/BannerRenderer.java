package com.elravo.adn.extend.view.banner;

import com.elravo.adn.extend.strategy.AdBannerStrategy;

/**
 * A banner drawn from the server's banner strategy. originAd is kept as the banner's tag, and a
 * non-empty defaultText replaces the first line of text.
 */
public interface BannerRenderer {
    /**
     * SdkAdverConfigManager calls this only with a non-null strategy.
     */
    void bind(AdBannerStrategy strategy, Object originAd, String defaultText);
}
