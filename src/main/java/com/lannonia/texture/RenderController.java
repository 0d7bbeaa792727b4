package com.lannonia.texture;

import android.view.View;

/**
 * Measures the render view: the video size times its sample aspect ratio, the sides swapped when
 * the display is turned by 90 or 270 degrees, placed in the measure specs by the scale mode.
 */
class RenderController {
    static final int SCALE_FIT = 0;   // the whole video inside the view
    static final int SCALE_FILL = 1;  // the view filled, the video cut at two sides
    static final int SCALE_WRAP = 2;  // the video's own size, fitted if larger than the view
    static final int SCALE_16_9 = 3;  // fitted as a 16:9 video
    static final int SCALE_4_3 = 4;   // fitted as a 4:3 video

    private int videoWidth;
    private int videoHeight;
    private int scaleWidth;
    private int scaleHeight;
    private int rotation;
    private int scaleMode = SCALE_FIT;

    private int width;
    private int height;

    void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    void setVideoScale(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    void setDisplayRotation(int degree) {
        rotation = degree;
    }

    void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    void measure(int widthSpec, int heightSpec) {
        // With a 90 or 270 degree turn, the view's width is the video's height. The specs are
        // swapped so that everything below works in the video's frame.
        if (rotation == 90 || rotation == 270) {
            int spec = widthSpec;
            widthSpec = heightSpec;
            heightSpec = spec;
        }
        // With UNSPECIFIED specs these are the video's size; otherwise they are the specs' sizes.
        width = View.getDefaultSize(videoWidth, widthSpec);
        height = View.getDefaultSize(videoHeight, heightSpec);
        // Without a video size the view keeps the spec sizes.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        double aspect = (double) videoWidth / videoHeight;
        if (scaleWidth > 0 && scaleHeight > 0) {
            // The sample ratio widens or narrows each pixel. For example, 720x576 at 16:15 gives
            // 1.25 * 16/15 ≈ 1.333.
            aspect = aspect * scaleWidth / scaleHeight;
        }
        // The fixed-ratio modes replace the video's own aspect entirely.
        if (scaleMode == SCALE_16_9) {
            aspect = 16.0 / 9;
        } else if (scaleMode == SCALE_4_3) {
            aspect = 4.0 / 3;
        }
        int boxWidth = width;
        int boxHeight = height;
        if (scaleMode == SCALE_WRAP) {
            // The video's own width follows from its height and the aspect. If either side does
            // not fit, wrap falls through to fitting.
            int ownWidth = (int) Math.round(videoHeight * aspect);
            if (ownWidth <= boxWidth && videoHeight <= boxHeight) {
                width = ownWidth;
                height = videoHeight;
                return;
            }
        }
        // A box wider than the video is limited by its height when fitting, by its width when filling.
        boolean wider = (double) boxWidth / boxHeight > aspect;
        // Take a 1080x1920 box (0.5625) and a 16:9 video: fitting gives 1080x608, filling gives
        // 3413x1920.
        if (wider == (scaleMode != SCALE_FILL)) {
            height = boxHeight;
            width = (int) Math.round(boxHeight * aspect);
        } else {
            width = boxWidth;
            height = (int) Math.round(boxWidth / aspect);
        }
    }

    /**
     * After a 90 or 270 degree turn, this width and height are in the video's frame, so the view's
     * sides are the other way round.
     */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
