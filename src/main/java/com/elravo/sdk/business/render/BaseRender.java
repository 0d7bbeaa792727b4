/*
 * Base for ad views, built on BaseTemplate's by-name lookups of views under rootView. The
 * constructor builds the content view through the subclass's createContentView and makes it the
 * root. Containers and click views set by a subclass then win over those lookups. The many empty
 * or false-returning hooks are defaults that subclasses override for their own layout.
 */
package com.elravo.sdk.business.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.api.AdRenderParam;
import com.elravo.api.ISdkBridge;
import com.elravo.api.bean.TemplateExpand;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.sdk.business.render.template.BaseTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:   渲染的基类: 自渲染(内容布局)或模板(宿主的模板view)
 */
public abstract class BaseRender extends BaseTemplate {

    protected Context context;
    protected ISdkBridge bridge;
    protected int renderType;
    protected View contentView;
    protected int templateId;
    protected View templateView;
    protected FrameLayout wrapperView;
    protected ViewGroup mediaContainer;
    protected ViewGroup iconContainer;
    protected View extraContainer;
    /**
     * Filled by registerClickView with no nulls or duplicates; read by getClickableViews.
     */
    protected final List<View> clickViews = new ArrayList<>();

    /**
     * Leaves rootView unset, so the getters below return only the fields a subclass sets.
     */
    public BaseRender() {
    }

    /**
     * Creates the content view and tags its views, so the by-name lookups of BaseTemplate work on it.
     */
    public BaseRender(Context context, ISdkBridge bridge, int renderType) {
        this.context = context;
        this.bridge = bridge;
        this.renderType = renderType;
        // Runs from this constructor, before the subclass's own field initializers; it must set
        // contentView, and leaving it null skips the tagging.
        createContentView();
        rootView = contentView;
        if (rootView != null) {
            tagViews();
        }
    }

    public void createContentView() {
    }

    protected void registerClickView(View view) {
        if (view != null && !clickViews.contains(view)) {
            clickViews.add(view);
        }
    }

    /**
     * The views registered while rendering; without any, the content view's by name.
     */
    @Override
    public List<View> getClickableViews() {
        // With no registered views and no root, the empty list itself is returned.
        return clickViews.isEmpty() && rootView != null ? super.getClickableViews() : clickViews;
    }

    @Override
    public ViewGroup getMediaView() {
        // A set mediaContainer wins; without a root view the field is returned even when null,
        // since there is nothing to look up.
        return mediaContainer != null || rootView == null ? mediaContainer : super.getMediaView();
    }

    @Override
    public ViewGroup getIconView() {
        return iconContainer != null || rootView == null ? iconContainer : super.getIconView();
    }

    /**
     * The image view in the media view, where the cover shows.
     */
    public ImageView getImageView() {
        // Works on whichever media view getMediaView picks, so a subclass container takes
        // precedence over the by-name one.
        return RenderUtil.imageViewIn(getMediaView());
    }

    /**
     * No template here has a logo view of its own.
     */
    public View getAdLogoView() {
        return null;
    }

    public View getAssetView() {
        return contentView;
    }

    public View getWrapperView() {
        // Falls back to the content view when no wrapper was built.
        return wrapperView != null ? wrapperView : contentView;
    }

    public boolean isMarginWrapperEnabled() {
        return false;
    }

    public String getTitleSuffix() {
        return "";
    }

    public void onVideoSizeChanged(int width, int height, boolean isFullscreen) {
    }

    public void onImageLoaded(Image image) {
    }

    public void applyAdLogo() {
    }

    public void bindAssets(INativeAssets assets, AdRenderParam param) {
    }

    public void onAssetsBound(INativeAssets assets) {
    }

    public boolean showsDownloadBar() {
        return false;
    }

    public boolean showsCountdown() {
        return false;
    }

    public boolean showsAdLogo() {
        return false;
    }

    public TemplateExpand getTemplateExpand() {
        return null;
    }

    public void alignSourceMargin() {
    }

    public void bindView(boolean fromNoahCreate, String startKey, View contentView, int loc) {
    }
}
