/*
 * Shows video on a TextureView whose size, scale, rotation and scale mode are kept in a
 * RenderController. The size, scale and mode setters request a new layout, and onMeasure takes the
 * view's size from the controller. A SurfaceListener tracks the current SurfaceTexture and the
 * last changed size. It relays create, change and destroy events to registered SurfaceCallbacks,
 * each time through a new SurfaceHandle, and replays the current state to callbacks added late. A
 * SurfaceHandle gives a consumer a new Surface built over the texture.
 */
package com.lannonia.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.video.render.view.SurfaceConsumer;
import com.lannonia.texture.RenderSurface.SurfaceCallback;
import com.lannonia.texture.RenderSurface.SurfaceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TextureRenderView extends TextureView implements RenderSurface {

    //----------------------------------------------------------------------
    // 该RenderView负责将视频渲染到纹理上，可以适用与各比例各渲染任务
    private RenderController controller;

    private SurfaceListener listener;

    //----------------------------------------------------------------------
    // TextureRenderView为自定义View，需要实现RenderSurface接口，用于封装渲染逻辑和渲染任务
    public TextureRenderView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Must run in the constructor, because every setter and onMeasure use controller and listener
     * without null checks.
     */
    private void init(Context context) {
        // 初始化渲染核心控制器
        controller = new RenderController();

        // 初始化Surface监听器
        listener = new SurfaceListener(this);
        setSurfaceTextureListener(listener);
    }

    //--------------------------------------------------------------------------
    // 重写RenderSurface的方法

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so the controller keeps its previous size and no
        // relayout happens.
        if (videoWidth > 0 && videoHeight > 0) {
            controller.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoScale(int width, int height) {
        if (width > 0 && height > 0) {
            controller.setVideoScale(width, height);
            requestLayout();
        }
    }

    @Override
    public void setDisplayRotation(int degree) {
        controller.setDisplayRotation(degree);
        // The degree is recorded in the controller, and the whole view is also rotated about its
        // pivot.
        setRotation(degree);
    }

    @Override
    public void setScaleMode(int scaleMode) {
        controller.setScaleMode(scaleMode);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重写measure方法
        // 让控制器来实现对应的比例计算，兼容各情况类型
        controller.measure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are not applied directly; the measured size is whatever the controller
        // computed from them.
        setMeasuredDimension(controller.getWidth(), controller.getHeight());
    }

    @Override
    public void addCallback(SurfaceCallback callback) {
        listener.addCallback(callback);
    }

    @Override
    public void removeCallback(SurfaceCallback callback) {
        listener.removeCallback(callback);
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public View asView() {
        return this;
    }

    //------------------------------------------------------------------------------
    // SurfaceTextureListener - 针对TextureView的Surface监听器

    private static final class SurfaceHandle implements SurfaceProvider {

        private TextureRenderView view;

        private SurfaceTexture texture;

        public SurfaceHandle(TextureRenderView view, SurfaceTexture texture) {
            this.view = view;
            this.texture = texture;
        }

        public Surface getSurface() {
            if (texture == null) {
                return null;
            }

            // Each call wraps the texture in a new Surface object, so two calls give two distinct
            // Surfaces over the same texture.
            return new Surface(texture);
        }

        @Override
        public RenderSurface getOwner() {
            return view;
        }

        @Override
        public void deliverTo(SurfaceConsumer consumer) {
            if (consumer != null) {
                consumer.accept(getSurface());
            }
        }
    }

    private static final class SurfaceListener implements TextureView.SurfaceTextureListener {
        private TextureRenderView view;

        // 当前Surface资源
        private SurfaceTexture texture;

        // 当前宽/高
        private int width;
        private int height;
        /**
         * True only after a size change and until the next available or destroyed event;
         * addCallback uses it to decide whether to replay onSurfaceChanged.
         */
        private boolean sizeChanged;

        // 是否在销毁时，立即释放TextureView
        private boolean releaseOnDestroy = true;

        // 监听器
        private Map<SurfaceCallback, Object> callbacks = new ConcurrentHashMap<>();

        public SurfaceListener(TextureRenderView view) {
            this.view = view;
        }

        public void addCallback(final SurfaceCallback callback) {

            // The map serves as a set keyed by the callback. ConcurrentHashMap rejects a null key
            // with NullPointerException and lets the event loops iterate while callbacks are added
            // or removed.
            callbacks.put(callback, callback);

            // A callback registered after the texture appeared is caught up at once: after an
            // available event and a 1080x720 size change, it gets onSurfaceCreated with 1080x720
            // and then onSurfaceChanged with 1080x720.
            final SurfaceHandle handle = texture != null ? new SurfaceHandle(view, texture) : null;

            if (texture != null) {
                callback.onSurfaceCreated(handle, width, height);
            }

            if (sizeChanged) {
                // When texture is null, a handle around null is built, and its getSurface returns
                // null.
                callback.onSurfaceChanged(handle == null ? new SurfaceHandle(view, texture) : handle, 0, width, height);
            }

        }

        public void removeCallback(SurfaceCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
            texture = surfaceTexture;
            sizeChanged = false;
            // The size passed in is not kept; the stored size and the size given to
            // onSurfaceCreated are both 0 until a size change arrives.
            this.width = this.height = 0;

            final SurfaceHandle handle = new SurfaceHandle(view, surfaceTexture);
            for (SurfaceCallback callback : callbacks.keySet()) {
                callback.onSurfaceCreated(handle, 0, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
            texture = surfaceTexture;
            sizeChanged = true;
            this.width = width;
            this.height = height;

            final SurfaceHandle handle = new SurfaceHandle(view, surfaceTexture);
            for (SurfaceCallback callback : callbacks.keySet()) {
                callback.onSurfaceChanged(handle, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
            texture = surfaceTexture;
            sizeChanged = false;
            width = height = 0;

            final SurfaceHandle handle = new SurfaceHandle(view, surfaceTexture);
            for (SurfaceCallback callback : callbacks.keySet()) {
                callback.onSurfaceDestroyed(handle);
            }
            // releaseOnDestroy is never changed, so this returns true, which under the TextureView
            // contract tells the framework to release the SurfaceTexture after this call.
            return releaseOnDestroy;
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

        }
    }

}
