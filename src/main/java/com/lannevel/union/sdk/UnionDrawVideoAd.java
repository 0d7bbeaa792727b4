package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.feed.AdInfo;

import java.util.List;

/** A vertical full-screen ("draw") video ad handed to the host. */
public interface UnionDrawVideoAd {

    /** The network that filled the ad: "tt", "gdt", "ks" or "adx". */
    String getSource();

    /** Starts the ad's own playback or animation once its view is on screen. */
    void render();

    /** The view to put on screen; built by setInteractionListener. */
    View getDrawView();

    /** Seconds. */
    double getVideoDuration();

    /**
     * When built by Answer.adInfo, it holds the slot's unit id, cpm, sort position and valid time
     * as they were at load.
     */
    AdInfo getAdInfo();

    void setAdInfo(AdInfo adInfo);

    /** Whole seconds since the ad was loaded. */
    String getCacheTime();

    /** Builds and binds the ad's view; only the first listener counts. */
    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener listener);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void destroy();

    void release();

    void resume();

    String getId();

    String getTitle();

    String getCpm();

    int getProType();

    String getWfSort();

    /** adInfo's source. */
    String source();

    boolean isValid();

    /**
     * Through Answer.draw, onLoad gets every ad the network returned, in its order. onError comes
     * only once the strategy is used up or absent.
     */
    interface UnionDrawVideoAdListener {
        void onLoad(List<UnionDrawVideoAd> ads);

        void onError(int code, String msg);
    }

    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClick(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int code, int extra);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onProgressUpdate(long current, long duration);
    }

    /** The download confirmation of an app ad's title click. */
    interface CustomItemClickListener {
        void onDownload();

        void onCancel();

        void onTitleClick(int interactionType);
    }
}
