/*
 * Supplies the shared behaviour that concrete native ad-network adapters build on, with a default
 * for most NativeAdnApi methods that is either empty or returns a fixed value. Remote config
 * values, read per slot and often per ADN id, decide autoplay, shake views, showing video as image
 * and whether ADN CTA text is accepted. Image containers come from the request's render bridge and
 * are tracked per AdAdapter in a map. createImageContainerView adds entries to that map, and
 * destroyMediaView removes and destroys them. Static helpers turn a requested play type into video
 * or image play codes.
 */
package com.elravo.sdk.business.adn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravo.api.INativeInternalImageContainer;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.common.Image;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.AdnWinNoticeInfo;
import com.elravo.sdk.business.cache.CacheItem;
import com.elravo.sdk.business.cache.CachePoolManager;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.downgrade.AdDowngradeManager;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdServiceHelper;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.ui.NativeShakeView;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.sdk.util.ImageDownloadUtil;
import com.elravo.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractNativeAdnAdapter extends BaseAdn implements NativeAdnApi {
    protected IVideoLifeCallback videoLifeCallback;
    /**
     * Holds at most one container per AdAdapter. createImageContainerView fills it, and
     * destroyMediaView removes and destroys each entry.
     */
    protected Map<AdAdapter, INativeInternalImageContainer> imageContainers = new HashMap();

    protected AbstractNativeAdnAdapter(AdnConfig adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    @Override
    public void setVideoLifeCallback(AdAdapter adAdapter, IVideoLifeCallback videoLifeCallback) {
        // A single field backs this, so the adAdapter argument is ignored and each call replaces
        // the callback set before.
        this.videoLifeCallback = videoLifeCallback;
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Uses the adAdapter field inherited from BaseAdn, so showing is ready as soon as that
        // field is non-null.
        return adAdapter != null;
    }

    @Override
    public void destroyMediaView(AdAdapter adAdapter, View mediaView) {
        if (this.imageContainers != null) {
            // Removing before destroy leaves no destroyed container in the map for a later lookup.
            INativeInternalImageContainer nativeInternalImageContainer = this.imageContainers.remove(adAdapter);
            if (nativeInternalImageContainer != null) {
                nativeInternalImageContainer.destroy();
            }
        }
    }

    @Override
    public void setNativeAdToMediaView(AdAdapter adAdapter, View view) {

    }

    @Override
    public void setNativeAdToChoiceView(AdAdapter adAdapter, View view) {

    }

    @Override
    public void registerViewForInteraction(AdAdapter adAdapter, ViewGroup viewGroup, List<View> clickableViews, List<View> creativeClickViews, List<View> otherClickViews) {

    }

    @Override
    public boolean calculateFriendlyObstructions(AdAdapter adAdapter, View view) {
        return true;
    }

    @Override
    public View getAdIconView(AdAdapter adAdapter) {
        // Each call builds a new empty ImageView on the app context.
        return new ImageView(appContext);
    }

    @Override
    public void customImpression(AdAdapter adAdapter) {

    }

    @Override
    public void play(AdAdapter adAdapter, View view) {

    }

    @Override
    public void replay(AdAdapter adAdapter, View view) {

    }

    @Override
    public void pause(AdAdapter adAdapter, View view) {

    }

    @Override
    public ViewGroup getAdContainer(AdAdapter adAdapter, boolean useNoahVideoPlayerView) {
        return null;
    }

    @Override
    public View getShakeView(AdAdapter adAdapter) {
        // Shake is on only when the per-slot, per-ADN key equals 1. The default of -1 leaves it
        // off.
        boolean enableShake = adRequest.getEngine().getConfig().getInt(getSlotKey(), "noah_nativeshake_enable_" + adnInfo.getAdnId(), -1) == 1;
        if (enableShake) {
            // Duration is in seconds with a default of 3, and only 1 to 9 is accepted. For
            // example, 3 becomes a 3000 ms view, while 0 or 10 gives null.
            long duration = adRequest.getEngine().getConfig().getInt(getSlotKey(), "noah_nativeshake_duration_" + adnInfo.getAdnId(), 3);
            if (0 < duration && duration < 10) {
                return new NativeShakeView(appContext, duration * 1000);
            }
        }
        return null;
    }

    @Override
    public View getWinNoticeWarningView(AdnWinNoticeInfo adnWinNoticeInfo) {
        return null;
    }

    /**
     * Returns a code for isAutoPlayAllowed (1 Wi-Fi only, 2 off Wi-Fi only, 3 always, anything
     * else never), checking the rules below in order. With no keys set, "video_auto_play" defaults
     * to 2, which falls through to 1, so autoplay happens only on Wi-Fi.
     */
    protected int getAutoPlayType() {
        boolean enableAutoplayOptimize = (RemoteEngine.getInstance().getConfig().getInt(adnInfo.getSlotKey(), "request_autoplay", 0) == 1);

        // A non-zero type carried by the request wins only when the slot's "request_autoplay"
        // switch is 1.
        if (enableAutoplayOptimize && adRequest.getRequestInfo().autoPlayType != 0) {
            return adRequest.getRequestInfo().autoPlayType;
        }
        if (AdServiceHelper.isAutoPlayRestricted(adnInfo) && !AdServiceHelper.isAutoPlayExempt(adnInfo)) {
            return 3;
        }
        // ADN id 1 is excluded from the "vd_apf" override.
        if (adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "vd_apf", 0) == 1
            && adnInfo.getAdnId() != 1) {
            return 3;
        }

        int mode = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "video_auto_play",
                2);
        // Mode 0 maps to 4, which isAutoPlayAllowed treats as never. Mode 1 maps to 3, which means
        // always.
        if (mode == 0) {
            return 4;
        } else if (mode == 1) {
            return 3;
        }
        return 1;
    }

    protected boolean isAutoPlayAllowed() {
        int autoPlayType = getAutoPlayType();
        switch (autoPlayType) {
            case 1:
                // Rechecks the network on each call, so the answer follows the current connection.
                return DeviceUtil.isWifi();
            case 2:
                return !DeviceUtil.isWifi();
            case 3:
                return true;
            default:
                return false;
        }
    }

    protected void preloadImages(List<Image> imgs) {
        // The global switch defaults to 1, so preloading runs unless the config sets another
        // value.
        boolean isImagePreDownloadSwitch = RemoteEngine.getInstance().getConfig().getGlobalInt("image_pre_download_switch", 1) == 1;
        if (!isImagePreDownloadSwitch) {
            return;
        }
        // Both callbacks are empty, so a failed preload is not retried or reported from here.
        ImageDownloadUtil.preloadImages(imgs, new ImageDownloadUtil.ImageDownloadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    protected boolean isVideoAsImageAd() {
        // A downgrade decision forces true. Otherwise the ADN-specific key (default 1) must be 1
        // and the request must ask for video shown as image.
        return AdDowngradeManager.getInstance().shouldDowngrade(adRequest) ? true :
                (1 == adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), getVideoAsImageAdKey(), 1) &&
                        adRequest.getRequestInfo().useVideoAdAsImageAd);
    }

    /**
     * 根据adn获取视频广告按图片广告展示的配置项
     */
    private String getVideoAsImageAdKey() {
        // ADN ids 1, 2 and 7 each read their own key, and every other id shares the default key.
        switch (getAdnInfo().getAdnId()) {
            case 1:
                return "hc_video_as_image";
            case 2:
                return "bu_video_as_image";
            case 7:
                return "bd_video_as_image";
        }
        return "default_video_as_image";
    }

    protected CacheItem getCacheItem() {
        // The pool is picked by the request and looked up by this ADN's placement id.
        return CachePoolManager.getCachePool(adRequest).getCacheItem(adnInfo.getPlacementId());
    }

    protected List<CacheItem> getCacheItems() {
        return CachePoolManager.getCachePool(adRequest).getCacheItems(adnInfo.getPlacementId());
    }

    protected boolean isCtaTextValid(String ctaText) {
        // Text is accepted only when the config allows ADN-supplied CTA text (default 1) and the
        // text is non-empty with at most 6 characters. For example, "Open" passes and "Install"
        // (7) fails.
        boolean isFromAdn = adRequest.getEngine().getConfig().getInt(adnInfo.getSlotKey(), adnInfo.getAdnId(),
                "noah_ctatext_fromadn", 1) == 1;
        if (isFromAdn && StringUtil.isNotEmpty(ctaText) && ctaText.length() <= 6) {
            return true;
        }
        return false;
    }

    @Override
    public void unregister(AdAdapter adAdapter) {

    }

    @Override
    public void setMute(AdAdapter adAdapter, View view, boolean mute) {

    }

    @Override
    public void destroyAdIconView(AdAdapter adAdapter, View view) {

    }

    @Override
    public void deleteLocal(AdAdapter adAdapter) {
    }

    @Override
    public void showFromSdk(AdAdapter adAdapter) {
    }

    protected JSONObject getTemplate(int adType) {
        JSONObject template = null;
        // A template is sought only when templates are enabled for the slot and the request has a
        // render bridge. With no match, the debug hook's template is returned.
        if (getEngine().getConfig().isTemplateEnabled(adRequest.getSlotKey()) && adRequest.getRenderBridge() != null) {
            template = adRequest.getRenderBridge().findMatchTemplate(adType);
            if (template != null) {
                RunLog.i("Noah-Core", adRequest.getSlotKey() + " findMatchTemplate current template type :" + adType);
                return template;
            }
        }
        return SdkDebugEnvoy.getInstance().getHookTemplate();
    }

    /**
     * 创建一个视图容器，用于将多图、组图产品的多张图片填充显示
     *
     * @param context  上下文
     * @param images 图片集合
     */
    protected ViewGroup createImageContainerView(Context context, List<Image> images, AdAdapter adAdapter) {
        // 已为该广告创建过容器时，先销毁旧容器
        if (imageContainers.get(adAdapter) != null) {
            INativeInternalImageContainer nativeInternalImageContainer = imageContainers.get(adAdapter);
            if (nativeInternalImageContainer != null) {
                nativeInternalImageContainer.destroy();
            }
        }
        // Both the style and the creative type come from the adapter's ad info and are passed to
        // the render bridge.
        int noahStyle = adAdapter.getAdInfo().getNoahStyle();
        INativeInternalImageContainer internalImageContainer = createImageContainer(context, images, adAdapter.getAdInfo().getCreateType(), noahStyle);
        if (internalImageContainer != null) {
            imageContainers.put(adAdapter, internalImageContainer);
        }
        // The cast relies on the bridge's container being a ViewGroup. A null container is
        // returned as null.
        return (ViewGroup) internalImageContainer;
    }

    /**
     * 通过渲染桥获取对应的容器view
     */
    protected INativeInternalImageContainer createImageContainer(Context context, List<Image> images, int type, int noahStyle) {
        // Without a render bridge no container can be built, so callers get null.
        if (adRequest.getRenderBridge() != null) {
            return adRequest.getRenderBridge().createInternalImageContainer(context, images, type, noahStyle);
        }
        return null;
    }

    /**
     * Play type 2 maps to 4 for video and 3 for image, and any other value maps to 2 or 1. For
     * example, selectPlayType(2, true) gives 4.
     */
    protected static int selectPlayType(int playType, boolean hasVideo) {
        if (hasVideo) {
            return getVideoPlayType(playType);
        } else {
            return getImagePlayType(playType);
        }
    }

    protected static int getVideoPlayType(int playType) {
        if (playType == 2) {
            return 4;
        }
        return 2;
    }

    protected static int getImagePlayType(int playType) {
        if (playType == 2) {
            return 3;
        }
        return 1;
    }
}
