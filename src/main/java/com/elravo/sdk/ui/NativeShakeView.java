/*
 * A view that plays a rotation wobble each time it is attached to a window, lasting the duration
 * given at construction.
 */
package com.elravo.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The shake hint on a native ad: once shown, it wobbles for its duration.
 */
public class NativeShakeView extends View {

    private final long durationMs;

    public NativeShakeView(Context context, long durationMs) {
        super(context);
        this.durationMs = durationMs;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotates about the view's center; both pivots are half of its own size.
        RotateAnimation wobble = new RotateAnimation(-15f, 15f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        wobble.setDuration(durationMs);
        // Gives one wobble cycle per 500 ms of duration. For example, 2000 ms gives 4 cycles;
        // below 500 ms there is less than one full cycle.
        wobble.setInterpolator(new CycleInterpolator(durationMs / 500f));
        startAnimation(wobble);
    }
}
