package com.elravo.sdk.business.render;

import android.content.Context;

import com.elravo.sdk.business.render.delegate.TemplateType;
import com.elravo.sdk.util.StringUtil;

public class SdkRenderUtil {

    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtil.isNotEmpty(s);
    }

    public static boolean isLiveTemplate(int templateId) {
        return templateId == TemplateType.LIVE.getValue();
    }

    /**
     * TemplateType names no TV template, so none is one.
     */
    public static boolean isTvTemplate(int templateId) {
        return false;
    }

    /**
     * The TV templates show only the watchers, the others followers and watchers.
     */
    public static boolean isOnlyShowWatchOut(int templateId) {
        return isTvTemplate(templateId);
    }

    /**
     * The count is coloured where the text starts with it: the watchers-only text.
     */
    public static boolean isSpanWatchOutColor(int templateId) {
        return isOnlyShowWatchOut(templateId);
    }

    /**
     * The small templates (left image, three images) name the source in short.
     */
    public static boolean isShortSource(int templateId) {
        return templateId == TemplateType.LEFT_IMAGE_RIGHT_TEXT.getValue() || templateId == TemplateType.THREE_IMAGE.getValue();
    }

    public static int getDeviceWidth(Context context) {
        // Pixels across the screen in its current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The density scale (e.g. 2.0 on a 320 dpi screen), not dots per inch.
     */
    public static float getDeviceDpi(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * A TV template is as wide as the screen less 12dp each side, in 16:9.
     */
    public static int getTvTemplateWidth(Context context) {
        // E.g. 1080px wide at density 3: 1080 - 36*2 = 1008.
        return getDeviceWidth(context) - RenderHelper.dp2px(context, 12) * 2;
    }

    public static int getTvTemplateHeight(Context context) {
        // Integer maths: 1008*9/16 = 567.
        return getTvTemplateWidth(context) * 9 / 16;
    }
}
