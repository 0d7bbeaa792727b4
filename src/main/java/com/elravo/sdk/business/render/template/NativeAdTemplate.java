/*
 * Renders a native ad template through the host bridge, which supplies layout inflation, resource
 * ids, request info and SDK config. createContentView inflates the named layout into contentView.
 * Binding, image loading, video sizing and the ad logo are passed to RenderUtil with the bridge.
 * The download bar, countdown and ad logo flags all return false, and alignSourceMargin folds the
 * source view's spacing into the description.
 */
package com.elravo.sdk.business.render.template;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravo.api.AdRenderParam;
import com.elravo.api.ISdkBridge;
import com.elravo.api.bean.TemplateExpand;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.sdk.business.render.BaseRender;
import com.elravo.sdk.business.render.RenderUtil;

/**
 * 描述:   原生广告模板
 */
public class NativeAdTemplate extends BaseRender {

    public NativeAdTemplate(Context context, ISdkBridge hostBridge, int renderType) {
        super(context, hostBridge, renderType);
    }

    @Override
    public void createContentView() {
        // Inflated with a null parent, so the view is not attached to a container here.
        contentView = this.bridge.openLayoutInflater(context)
                .inflate(this.bridge.getLayoutId(context, "noah_sdk_template_native_ad_layout"), null);
    }

    @Override
    public boolean isMarginWrapperEnabled() {
        return this.bridge.getRequestInfo().enableMarginWrapper;
    }

    @Override
    public String getTitleSuffix() {
        // The suffix comes from the per-slot SDK config key shown, with the built-in text as the
        // default.
        return this.bridge.getSdkConfigFromBridge(this.bridge.getSlotKey(), "template_title_sufixx", " 赞助正版章节");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, boolean isFullscreen) {
        RenderUtil.updateVideoSize(getMediaView(), width, height, isFullscreen, this.bridge);
    }

    @Override
    public void onImageLoaded(Image image) {
        RenderUtil.loadImage(image, getImageView(), this.bridge);
    }

    @Override
    public void applyAdLogo() {
        RenderUtil.setAdLogo(getAdLogoView(), this.bridge);
    }

    @Override
    public void bindAssets(INativeAssets assets, AdRenderParam param) {
        RenderUtil.bindAssets(getAssetView(), assets, param, this.bridge);
        // The margin wrapper is applied after the assets are bound, switched by the request info
        // flag.
        RenderUtil.applyMarginWrapper(getWrapperView(), isMarginWrapperEnabled());
    }

    /**
     * No extra work after binding.
     */
    @Override
    public void onAssetsBound(INativeAssets assets) {

    }

    @Override
    public boolean showsDownloadBar() {
        return false;
    }

    @Override
    public boolean showsCountdown() {
        return false;
    }

    @Override
    public boolean showsAdLogo() {
        return false;
    }

    @Override
    public TemplateExpand getTemplateExpand() {
        return null;
    }

    @Override
    public void alignSourceMargin() {
        View source = getSourceView();
        if (source == null) return;
        View description = getDescriptionView();
        if (description == null) return;
        // Both views must have RelativeLayout.LayoutParams, or the casts throw ClassCastException;
        // if either view is missing, the method returns early and the source stays visible.
        int sourceLeftMargin = ((RelativeLayout.LayoutParams) source.getLayoutParams()).leftMargin;
        RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) description.getLayoutParams();
        // The description takes the source's left margin on both sides and keeps its own top and
        // bottom margins. A left margin of 16 therefore gives 16 on the left and 16 on the right.
        descParam.setMargins(sourceLeftMargin, descParam.topMargin, sourceLeftMargin, descParam.bottomMargin);
        // The source is hidden only after its margin has been copied.
        source.setVisibility(View.GONE);
    }
}
