package com.elravo.sdk.business.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.ISdkBridge;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.sdk.business.render.container.RotationCounter;
import com.elravo.sdk.business.render.delegate.RenderDelegate;
import com.elravo.sdk.util.DisplayUtil;
import com.elravo.sdk.util.StringUtil;

public class RenderHelper {

    /**
     * Picks the CTA and cover animation styles the slot rotates through (-1: none), then fills each
     * view of the template that carries a view id (600-626) as its tag, an Integer or a numeric
     * string.
     */
    public static void applyTemplateStyle(TemplateStyleBean style, View templateView, RenderDelegate delegate) {
        delegate.setCtaAnimStyle(RotationCounter.nextCtaIndex(delegate.getSlotKey(), style.rotationEnabled, style.ctaAnimStyles));
        delegate.setCoverAnimStyle(RotationCounter.nextCoverIndex(delegate.getSlotKey(), style.rotationEnabled, style.coverAnimStyles));
        fillViews(style, templateView, delegate);
    }

    /**
     * Visits the view and then its children, depth first; a tag that is neither an Integer nor a
     * numeric string counts as 0.
     */
    private static void fillViews(TemplateStyleBean style, View view, RenderDelegate delegate) {
        Object tag = view.getTag();
        int viewId = tag instanceof Integer ? (Integer) tag : tag instanceof String ? StringUtil.parseInt((String) tag, 0) : 0;
        // Only ids 600 to 626 inclusive are filled; any other tag, 0 included, is passed over.
        if (viewId >= 600 && viewId <= 626) {
            delegate.fillView(viewId, view, style.getParameter(viewId));
        }
        // A tagged group is filled and still searched, since its children may carry ids of their
        // own.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                fillViews(style, group.getChildAt(i), delegate);
            }
        }
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    /**
     * Records which template a view the SDK created shows, by start key and location.
     */
    public static void bindCreatedView(String startKey, int templateId, TemplateStyleBean style, ISdkBridge bridge, View target, int loc) {
        // The key is start key and location joined by an underscore, e.g. "abc_2"; the value is
        // the template id.
        RenderCache.getInstance().put(startKey + "_" + loc, templateId);
    }

    /**
     * Records which template the slot's host view shows.
     */
    public static void bindExistingView(TemplateStyleBean style, View target, ISdkBridge bridge) {
        // Keyed by slot key alone, so a later bind for the same slot replaces the template id kept
        // before.
        RenderCache.getInstance().put(bridge.getSlotKey(), style.getTemplateId());
    }
}
