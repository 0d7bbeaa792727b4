/*
 * Base for ad layouts that look up their child views by resource name instead of compiled ids.
 * inflateLayout inflates a named layout into rootView and then tags the known views with fixed
 * integer tags. The getters resolve each view through ResUtil on every call. getClickableViews
 * gathers whichever of those views the layout actually contains.
 */
package com.elravo.sdk.business.render.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.util.LayoutInflaterUtil;
import com.elravo.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:   自渲染或模板的基类
 *
 */
public abstract class BaseTemplate {

    /**
     * Stays null until inflateLayout runs; every view getter reads through it.
     */
    protected View rootView;

    /**
     * 加载模板布局
     */
    protected void inflateLayout(Context context, String layoutName) {
        // The layout is inflated with no parent, so the root is not attached here; the caller adds
        // it to a container.
        rootView = LayoutInflaterUtil.getInflater(context)
                .inflate(ResUtil.getLayoutId(context, layoutName), null);
        // Tagging must follow inflation, because tagViews looks views up through rootView.
        tagViews();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 获取关闭按钮
     */
    public View getCloseView() {
        return findViewByName("noah_native_ad_close");
    }

    /**
     * 获取Call To Action
     */
    public View getCtaView() {
        return findViewByName("noah_native_ad_call_to_action");
    }


    /**
     * 获取title
     */
    public View getTitleView() {
        return findViewByName("noah_noah_native_ad_title");
    }

    /**
     * 获取Description
     */
    public View getDescriptionView() {
        return findViewByName("noah_native_ad_description");
    }

    /**
     * 获取Source
     */
    public View getSourceView() {
        return findViewByName("noah_native_ad_source");
    }


    /**
     * 获取媒体控件
     */
    public ViewGroup getMediaView() {
        return (ViewGroup) findViewByName("noah_native_ad_media_view");
    }

    /**
     * 获取icon容器
     */
    public ViewGroup getIconView() {
        return (ViewGroup) findViewByName("noah_native_ad_icon");
    }

    public View findViewByName(String viewName) {
        // The id is resolved by name at call time. A name missing from the layout yields a null
        // view, and a null rootView throws.
        return rootView.findViewById(ResUtil.getViewId(rootView.getContext(), viewName));
    }

    /**
     * Views are added in the order CTA, title, description, media, icon, skipping absent ones. The
     * close and source views are never included.
     */
    public List<View> getClickableViews() {
        View ctaView = getCtaView();
        View titleView = getTitleView();
        View descriptionView = getDescriptionView();

        ViewGroup mediaView = getMediaView();
        ViewGroup iconView = getIconView();

        List<View> clickableViews = new ArrayList<View>();
        if (ctaView != null) {
            clickableViews.add(ctaView);
        }
        if (titleView != null) {
            clickableViews.add(titleView);
        }
        if (descriptionView != null) {
            clickableViews.add(descriptionView);
        }
        if (mediaView != null) {
            clickableViews.add(mediaView);
        }
        if (iconView != null) {
            clickableViews.add(iconView);
        }

        return clickableViews;
    }

    /**
     * Returns null, not an empty list, unless a subclass overrides it.
     */
    public List<View> getExtraViews() {
        return null;
    }

    /**
     * 给模板内的view打上tag
     */
    protected void tagViews() {
        // 添加CTA区域标记
        View ctaView = getCtaView();
        // 添加Title区域标记
        View titleView = getTitleView();
        // 添加描述区域标记
        View descriptionView = getDescriptionView();
        View closeBtView = getCloseView();
        // 添加部分区域标记
        ViewGroup mediaView = getMediaView();
        ViewGroup iconView = getIconView();
        // Each region gets a fixed integer tag: CTA 600, icon 601, title 602, description 603,
        // media 604, close 609. Views missing from the layout are skipped.
        if (ctaView != null) {
            ctaView.setTag(600);
        }
        if (titleView != null) {
            titleView.setTag(602);
        }
        if (descriptionView != null) {
            descriptionView.setTag(603);
        }
        if (mediaView != null) {
            mediaView.setTag(604);
        }
        if (iconView != null) {
            iconView.setTag(601);
        }
        if (closeBtView != null) {
            closeBtView.setTag(609);
        }
    }
}
