/*
 * Shows a looping hint of four arrows that slide right while fading, for horizontal
 * slide-to-unlock. The constructor inflates the arrow layout into this view. startAnimation reads
 * arrow1's X translation, stores the start and end positions in the inherited fields, and builds
 * one move-and-fade set per arrow from them, with the later arrows staggered.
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
 * 水平滑动动画
 */

public class HorizontalArrowSlideView extends BaseArrowSlideView {

    public HorizontalArrowSlideView(ExtendBaseCreateParams params) {
        super(params);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_unlock_horizontal_layout"),
                        this, true);
    }

    @Override
    protected void startAnimation() {

        ImageView arrow1 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow1"));
        ImageView arrow2 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow2"));
        ImageView arrow3 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow3"));
        ImageView arrow4 = findViewById(ResUtil.getViewId(getContext(), "noah_arrow4"));

        // Both positions are taken from arrow1 alone and are read by createArrowAnimator, so they
        // must be set before any set is built; all four arrows travel the same span, 90 dp to the
        // right.
        startPosition = arrow1.getTranslationX();
        endPosition = arrow1.getTranslationX() + DisplayUtil.dip2px(getContext(), 90.0F);

        AnimatorSet arrow1Set = createArrowAnimator(arrow1);

        AnimatorSet arrow2Set = createArrowAnimator(arrow2);
        // The 166, 333 and 500 ms delays space the arrows about a sixth of a second apart within
        // each 1000 ms cycle; the delay affects only the first start, and after that each child
        // animator repeats on its own.
        arrow2Set.setStartDelay(166L);

        AnimatorSet arrow3Set = createArrowAnimator(arrow3);
        arrow3Set.setStartDelay(333L);

        AnimatorSet arrow4Set = createArrowAnimator(arrow4);
        arrow4Set.setStartDelay(500L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(arrow1Set, arrow2Set, arrow3Set, arrow4Set);
        animatorSet.start();

    }

    private AnimatorSet createArrowAnimator(final ImageView imageView) {

        // Five keyframes split the 1000 ms into 250 ms steps: alpha goes 0.1 to 0.4, then 0.4 to
        // 1.0, then 1.0 to 0, then stays at 0, so the arrow is hidden for the last quarter before
        // it restarts.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView,
                "alpha", 0.1F, 0.4F, 1.0F,
                0.0F, 0.0F);
        alphaAnimator.setDuration(1000L);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(imageView,
                "translationX", startPosition, endPosition);
        translateAnimator.setDuration(1000L);
        translateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        return animatorSet;
    }

}
