package com.elravo.common;

/**
 * A native ad's content, as the renderer shows it.
 */
public interface INativeAssets {

    String getAssetId();

    String getSlotKey();

    int getAdnId();

    int getCreateType();

    String getTitle();

    String getDescription();

    String getCallToAction();

    /**
     * The ad source's name, e.g. the ad network's.
     */
    String getAdChineseName();

    Image getIcon();

    Image getCover();

    Image getBusinessWidget();

    LiveInfo getLiveInfo();

    boolean isAppAd();

    boolean openSdkSlideTouch();

    void setCoverAnimStyle(int coverAnimStyle);

    void setCtaAnimStyle(int ctaAnimStyle);
}
