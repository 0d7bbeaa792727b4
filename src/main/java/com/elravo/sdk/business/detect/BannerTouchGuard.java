/*
 * Hosts a banner container at the bottom of a full-size frame and swallows touch gestures that
 * begin outside a set of allowed views. The constructor gets the container from the engine's
 * strategy provider and wraps it. When the container has the default tag, the wrapper is a fixed
 * 106 dp strip with a background color; otherwise it wraps its content and takes a bottom margin
 * from the provider. setIgnoreViews sets the allowed views, and dispatchTouchEvent uses them on
 * each ACTION_DOWN to decide whether the rest of the gesture is consumed here.
 */
package com.elravo.sdk.business.detect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerTouchGuard extends FrameLayout {
    /**
     * Set on an intercepted ACTION_DOWN and cleared when the gesture ends; while it is true,
     * events are consumed and never reach child views.
     */
    private boolean intercepted = false;
    /**
     * Views whose on-screen area lets a touch reach the children; empty until setIgnoreViews is
     * called.
     */
    private final List<View> ignoreViews = new ArrayList<>();

    private final FrameLayout container;
    private final String bgColor;
    private final boolean passThrough;

    public BannerTouchGuard(Context context, boolean isUseShowConfig, boolean passThrough, String bgColor) {
        super(context);
        this.bgColor = bgColor;
        final FrameLayout wrapper = new FrameLayout(context);
        container = (FrameLayout) AdEngine.getStrategyProvider().getBannerContainerStrategy(context, isUseShowConfig, null, null);
        // The tag picks the layout: a default-tagged container gets a fixed 106 dp bottom strip
        // with the parsed background color, and any other container gets a wrap-content wrapper.
        if (container.getTag() instanceof String && "default_banner_tag".equals(container.getTag())) {
            wrapper.setBackgroundColor(getBannerContainerBgColor());
            this.addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, dpToPxInt(106f), Gravity.BOTTOM));
        } else {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // The provider fills a four-slot array, and only index 1 is read, as the bottom
            // margin.
            int[] sideSpaceArray = new int[4];
            AdEngine.getStrategyProvider().getBannerViewSpace(context, sideSpaceArray);
            params.bottomMargin = sideSpaceArray[1];
            this.addView(wrapper, params);
        }
        // The container is centered in the wrapper, so in the 106 dp case a shorter banner sits
        // vertically centered in the colored strip.
        wrapper.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.passThrough = passThrough;
    }

    /**
     * Returns the parsed bgColor, falling back to opaque white when it is empty or
     * Color.parseColor throws on an unknown name or malformed hex.
     */
    private int getBannerContainerBgColor() {
        if (StringUtil.isNotEmpty(bgColor)) {
            try {
                return Color.parseColor(bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0xFFFFFFFF;
    }

    /**
     * Rounds to the nearest pixel, for example 106 dp at density 2.75 gives 291.5 + 0.5, which
     * truncates to 292.
     */
    private float dpToPx(float dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    private int dpToPxInt(float dp) {
        return (int) dpToPx(dp);
    }

    /**
     * Replaces any earlier list and puts the container first, so touches on the banner itself
     * always pass through; views must not be null because addAll reads it.
     */
    public void setIgnoreViews(List<View> views) {
        ignoreViews.clear();
        ignoreViews.add(container);
        ignoreViews.addAll(views);
    }

    /**
     * With passThrough false, a down outside every visible ignored view sets the flag and is
     * consumed, later moves are consumed too, and the ending event clears the flag. A down inside
     * an ignored view goes to super as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!passThrough && !isTouchInIgnoredView(ev.getX(), ev.getY())) {
                setIntercepted(true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (isIntercepted()) {
                setIntercepted(false);
                return true;
            }
        }
        return isIntercepted() || super.dispatchTouchEvent(ev);
    }

    /**
     * Adds this view's global visible top-left to the local touch point and tests the result,
     * inclusive on all edges, against each ignored view's global visible rect; for example, a
     * guard at (0, 800) with a touch at (50, 40) tests (50, 840).
     */
    private boolean isTouchInIgnoredView(float touchX, float touchY) {
        if (ignoreViews != null) {
            for (View ignoreView : ignoreViews) {
                Rect ignoreViewRect = new Rect();
                // Invisible or gone views, and views with no visible area, are skipped.
                if (ignoreView != null
                        && ignoreView.getVisibility() == View.VISIBLE
                        && ignoreView.getGlobalVisibleRect(ignoreViewRect)) {
                    Rect rootRect = new Rect();
                    getGlobalVisibleRect(rootRect);
                    float realTouchX = rootRect.left + touchX;
                    float realTouchY = rootRect.top + touchY;
                    if (realTouchX >= ignoreViewRect.left && realTouchX <= ignoreViewRect.right && realTouchY >= ignoreViewRect.top && realTouchY <= ignoreViewRect.bottom) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }

    private boolean isIntercepted() {
        return intercepted;
    }
}
