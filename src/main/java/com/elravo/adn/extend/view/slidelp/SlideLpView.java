/*
 * Hosts a splash landing panel: an info column with a slide hint and, when a URL is given, a
 * SlideLpWebView parked one screen height below, out of view. dispatchTouchEvent tracks vertical
 * drags that begin below a start line. It moves the web panel so its top follows the finger and
 * reports progress through onSlideProgress. On release it animates the panel up to four fifths of
 * the screen height minus the status bar. Until reachedTop is set, most touches are consumed here;
 * afterwards they reach the children, so the web panel handles its own dragging and exit. The
 * flags webOpened, reachedTop, slideDone and ignoreTouch carry this state from one touch event to
 * the next.
 */
package com.elravo.adn.extend.view.slidelp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.base.utils.ScreenUtils;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.view.slideunlock.VerticalArrowSlideView;
import com.elravo.sdk.util.ResUtil;

/**
 * 滑动落地页整体,包括主界面和webview
 */
public class SlideLpView extends FrameLayout {

    public static final String TAG = "SlideLp-Main";
    private SlideLpParams params;

    /**
     * rootContainer gets a dimmed background on the first slide, infoContainer is hidden once the
     * panel settles at the top, and unlockView's top edge marks where a slide may start.
     */
    private View rootContainer, infoContainer, unlockView;
    private SlideLpWebView webView;

    /**
     * Translation applied to the web panel while dragging; it is negative and equals finger y
     * minus the screen height.
     */
    private float slideOffset;
    /**
     * webOpened means a drag has shown the panel, reachedTop routes events to the children,
     * slideDone means animateToTop has finished, and ignoreTouch is set while that animation runs.
     */
    private boolean webOpened, reachedTop, slideDone, ignoreTouch;
    private boolean dimmed;
    private boolean startInSlideArea; // 是否在滑动区域内开始

    /**
     * Minimum vertical travel before a drag starts revealing the panel: params.slideThreshold in
     * dp, or 50 dp when that value is not positive.
     */
    protected float slideThresholdPx;

    private float downY = 0f;
    private float defaultThresholdDp = 50f;// 外部未设置阈值时时错误兜底

    /**
     * Zero means the value has not been computed yet.
     */
    private int topMarginCache, windowHeightCache;// 边界值缓存
    private GestureDetector gestureDetector;

    public SlideLpView(SlideLpParams params) {
        super(params.context);
        this.params = params;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_lp_layout"), this, true);
        rootContainer = findViewById(ResUtil.getViewId(getContext(), "noah_rootContainer"));
        infoContainer = findViewById(ResUtil.getViewId(getContext(), "noah_infoContainer"));

        // The slide hint is inserted first in the info column; its top edge later decides where a
        // slide may begin (see getSlideStartYByCd).
        unlockView = new VerticalArrowSlideView(params);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout) infoContainer).addView(unlockView, 0, layoutParams);

        // Without a URL no web panel exists; drags then only dim the background and report
        // progress, and every release is treated as a tap.
        if (!TextUtils.isEmpty(params.url)) {
            attachWebView();
        }

        int topPadding = DisplayUtil.dip2px(getContext(), 67f);
        int bottomPadding = DisplayUtil.dip2px(getContext(), 44f);

        // Layouts that are not full screen use 10 dp of bottom padding instead of 44 dp.
        if (!params.isFullScreen) {
            bottomPadding = DisplayUtil.dip2px(getContext(), 10f);
        }

        infoContainer.setPadding(0, topPadding, 0, bottomPadding);
        // 让事件分发到这里来
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "splash_lp_main onClick");
            }
        });

        if (params.slideThreshold > 0) {
            slideThresholdPx = DisplayUtil.dip2px(params.context, params.slideThreshold);
        } else {
            slideThresholdPx = DisplayUtil.dip2px(params.context, defaultThresholdDp);
        }
    }

    private void attachWebView() {
        if (webView == null) {
            webView = new SlideLpWebView(getContext(), params);
        }
        if (webView.getParent() != null) {
            return;
        }
        ViewGroup webContainer = findViewById(ResUtil.getViewId(getContext(), "noah_webContainer"));
        // The panel is as tall as the screen and pushed down by one screen height. At translationY
        // 0 it sits just out of view, and a translation of y minus the screen height puts its top
        // edge at y.
        LayoutParams topParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWindowHeight());
        topParams.topMargin = getWindowHeight();
        webView.setVisibility(INVISIBLE);
        webContainer.addView(webView, -1, topParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While animateToTop runs, every event is swallowed so a new gesture cannot disturb the
        // snap.
        if (ignoreTouch) {
            return true;
        }

        // Once the panel has settled, this view stops intercepting and the web panel receives
        // events normally.
        if (slideDone) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A drag counts only if it starts below the start line. With unlockView's top at
                // 1200 and the default area, a touch at y 1300 qualifies and one at 1100 does not.
                startInSlideArea = downY > getSlideStartYByCd();
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动距离小于slideThreshold不触发上滑
                float moveY = Math.abs(ev.getY() - downY);
                Log.d(TAG, "moveY: " + moveY);
                // Before the panel is visible, moves shorter than slideThresholdPx and gestures
                // that began above the line pass through to the children; once the panel is open,
                // any distance moves it.
                if (!startInSlideArea || (!webOpened && moveY < slideThresholdPx)) {
                    return super.dispatchTouchEvent(ev);
                }

                // 计算webview相对底部的偏移，在可滑动范围内跟随手指
                slideOffset = -(getWindowHeight() - ev.getY());
                // The panel follows the finger only while the offset is negative and, except for
                // area "2", not beyond -getTopMarginHeight, so it cannot rise past its resting
                // height.
                if (!reachedTop && slideOffset < 0 && (params.verticalSlideArea.equals("2") || slideOffset >= -getTopMarginHeight())) {
                    if (webView != null) {
                        // This re-adds the panel if an earlier exit removed it; updateTranslation
                        // also starts a deferred page load and records the first reveal time.
                        attachWebView();
                        webOpened = true;
                        webView.setVisibility(VISIBLE);
                        webView.setTranslationY(slideOffset);
                        webView.updateTranslation(slideOffset);
                    }
                    onSlideOffset(slideOffset);
                }
                // 非全屏滑动区域时，越过顶部边界即视为到达顶部
                if (!reachedTop && !params.verticalSlideArea.equals("2") && slideOffset <= -getTopMarginHeight()) {
                    reachedTop = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                // 只要有webview显示出来，就表明滑动过
                if (webOpened) {
                    animateToTop();
                } else {
                    if (params.bannerCanClick && params.callback != null) {
                        Log.d(TAG, "全屏点击");
                        params.callback.onSlideUnlock();
                    }
                }
                break;
        }

        // Before reachedTop, DOWN, UP and tracked moves are consumed here and never reach the
        // children; after it, events are dispatched normally.
        if (!reachedTop) {
            Log.d(TAG, "dispatchTouchEvent:" + ev.getAction() + ":" + (int) ev.getY() + ":" + (int) slideOffset + ":isTop " + reachedTop);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the y above which no slide may begin: half of the hint's top for area "1", the very
     * top for "2", and the hint's top otherwise.
     */
    private int getSlideStartYByCd() {
        switch (params.verticalSlideArea) {
            case "1":
                return unlockView.getTop() / 2;
            case "2":
                return 0;
            default:
                return unlockView.getTop();
        }
    }

    /**
     * Runs once per slide. It blocks touches and animates the panel to -getTopMarginHeight. When
     * the animation ends, it marks the slide done, gives the final translation to the panel as its
     * drag origin and hides the info column.
     */
    private void animateToTop() {
        if (webView == null || slideDone) {
            return;
        }
        ignoreTouch = true;
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(webView, "translationY", webView.getTranslationY(),
                        -getTopMarginHeight());
        // Duration grows with the remaining travel. With a top margin of 1440 and a translation of
        // -720, |1440-720|/1440*600 = 300 ms.
        animator.setDuration((long) (Math.abs(getTopMarginHeight() +
                webView.getTranslationY()) / getTopMarginHeight() * 600f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Keeps progress reports flowing during the snap, so the last report is 1.
                onSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideDone = true;
                reachedTop = true;
                ignoreTouch = false;
                webView.updateTranslation(webView.getTranslationY());
                infoContainer.setVisibility(INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Dims the background on the first call only, then reports progress as a fraction of the
     * travel: an offset of -920 with a top margin of 1840 gives 0.5.
     */
    private void onSlideOffset(float y) {
        if (!dimmed) {
            dimmed = true;
            rootContainer.setBackgroundColor(Color.parseColor("#80000000"));
        }
        if (params.slideListener != null) {
            params.slideListener.onSlideProgress(-y / getTopMarginHeight());
        }
    }

    private int getWindowHeight() {
        if (windowHeightCache == 0) {
            windowHeightCache = ScreenUtils.getScreenHeight(getContext());
        }
        return windowHeightCache;
    }

    /**
     * Resting rise of the panel, four fifths of the screen height minus the status bar, in integer
     * maths: (2400-100)*4/5 = 1840.
     */
    private int getTopMarginHeight() {
        if (topMarginCache == 0) {
            topMarginCache = (getWindowHeight() - ScreenUtils.getStatusBarHeight(getContext())) * 4 / 5;
        }
        return topMarginCache;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Takes the panel out of its container when this view leaves the window.
        if (webView != null) {
            webView.removeSelf();
        }
    }

    /**
     * onSlideProgress receives the fraction of the upward travel. The web panel calls onSlideExit
     * after its exit animation, passing whether the page finished or failed, its load time, and
     * the time since the first reveal.
     */
    public interface SlideLpListener {
        void onSlideProgress(float progress);

        /**
         * 落地页退出时回调
         */
        void onSlideExit(boolean isLoaded, long loadTime, long showTime);
    }

    /**
     * An empty url disables the web panel, and loadImmediately loads the page on creation instead
     * of on first reveal. verticalSlideArea, slideThreshold, bannerCanClick and callback come from
     * the base type.
     */
    public static class SlideLpParams extends ExtendBaseCreateParams {
        public String appName;
        public String appLogo;
        public String appPackage;
        public String url;
        public String adPid;
        public boolean loadImmediately;
        public SlideLpListener slideListener;
        public boolean isSlideEnabled;
    }
}
