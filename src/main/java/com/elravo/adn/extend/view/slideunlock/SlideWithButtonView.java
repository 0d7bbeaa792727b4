/*
 * Shows a swipe-up area with a two-arrow hint above a tappable banner button. It turns an upward
 * fling, or a tap, into either params.callback.onSlideUnlock() or the stored click listener. The
 * params constructor inflates the layout, inserts the arrows first in the container, appends the
 * banner, pads the container and builds the gesture detector. onTouchEvent sends every event to
 * that detector, and the tap handler checks the banner's on-screen bounds itself, because
 * setOnClickListener only stores the listener.
 */
package com.elravo.adn.extend.view.slideunlock;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.sdk.util.ResUtil;

/**
 * 上滑点击 view
 */

public class SlideWithButtonView extends FrameLayout {

    public static final String TAG = SlideWithButtonView.class.getSimpleName();
    /**
     * Null when the Context-only constructor is used; in that case nothing is set up and
     * onTouchEvent falls back to the FrameLayout behaviour.
     */
    private SlideButtonParams params;
    private GestureDetector gestureDetector;

    protected float slideDistance;

    private LinearLayout container;
    private LinearLayout bannerContainer;
    /**
     * Stored by setOnClickListener and called only from onSingleTapUp, and only when the tap lands
     * inside the banner.
     */
    private View.OnClickListener clickListener;

    private float defaultSlideDistance = 50;

    /**
     * Builds an empty view: no layout, banner or gesture detector is created.
     */
    public SlideWithButtonView(Context context) {
        super(context);
    }

    public SlideWithButtonView(SlideButtonParams params) {
        super(params.context);
        this.params = params;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_with_btn_unlock_layout"),
                        this, true);
        VerticalTwoArrowSlideView arrowSlideView = new VerticalTwoArrowSlideView(params);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout arrowContainer = findViewById(ResUtil.getViewId(getContext(), "noah_container"));
        // The arrow hint is always added and goes in first, so the banner added next follows it.
        arrowContainer.addView(arrowSlideView, 0, layoutParams);

        addBannerButton();

        int top = DisplayUtil.dip2px(getContext(), 22);
        int bottom;
        // The bottom padding is 74 dp in full screen and 30 dp otherwise; the top padding is 22 dp
        // in both cases.
        if (params.isFullScreen) {
            bottom = DisplayUtil.dip2px(getContext(), 74);
        } else {
            bottom = DisplayUtil.dip2px(getContext(), 30);
        }

        container = findViewById(ResUtil.getViewId(getContext(), "noah_container"));
        container.setPadding(0, top, 0, bottom);

        updateSlideThreshold();
    }

    /**
     * Builds the banner in code: a 56 dp tall row with 34 dp side margins and 16 dp above it,
     * holding one white single-line label at 16 dp. bannerContainer is kept so that setTag and the
     * tap bounds check can reach it.
     */
    private void addBannerButton() {
        String buttonText = params.buttonText;

        bannerContainer = new LinearLayout(getContext());
        bannerContainer.setBackgroundResource(ResUtil.getDrawableId(getContext(), "noah_splash_click_banner"));
        bannerContainer.setPadding(DisplayUtil.dip2px(getContext(), 20), 0, DisplayUtil.dip2px(getContext(), 14), 0);
        bannerContainer.setOrientation(LinearLayout.HORIZONTAL);
        bannerContainer.setGravity(Gravity.CENTER_VERTICAL);

        TextView bannerTxtView = new TextView(getContext());
        bannerTxtView.setGravity(Gravity.CENTER);
        bannerTxtView.setTextColor(Color.WHITE);
        bannerTxtView.setSingleLine();
        bannerTxtView.setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 1));
        bannerTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // TextUtils.isEmpty treats null and "" alike, so either one shows the built-in prompt.
        if (TextUtils.isEmpty(buttonText)) {
            bannerTxtView.setText("上滑或点击按钮了解更多内容");
        } else {
            bannerTxtView.setText(buttonText);
        }
        FrameLayout.LayoutParams txtParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        bannerContainer.addView(bannerTxtView, txtParams);
        LinearLayout.LayoutParams bannerParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(getContext(), 56));
        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerParams.topMargin = DisplayUtil.dip2px(params.context, 16);
        bannerParams.leftMargin = DisplayUtil.dip2px(params.context, 34);
        bannerParams.rightMargin = DisplayUtil.dip2px(params.context, 34);
        LinearLayout container = findViewById(ResUtil.getViewId(getContext(), "noah_container"));
        container.addView(bannerContainer, bannerParams);

    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (bannerContainer != null) {
            bannerContainer.setTag(tag);
        }
    }

    /**
     * Sets the threshold from params.slideThreshold, or from the 50 dp default when it is not
     * positive, and replaces the detector on each call.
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
                // Returning true on down keeps the detector receiving the rest of the gesture, so
                // taps and flings can be detected.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // If bannerCanClick is set and a callback exists, any tap unlocks. Otherwise the
                // tap goes to the listener only when it falls strictly inside the banner; if
                // bannerCanClick is set but the callback is null, that banner check is used too.
                if (SlideWithButtonView.this.params.bannerCanClick && SlideWithButtonView.this.params.callback != null) {
                    SlideWithButtonView.this.params.callback.onSlideUnlock();
                } else if (bannerContainer != null && clickListener != null) {
                    int[] location = new int[2];
                    bannerContainer.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // Raw coordinates are screen-based, which matches getLocationOnScreen. For a
                    // banner at (34, 1500) that is 300 by 112 px, a tap at (100, 1550) hits it,
                    // while a tap exactly on an edge misses because the comparisons are strict.
                    if (e.getRawX() > x && e.getRawX() < x + bannerContainer.getWidth() && e.getRawY() > y && e.getRawY() < y + bannerContainer.getHeight()) {
                        clickListener.onClick(bannerContainer);
                    }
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
                // The start point is checked before the distance, so a long swipe that starts
                // above the line from getSlideStartYByCd is ignored.
                if (e1.getY() < getSlideStartYByCd()) {
                    return false;
                }

                // Only upward flings count: from y 900 to y 750 gives 150, which unlocks when
                // slideDistance is 100 px; a downward fling is negative and returns false.
                float verticalDistance = e1.getY() - e2.getY();
                if (verticalDistance > slideDistance) {
                    Log.d(TAG, "上滑 " + verticalDistance);

                    if (params.callback != null) {
                        params.callback.onSlideUnlock();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Does not call super, so the view does not become clickable through the normal path;
        // clicks arrive only through onSingleTapUp.
        this.clickListener = listener;
    }

    /**
     * params.verticalSlideArea must not be null, because a switch on a null String throws
     * NullPointerException. container.getTop() is measured from the container's parent.
     */
    private int getSlideStartYByCd() {
        int viewEnd = 0;
        switch (params.verticalSlideArea) {
            case "1":
                // "1" lets flings start from halfway down to the container's top: a top of 1200
                // gives a line at 600.
                viewEnd = container.getTop() / 2;
                break;
            case "2":
                // "2" accepts a start anywhere in the view.
                viewEnd = 0;
                break;
            default:
                viewEnd = container.getTop();
                break;
        }
        return viewEnd;
    }

    /**
     * The create params with an extra banner label; a null or empty label falls back to the
     * built-in prompt.
     */
    public static class SlideButtonParams extends ExtendBaseCreateParams {
        public String buttonText;
    }
}
