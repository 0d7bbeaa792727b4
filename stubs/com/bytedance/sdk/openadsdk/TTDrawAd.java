/*
 * Stand-in for the draw video ads that the Pangle (tt) ad SDK loads, self-rendered or template: no
 * registry serves the SDK. TTAdNative makes one per ad name; a code id naming "download" gives app
 * download ads. The ad counts as shown once its view is attached to a window; its video plays
 * while its player view is attached and completes after 15 s; a click on a download ad's views
 * downloads the app, which takes a second, to Download/&lt;package&gt;.apk in the app's external files.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One object answers both the self-rendered and the template draw path: render() wraps the same
 * player view that getAdView() returns, so playback and download state are shared.
 */
final class TTDrawAd implements TTDrawFeedAd, TTNativeExpressAd {
    private static final long DURATION_MS = 15000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::complete;
    private final Context context;
    private final String name;
    private final boolean download;
    private VideoAdListener videoAdListener;
    private ExpressVideoAdListener expressVideoAdListener;
    private ExpressAdInteractionListener expressListener;
    private TTAppDownloadListener downloadListener;
    private View playerView;
    private View expressView;
    private long playedMs = -1;
    private long playingSince;
    private boolean downloading;

    TTDrawAd(Context context, String name, boolean download) {
        this.context = context;
        this.name = name;
        this.download = download;
    }

    @Override
    public TTImage getIcon() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Video of " + this.name;
    }

    @Override
    public String getButtonText() {
        return this.download ? "Download" : "Open";
    }

    @Override
    public int getInteractionType() {
        return this.download ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : 3;
    }

    @Override
    public String getAppPackageName() {
        return this.download ? "app." + this.name.replaceAll("\\W", "_") : null;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                listener.onAdClicked(v, this);
                download();
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                listener.onAdCreativeClick(v, this);
                download();
            });
        }
        onAttach(container, () -> listener.onAdShow(this), null);
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * This only cancels pending playback and download callbacks and leaves listeners and views
     * set, unlike Pangle, whose destroy releases the ad's resources.
     */
    @Override
    public void destroy() {
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View getAdView() {
        if (this.playerView == null) {
            this.playerView = new FrameLayout(this.context);
            this.playerView.setBackgroundColor(Color.BLACK);
            onAttach(this.playerView, this::play, this::pause);
        }
        return this.playerView;
    }

    @Override
    public TTImage getVideoCoverImage() {
        return null;
    }

    @Override
    public double getVideoDuration() {
        return DURATION_MS / 1000.0;
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    /**
     * This stub ignores the flag and pauses only on detach, while Pangle uses it to decide whether
     * a tap may pause the video.
     */
    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    @Override
    public View getExpressAdView() {
        return this.expressView;
    }

    @Override
    public void render() {
        LinearLayout view = new LinearLayout(this.context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(getAdView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        for (String text : new String[] {getTitle(), getDescription(), getButtonText()}) {
            TextView textView = new TextView(this.context);
            textView.setText(text);
            view.addView(textView);
        }
        view.setOnClickListener(v -> {
            if (this.expressListener != null) {
                this.expressListener.onAdClicked(v, getInteractionType());
            }
            download();
        });
        onAttach(view, () -> {
            if (this.expressListener != null) {
                this.expressListener.onAdShow(view, getInteractionType());
            }
        }, null);
        this.expressView = view;
        if (this.expressListener != null) {
            // The stub reports a render size of 0 by 0, where Pangle passes the rendered view's
            // width and height.
            this.expressListener.onRenderSuccess(view, 0, 0);
        }
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressListener = listener;
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.expressVideoAdListener = listener;
    }

    private static void onAttach(View view, Runnable attached, Runnable detached) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (detached != null) {
                    detached.run();
                }
            }
        });
    }

    private void play() {
        boolean resumed = this.playedMs >= 0;
        if (!resumed) {
            this.playedMs = 0;
        }
        this.playingSince = SystemClock.uptimeMillis();
        this.handler.postDelayed(this.complete, DURATION_MS - this.playedMs);
        if (this.videoAdListener != null) {
            if (resumed) {
                this.videoAdListener.onVideoAdContinuePlay(this);
            } else {
                this.videoAdListener.onVideoLoad(this);
                this.videoAdListener.onVideoAdStartPlay(this);
            }
        }
        if (this.expressVideoAdListener != null) {
            if (resumed) {
                this.expressVideoAdListener.onVideoAdContinuePlay();
            } else {
                this.expressVideoAdListener.onVideoLoad();
                this.expressVideoAdListener.onVideoAdStartPlay();
            }
        }
    }

    private void pause() {
        if (this.handler.hasCallbacks(this.complete)) {
            this.handler.removeCallbacks(this.complete);
            this.playedMs += SystemClock.uptimeMillis() - this.playingSince;
            if (this.videoAdListener != null) {
                this.videoAdListener.onVideoAdPaused(this);
            }
            if (this.expressVideoAdListener != null) {
                this.expressVideoAdListener.onVideoAdPaused();
            }
        }
    }

    private void complete() {
        if (this.videoAdListener != null) {
            this.videoAdListener.onProgressUpdate(DURATION_MS, DURATION_MS);
            this.videoAdListener.onVideoAdComplete(this);
        }
        if (this.expressVideoAdListener != null) {
            this.expressVideoAdListener.onProgressUpdate(DURATION_MS, DURATION_MS);
            this.expressVideoAdListener.onVideoAdComplete();
        }
    }

    private void download() {
        // With no download listener set, the stub starts no download, whereas Pangle downloads the
        // app on click without one.
        if (!this.download || this.downloading || this.downloadListener == null) {
            return;
        }
        this.downloading = true;
        File apk = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getAppPackageName() + ".apk");
        String fileName = apk.getPath();
        this.downloadListener.onDownloadActive(100, 0, fileName, this.name);
        this.handler.postDelayed(() -> this.downloadListener.onDownloadActive(100, 50, fileName, this.name), 500);
        this.handler.postDelayed(() -> {
            // The stub writes only the ad's name as the file's content, where Pangle fetches the
            // real app package.
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(this.name.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                this.downloadListener.onDownloadFailed(100, 50, fileName, this.name);
                return;
            }
            this.downloadListener.onDownloadFinished(100, fileName, this.name);
        }, 1000);
    }
}
