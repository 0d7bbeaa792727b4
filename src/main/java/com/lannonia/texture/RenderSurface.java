package com.lannonia.texture;

import android.view.View;

import com.video.render.view.SurfaceConsumer;

/** What a player needs of the view it renders video into. */
public interface RenderSurface {
    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoScale(int width, int height);

    void setDisplayRotation(int degree);

    void setScaleMode(int scaleMode);

    void addCallback(SurfaceCallback callback);

    void removeCallback(SurfaceCallback callback);

    boolean isFullscreen();

    /**
     * The view to add to a layout.
     */
    View asView();

    /** One surface of the view; the player takes it through deliverTo. */
    interface SurfaceProvider {
        RenderSurface getOwner();

        /**
         * Hands this surface's Surface to the consumer, such as a player's setSurface.
         */
        void deliverTo(SurfaceConsumer consumer);
    }

    /**
     * Events for the view's surfaces; each names its provider, so one callback can tell them
     * apart.
     */
    interface SurfaceCallback {
        void onSurfaceCreated(SurfaceProvider provider, int width, int height);

        void onSurfaceChanged(SurfaceProvider provider, int format, int width, int height);

        void onSurfaceDestroyed(SurfaceProvider provider);
    }
}
