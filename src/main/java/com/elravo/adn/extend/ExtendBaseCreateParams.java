package com.elravo.adn.extend;

import android.content.Context;

/**
 * What a caller gives an interactive view when creating it.
 */
public class ExtendBaseCreateParams {
    public Context context;
    public InteractiveCallback callback;
    /** One of the SLIDE_UNLOCK_* values of {@link com.elravo.adn.extend.constant.ExtendConstants.ShakeRotationType}. */
    public String slideUnlockType;
    public boolean isFullScreen;
    /** Slide distance in dp; 0 or less takes the view's default. */
    public float slideThreshold;
    /** A tap counts as the interaction too. */
    public boolean bannerCanClick;
    /** Where a slide may start: "1" the lower half, "2" anywhere, other values below the container top. */
    public String horizontalSlideArea = "0";
    public String verticalSlideArea = "0";
}
