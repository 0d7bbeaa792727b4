/*
 * Shows a looping hint of two arrows that rise while fading, used above the banner in the
 * swipe-with-button view. The constructor inflates the two-arrow layout. startAnimation takes the
 * travel from arrow1's Y translation, stores it in the inherited fields, and runs one repeating
 * move-and-fade set per arrow, with the second one delayed.
 */
package com.elravo.adn.extend.view.slideunlock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.sdk.util.ResUtil;

/**
 * 垂直滑动动画
 */

public class VerticalTwoArrowSlideView extends BaseArrowSlideView {

    public VerticalTwoArrowSlideView(ExtendBaseCreateParams params) {
        super(params);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_unlock_vertical_two_arrow_layout"),
                        this, true);
    }

    @Override
    protected void startAnimation() {

        ImageView arrow1 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow1"));
        ImageView arrow2 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow2"));

        startPosition = arrow1.getTranslationY();
        // The travel is 45 dp upward, half the span of the four-arrow hint. It is set before the
        // sets are built because createArrowAnimator reads these fields.
        endPosition = arrow1.getTranslationY() - DisplayUtil.dip2px(getContext(), 45.0F);

        AnimatorSet arrow1Set = createArrowAnimator(arrow1);
        AnimatorSet arrow2Set = createArrowAnimator(arrow2);

        // The 166 ms delay applies only to the first start, so the two arrows stay offset by that
        // much on every later cycle.
        arrow2Set.setStartDelay(166L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(arrow1Set, arrow2Set);
        animatorSet.start();

    }

    private AnimatorSet createArrowAnimator(final ImageView imageView) {

        // Four keyframes split the 1000 ms into steps of about 333 ms: alpha fades in from 0 to 1,
        // fades back to 0, then holds at 0 for the last third.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView,
                "alpha", 0.0F, 1.0F, 0.0F, 0.0F);
        alphaAnimator.setDuration(1000L);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(imageView,
                "translationY", startPosition, endPosition);
        translateAnimator.setDuration(1000L);
        translateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        return animatorSet;
    }

}
