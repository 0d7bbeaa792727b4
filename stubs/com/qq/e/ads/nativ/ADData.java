/*
 * Stand-in for the ads the GDT (com.qq.e) ad SDK loads, which no registry serves. NativeUnifiedAD
 * makes one per ad name; a placement id naming "app" gives app ads. Video ads. The ad counts as
 * exposed once its container is attached to a window, and its video plays while the media view is.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Binding adds attach-state listeners to the container and media view, so exposure and playback
 * follow window attachment rather than real visibility.
 */
final class ADData implements NativeUnifiedADData {
    private static final int DURATION_MS = 15000;
    private final String name;
    private final boolean appAd;
    private NativeADEventListener listener;

    ADData(String name, boolean appAd) {
        this.name = name;
        this.appAd = appAd;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return this.appAd ? new NativeUnifiedADAppMiitInfo("App of " + this.name) : null;
    }

    @Override
    public boolean isAppAd() {
        return this.appAd;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getAdPatternType() {
        return 2;
    }

    @Override
    public int getVideoDuration() {
        return DURATION_MS;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews, List<View> customClickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onADClicked();
                }
            });
        }
        onAttach(container, () -> {
            if (this.listener != null) {
                this.listener.onADExposed();
            }
        }, () -> { });
    }

    @Override
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        onAttach(mediaView, () -> {
            listener.onVideoLoaded(DURATION_MS);
            listener.onVideoStart();
        }, listener::onVideoPause);
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /**
     * This does nothing here, where the GDT SDK releases the ad's resources.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void resume() {
    }

    private static void onAttach(View view, Runnable attached, Runnable detached) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                detached.run();
            }
        });
    }
}
