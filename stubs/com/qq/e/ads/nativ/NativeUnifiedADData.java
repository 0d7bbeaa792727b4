/* Stand-in for the GDT (com.qq.e) ad SDK's loaded ad, which no registry serves: only what the union SDK calls. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    String getTitle();

    /** null unless an app ad. */
    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    boolean isAppAd();

    String getIconUrl();

    /** 2: a video ad. */
    int getAdPatternType();

    /** Milliseconds. */
    int getVideoDuration();

    int getAppStatus();

    int getProgress();

    /** A click on the click views reaches onADClicked; the container's showing reaches onADExposed. */
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews, List<View> customClickViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    void destroy();

    void resume();
}
