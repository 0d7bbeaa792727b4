/*
 * Resolves resource ids by name and type at runtime, each typed getter forwarding to one lookup in
 * the context's own package.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks the app's resources up by name, in the app's own package. A missing name gives id 0.
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        // An unknown name gives id 0 here, which getDrawable rejects with
        // Resources.NotFoundException.
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }

    private static int getIdentifier(Context context, String name, String type) {
        // For example, getLayoutId(context, "ad_view") resolves layout/ad_view in the context's
        // package, or 0 if absent.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
