/*
 * Checks TextureRenderView in two ways. First, the Surface made from its SurfaceTextureListener
 * must reach RenderSurface callbacks, including a callback added again after the surface exists.
 * Second, measuring must size the view from the video size, scale, display rotation and scale
 * mode. The view is an instance field, so each test starts from a new view with default settings.
 */
package com.lannonia.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextureRenderViewTest {
    private final TextureRenderView view = new TextureRenderView(RuntimeEnvironment.getApplication());

    @Test
    public void theSurfaceReachesTheConsumerAndALateCallbackIsReplayed() {
        List<Surface> surfaces = new ArrayList<>();
        List<String> events = new ArrayList<>();
        RenderSurface.SurfaceCallback player = new RenderSurface.SurfaceCallback() {
            @Override
            public void onSurfaceCreated(RenderSurface.SurfaceProvider provider, int width, int height) {
                assertSame(view, provider.getOwner());
                // deliverTo hands the consumer a Surface, so the size of surfaces counts how many
                // times one was delivered.
                provider.deliverTo(surfaces::add);
                // The first "created" reads 0x0 because the callback was added before any texture
                // existed; the replay on re-adding reports the stored 640x360.
                events.add("created " + width + "x" + height);
            }

            @Override
            public void onSurfaceChanged(RenderSurface.SurfaceProvider provider, int format, int width, int height) {
                events.add("changed " + width + "x" + height);
            }

            @Override
            public void onSurfaceDestroyed(RenderSurface.SurfaceProvider provider) {
                events.add("destroyed");
            }
        };
        view.addCallback(player);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 640, 360);
        assertEquals(1, surfaces.size());
        assertNotNull(surfaces.get(0));

        view.removeCallback(player);
        // Re-adding after removal replays created and changed with the current size and delivers a
        // second Surface, so a callback that arrives late still gets the surface.
        view.addCallback(player);
        assertEquals(2, surfaces.size());
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        assertEquals(List.of("created 0x0", "changed 640x360", "created 640x360", "changed 640x360", "destroyed"), events);
    }

    private String measure(int width, int height) {
        // The width is exact and the height is only an upper bound, so the height the view reports
        // shows how the aspect ratio was applied.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void theControllerMeasuresByAspectRotationAndScaleMode() {
        // With no video size set, the view simply takes the spec, 1000 by 500.
        assertEquals("1000x500", measure(1000, 500));
        view.setVideoSize(1920, 1080);
        // The 0x0 call leaves the earlier 1920x1080 in place, so 16:9 fitted into a height of 500
        // gives a width of 500*1920/1080 ≈ 889.
        view.setVideoSize(0, 0);
        assertEquals("889x500", measure(1000, 500));
        view.setVideoScale(2, 1);
        // With a scale of 2,1 the expected result matches an aspect of 3840:1080, so the width of
        // 1000 is the limit and the height is 1000*1080/3840 ≈ 281.
        assertEquals("1000x281", measure(1000, 500));
        view.setVideoScale(1, 1);
        view.setDisplayRotation(90);
        assertEquals(90f, view.getRotation(), 0);
        // At 90 degrees the spec's 500 bounds the width, giving 500 by 500*1080/1920 ≈ 281.
        assertEquals("500x281", measure(1000, 500));
        view.setDisplayRotation(0);
        view.setScaleMode(RenderController.SCALE_FILL);
        // SCALE_FILL keeps the full width of 1000 and lets the 16:9 height reach 563, even though
        // the height bound is 500.
        assertEquals("1000x563", measure(1000, 500));
        view.setScaleMode(RenderController.SCALE_4_3);
        // SCALE_4_3 fits 4:3 into a height of 500, giving 667.
        assertEquals("667x500", measure(1000, 500));
        view.setScaleMode(RenderController.SCALE_WRAP);
        assertEquals("889x500", measure(1000, 500));
        view.setVideoSize(320, 180);
        // With SCALE_WRAP, a video smaller than the spec keeps its own 320x180, while the
        // 1920x1080 video above was fitted down to 889x500.
        assertEquals("320x180", measure(1000, 500));
    }
}
