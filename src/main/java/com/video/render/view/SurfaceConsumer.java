package com.video.render.view;

import android.view.Surface;

/** Takes the Surface a render view hands on, as a player's setSurface does. */
public interface SurfaceConsumer {
    /**
     * Receives the Surface handed on by SurfaceProvider.deliverTo.
     */
    void accept(Surface surface);
}
