package com.elravo.adn.extend.view.slideunlock;

import android.widget.FrameLayout;

import com.elravo.adn.extend.ExtendBaseCreateParams;

/**
 * Arrows that hint at the slide direction. A subclass inflates its arrows in its constructor; the
 * animation starts once the view is attached.
 */
public abstract class BaseArrowSlideView extends FrameLayout {

    protected float startPosition;
    protected float endPosition;

    public BaseArrowSlideView(ExtendBaseCreateParams params) {
        super(params.context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach, so startAnimation must cope with being called again after a
        // detach and reattach.
        startAnimation();
    }

    protected abstract void startAnimation();
}
