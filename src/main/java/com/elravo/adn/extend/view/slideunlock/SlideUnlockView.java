/*
 * Shows the slide-to-unlock area of a splash screen and turns a fling or a tap on it into
 * params.callback.onSlideUnlock(). setupViews inflates the layout, adds a horizontal or vertical
 * arrow hint based on params.slideUnlockType, pads the container and then calls
 * updateSlideThreshold. That method sets the swipe distance and builds the GestureDetector that
 * onTouchEvent feeds. The fling handler uses getSlideAreaY to reject swipes that start above a
 * configured line, and that line depends on where the container has been laid out.
 */
package com.elravo.adn.extend.view.slideunlock;

import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.base.utils.ScreenUtils;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.constant.ExtendConstants;
import com.elravo.sdk.util.ResUtil;

/**
 * 滑动操作 view
 */

public class SlideUnlockView extends FrameLayout {

    public static final String TAG = SlideUnlockView.class.getSimpleName();
    private ExtendBaseCreateParams params;
    private GestureDetector gestureDetector;

    /**
     * Minimum fling length in pixels, along X or Y depending on the mode; it is set in
     * updateSlideThreshold.
     */
    protected float slideDistance;
    /**
     * Fallback threshold in dp, used when params.slideThreshold is zero or negative.
     */
    private float defaultSlideDistance = 50;

    private LinearLayout container;

    public SlideUnlockView(ExtendBaseCreateParams params) {
        super(params.context);
        this.params = params;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_unlock_layout"), this, true);
        BaseArrowSlideView arrowSlideView = null;
        // If slideUnlockType matches none of the three known values, arrowSlideView stays null and
        // no arrow hint is added, but gestures are still handled.
        if (ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_HORIZONTAL.value.equals(params.slideUnlockType)) {
            arrowSlideView = new HorizontalArrowSlideView(params);
        } else if (ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_VERTICAL.value.equals(params.slideUnlockType)
                || ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_VERTICAL_LP.value.equals(params.slideUnlockType)) {
            arrowSlideView = new VerticalArrowSlideView(params);
        }
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout arrowContainer = findViewById(ResUtil.getViewId(getContext(), "noah_container"));
        if (arrowSlideView != null) {
            // Index 0 places the arrows before any child the layout already has in the container.
            arrowContainer.addView(arrowSlideView, 0, layoutParams);
        }

        int top = DisplayUtil.dip2px(getContext(), 67);
        int bottom;
        // The bottom padding is 44 dp in full screen and 10 dp otherwise; the top padding is 67 dp
        // in both cases.
        if (params.isFullScreen) {
            bottom = DisplayUtil.dip2px(getContext(), 44);
        } else {
            bottom = DisplayUtil.dip2px(getContext(), 10);
        }

        container = findViewById(ResUtil.getViewId(getContext(), "noah_container"));
        container.setPadding(0, top, 0, bottom);

        updateSlideThreshold();
    }

    /**
     * A new GestureDetector replaces the old one on each call, so calling this again picks up a
     * changed slideThreshold. With slideThreshold 0, the 50 dp default is converted to pixels
     * instead.
     */
    protected void updateSlideThreshold() {
        if (params.slideThreshold > 0) {
            slideDistance = DisplayUtil.dip2px(params.context, params.slideThreshold);
        } else {
            slideDistance = DisplayUtil.dip2px(params.context, defaultSlideDistance);
        }

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector keep receiving the move and up events
                // of this gesture, without which taps and flings would not be detected.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap unlocks only when bannerCanClick is set. It returns false, so the tap is
                // not reported as consumed.
                if (SlideUnlockView.this.params.bannerCanClick && SlideUnlockView.this.params.callback != null) {
                    SlideUnlockView.this.params.callback.onSlideUnlock();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // Distances are start minus end, so a positive horizontalDistance means the finger
                // moved left and a positive verticalDistance means it moved up.
                float horizontalDistance = e1.getX() - e2.getX();
                float verticalDistance = e1.getY() - e2.getY();

                // Horizontal mode accepts either direction. With slideDistance 100 px, a fling
                // from x 400 to x 250 gives 150 and passes; a fling from 250 to 400 gives -150,
                // which also passes.
                if (ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_HORIZONTAL.value.equals(params.slideUnlockType)
                        && (horizontalDistance > slideDistance
                        || horizontalDistance < -slideDistance)) {
                    Log.d(TAG, "左右滑 " + horizontalDistance);
                    // The fling must start at or below the line for horizontalSlideArea; a start
                    // above it is ignored even if the swipe was long enough.
                    if (e1.getY() < getSlideAreaY(SlideUnlockView.this.params.horizontalSlideArea)) {
                        return false;
                    }

                    if (SlideUnlockView.this.params.callback != null) {
                        SlideUnlockView.this.params.callback.onSlideUnlock();
                    }
                    return true;
                } else if ((ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_VERTICAL.value.equals(params.slideUnlockType)
                        || ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_VERTICAL_LP.value.equals(params.slideUnlockType))
                        && verticalDistance > slideDistance) {
                    Log.d(TAG, "上滑 " + verticalDistance);

                    if (e1.getY() < getSlideAreaY(SlideUnlockView.this.params.verticalSlideArea)) {
                        return false;
                    }

                    if (SlideUnlockView.this.params.callback != null) {
                        SlideUnlockView.this.params.callback.onSlideUnlock();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The result is whatever the detector returns, which is true for the down event because
        // onDown returns true.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * slideArea must not be null, because a switch on a null String throws NullPointerException.
     * The result is compared with a touch Y in this view's coordinates, while getTop and getBottom
     * are measured from the container's parent.
     */
    private int getSlideAreaY(String slideArea) {
        int viewEnd = 0;
        switch (slideArea) {
            case "1":
                // "1" gives the container's bottom minus half the screen height. On a 2000 px
                // screen with the bottom at 1900 the line is 900, and when the result is negative
                // every start point passes.
                viewEnd = container.getBottom() - ScreenUtils.getScreenHeight(getContext()) / 2;
                break;
            case "2":
                // "2" returns 0, so a fling starting anywhere in the view qualifies.
                viewEnd = 0;
                break;
            default:
                // Any other value requires the fling to start at or below the container's top
                // edge.
                viewEnd = container.getTop();
                break;
        }
        return viewEnd;
    }

}
