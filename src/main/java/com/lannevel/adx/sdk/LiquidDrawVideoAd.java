/*
 * Builds the exchange's own draw video ad view in code and reports its life cycle to one listener.
 * render must come first: it creates the video and the text overlay and reports success;
 * startVideo then plays and reports the show, and a tap on the button reports a click. destroy
 * stops playback and drops the listener, so later clicks go unreported.
 */
package com.lannevel.adx.sdk;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The ad exchange's own draw video ad: its video filling the view, with the title, description
 * and action button at the bottom.
 */
public class LiquidDrawVideoAd {
    private final String id;
    private final String title;
    private final String description;
    private final String buttonText;
    private final String videoUrl;
    private final double duration;
    /**
     * May be set before or after render, since the click handler reads it when the click happens,
     * but render reports success only to a listener already set.
     */
    private InteractionListener listener;
    /**
     * Both stay null until render, which startVideo and getView depend on.
     */
    private FrameLayout view;
    private VideoView videoView;

    /** duration in seconds. */
    public LiquidDrawVideoAd(String id, String title, String description, String buttonText, String videoUrl, double duration) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.videoUrl = videoUrl;
        this.duration = duration;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /** Builds the ad's view and reports it rendered; the button's click is the ad's click. */
    public void render() {
        Context context = AdTool.getAdTool().getContext();
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Only sets the source; nothing plays until startVideo calls start.
        videoView.setVideoURI(Uri.parse(videoUrl));
        view.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        // The order fixes the children's indexes: title 0, description 1, button 2.
        for (String text : new String[] {title, description, buttonText}) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            info.addView(textView);
        }
        View button = info.getChildAt(2);
        button.setBackgroundColor(Color.rgb(0xFF, 0x57, 0x22));
        // The click type passed on is always 0.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 0);
            }
        });
        // Added after the video so it draws on top of it, anchored to the bottom.
        view.addView(info, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (listener != null) {
            // Width and height are reported as 0, not measured.
            listener.onRenderSuccess(view, 0, 0);
        }
    }

    /** Plays the video and reports the ad shown. */
    public void startVideo() {
        if (videoView == null) {
            // Before render there is nothing to play, so no show is reported.
            return;
        }
        videoView.start();
        if (listener != null) {
            listener.onAdShow(view, 0);
        }
    }

    public View getView() {
        return view;
    }

    /** Seconds. */
    public double getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void destroy() {
        if (videoView != null) {
            // The view itself is kept, so getView still returns it after destroy.
            videoView.stopPlayback();
        }
        listener = null;
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
