/*
 * Shows the landing page in a draggable panel made of a top bar with an arrow and a web view. The
 * page loads params.url either at once or on the first updateTranslation call from SlideLpView.
 * The parent sets the panel's starting translation; dispatchTouchEvent then lets the user drag the
 * panel further up or back down. On release, onTouchUp either opens the panel to the full usable
 * height or plays the exit animation, which reports timings through onSlideExit and detaches the
 * panel. originalY holds the translation each new drag starts from and is updated at every settle
 * point. Non-http links in the page are held back until the panel has been revealed, and downloads
 * go to the SDK download helper with app info appended.
 */
package com.elravo.adn.extend.view.slidelp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.base.utils.ScreenUtils;
import com.elravo.adn.base.web.BaseWebView;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtil;

/**
 * 滑动落地页中承载webview的面板
 */
public class SlideLpWebView extends FrameLayout {
    public static final String TAG = "SlideLp-lp";

    private WebView webView;
    private SlideLpView.SlideLpParams params;
    private ImageView arrowView;
    private View topView;
    /**
     * Zero means "not yet": loadStartTime marks the load start and firstDragTime the first reveal;
     * the two durations are filled in when the page finishes.
     */
    private long loadStartTime, firstDragTime, pageShowDurationMs, loadDurationMs;

    /**
     * touchStartY is the raw screen y at touch down, originalY is the translation a drag starts
     * from, and scrollYAtDown is the page scroll at touch down.
     */
    private float touchStartY = 0, originalY, currentY, scrollYAtDown;
    /**
     * dragged means this gesture moved the panel, fullyOpened means the panel reached
     * -getWindowHeight, and animating means an open or exit animation is running.
     */
    private boolean dragged = false, fullyOpened, animating;

    protected float slideThresholdPx;

    /**
     * Set when the page finishes and also on any received error, so onSlideExit reports true in
     * both cases.
     */
    private boolean pageFinished;

    /**
     * Screen height minus the status bar, computed on first use, with 0 meaning not yet computed;
     * SlideLpView sizes the panel with the full screen height instead.
     */
    private float windowHeightCache;

    private float defaultThresholdDp = 50f;// 外部未设置阈值时时错误兜底

    public SlideLpWebView(Context context, SlideLpView.SlideLpParams params) {
        super(context);
        this.params = params;
        init();
    }

    public void init() {
        Log.d(TAG, "init");
        LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_slide_web_layout"), this, true);
        arrowView = findViewById(ResUtil.getViewId(getContext(),"noah_splash_lp_top_arrow"));
        // The arrow closes the panel through the exit animation.
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "noah_splash_lp_top_arrow onClick");
                animateExit();
            }
        });
        topView = findViewById(ResUtil.getViewId(getContext(),"noah_splash_lp_top"));
        // Making the top bar clickable lets it consume its own taps; the listener itself only
        // logs.
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "noah_splash_lp_top onClick");
            }
        });
        setupWebView();
        // Initial drag origin, replaced by updateTranslation once the parent moves the panel.
        originalY = this.getY();

        if (params.slideThreshold > 0) {
            slideThresholdPx = DisplayUtil.dip2px(params.context, params.slideThreshold);
        } else {
            slideThresholdPx = DisplayUtil.dip2px(params.context, defaultThresholdDp);
        }
    }


    private void setupWebView() {
        webView = new BaseWebView(getContext());
        ((BaseWebView) webView).setYScrollAble(true);
        setupWebClient();
        LinearLayout webviewContainer = findViewById(ResUtil.getViewId(getContext(),"noah_webviewContainer"));
        webviewContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Otherwise loading waits for the first updateTranslation, that is, the first reveal.
        if (params.loadImmediately) {
            loadPage();
        }
    }

    private void loadPage() {
        // 只加载一次
        if (loadStartTime == 0) {
            webView.loadUrl(params.url);
            // The timestamp doubles as the only-once guard and as the point onPageFinished
            // measures load time from.
            loadStartTime = System.currentTimeMillis();
        }
    }

    private void setupWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished = true;
                // Load time is measured from loadPage, and show time from the first reveal, or 0
                // if there was none; a later finish overwrites both.
                loadDurationMs = System.currentTimeMillis() - loadStartTime;
                if (firstDragTime == 0) {
                    pageShowDurationMs = 0;
                } else {
                    pageShowDurationMs = System.currentTimeMillis() - firstDragTime;
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http协议交给系统处理
                if (url != null && !url.toLowerCase().startsWith("http")) {
                    // 尚未拖出落地页时不跳转
                    if (firstDragTime == 0) {
                        return true;
                    }

                    try {
                        // The prefix test also matches https. Other schemes open in whatever app
                        // handles them; NEW_TASK allows the start from a non-Activity context, and
                        // any failure, such as no app handling the scheme, is only printed. The
                        // link is consumed either way.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        params.context.startActivity(intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return true;
                }
                // http and https links load inside this web view as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                pageFinished = true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    /**
     * Each non-empty app name, logo, package and ad pid is appended as a query parameter before
     * the URL goes to the download helper; userAgent, content disposition, MIME type and length
     * are not passed on.
     */
    protected void startDownload(String url, String userAgent, String contentDisposition,
                                 String mimeType, long contentLength) {
        if (params != null) {
            if (StringUtil.isNotEmpty(params.appName)) {
                url = CommonUtils.appendUrlParam(url, "addl_appinfo_name",
                        params.appName == null ? "" : params.appName);
            }
            if (StringUtil.isNotEmpty(params.appLogo)) {
                url = CommonUtils.appendUrlParam(url, "addl_appinfo_logo",
                        params.appLogo == null ? "" : params.appLogo);
            }
            if (StringUtil.isNotEmpty(params.appPackage)) {
                url = CommonUtils.appendUrlParam(url, "addl_appinfo_pkg",
                        params.appPackage == null ? "" : params.appPackage);
            }
            if (StringUtil.isNotEmpty(params.adPid)) {
                url = CommonUtils.appendUrlParam(url, "addl_adinfo_pid", params.adPid);
            }
        }

        com.elravo.sdk.download.DownloadHelper.startDownload(getContext(), url, null, null, null, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During an open or exit animation every event is swallowed.
        if (animating) {
            Log.d(TAG, "dispatchTouchEvent mIsAnimationPlayIng return");
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getRawY();
                dragged = false;
                // Recorded so that a later pull-down can subtract the scroll the page had when the
                // finger went down.
                scrollYAtDown = webView.getScrollY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - touchStartY;
                // Example: with originalY at -1840 and the finger 300 px above its down point,
                // currentY is -2140.
                currentY = originalY + deltaY;

                // When fully open, upward drags and drags while the page is scrolled go to the web
                // view. Otherwise the panel follows a pull-down and the event is consumed so the
                // page does not also scroll.
                if (fullyOpened) {
                    if (!dragged && deltaY < 0) {// 原始上下滑不消耗
                        return super.dispatchTouchEvent(ev);
                    }
                    // webview内容已滚动时交给webview处理
                    if (webView.getScrollY() > 0) {
                        Log.d(TAG, "dispatchTouchEvent mWebView scroll");
                        return super.dispatchTouchEvent(ev);
                    }
                    currentY -= scrollYAtDown;// 减去按下时webview的滚动偏移
                    // Example: height 2300, scroll 100 at down, finger 300 lower gives
                    // -2300+300-100 = -2100, which is inside the range, so the panel moves down
                    // 200 px.
                    if (currentY < 0 && currentY >= -getWindowHeight()) {
                        Log.d(TAG, "setTranslationY " + touchStartY);
                        setTranslationY(currentY);
                        dragged = true;
                    }
                    Log.d(TAG, "dispatchTouchEvent move:" + ev.getAction() + ":" + (int) ev.getRawY() + ":" + (int) currentY + ":isTop " + fullyOpened + ":webPos:" + webView.getScrollY());
                    return true;
                }

                // When not yet open, the panel follows only while its translation stays within
                // [-height, 0), and reaching -height marks it fully open; the event still
                // continues to the children.
                if (currentY < 0 && currentY >= -getWindowHeight()) {
                    setTranslationY(currentY);
                    dragged = true;
                }
                if (currentY <= -getWindowHeight()) {
                    fullyOpened = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // The release point becomes the next drag origin before the panel decides
                    // where to settle.
                    updateTranslation(currentY);
                    onTouchUp(currentY);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void onTouchUp(float translationY) {
        Log.d(TAG, "onTouchUp:" + translationY + ":" + getWindowHeight());

        // Settles by reveal distance: less than two thirds of the height closes the panel,
        // otherwise it opens. With height 2300 the cut is about 1533, so -1400 exits and -1840
        // opens.
        if (-translationY < 2f * getWindowHeight() / 3f) {
            animateExit();
        } else {
            animateOpen();
        }
    }

    /**
     * Called by SlideLpView while dragging and after its snap, and by this class on release and
     * after opening. The first call starts a deferred load and records the first reveal time,
     * which gates link handling and feeds the show duration.
     */
    public void updateTranslation(float translationY) {
        // 记录当前位置，作为下次拖动的起点
        originalY = translationY;
        Log.d(TAG, "dispatchTouchEvent updateTranslationY:" + translationY);
        if (loadStartTime == 0) {
            // 开始加载
            loadPage();
        }

        if (firstDragTime == 0) {
            // 记录开始显示时间
            firstDragTime = System.currentTimeMillis();
        }
    }

    /**
     * 执行退出动画
     */
    private void animateExit() {
        animating = true;
        // Slides the panel down to +height, with a duration scaled by the distance: from -1150
        // with height 2300 it takes 600*1150/2300 = 300 ms. Afterwards the exit is reported and
        // the panel detaches.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY",
                SlideLpWebView.this.getTranslationY(),
                getWindowHeight());
        objectAnimator.setDuration((long) (600 * -SlideLpWebView.this.getTranslationY() /
                getWindowHeight()));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (params.slideListener != null) {
                    params.slideListener.onSlideExit(pageFinished, loadDurationMs, pageShowDurationMs);
                    animating = false;
                }
                removeSelf();
            }
        });
        objectAnimator.start();
    }

    /**
     * 执行打开动画
     */
    private void animateOpen() {
        animating = true;
        // Raises the panel to -height, with a duration scaled by the remaining distance: from
        // -1840 with height 2300 it takes 600*460/2300 = 120 ms. The end position becomes the new
        // drag origin.
        ObjectAnimator animator = ObjectAnimator.ofFloat(SlideLpWebView.this, "translationY",
                SlideLpWebView.this.getTranslationY(),
                -getWindowHeight());
        animator.setDuration((long) (600 *
                ((getWindowHeight() + SlideLpWebView.this.getTranslationY()) /
                        getWindowHeight())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fullyOpened = true;
                animating = false;
                updateTranslation(-getWindowHeight());
            }
        });
        animator.start();
    }

    private float getWindowHeight() {
        if (windowHeightCache == 0) {
            windowHeightCache = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext());
        }
        return windowHeightCache;
    }

    /**
     * Detaches the panel from its container, which lets SlideLpView's attachWebView add it back on
     * a later drag because its parent check then passes.
     */
    public void removeSelf() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            Log.d(TAG, "animationExit");
            ((ViewGroup) parent).removeView(this);
        }
    }
}
