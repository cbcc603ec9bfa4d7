/*
 * A CameraGLView that hands its drawing to a StickerView's FaceRenderer. setRenderTarget must be
 * called once, because GLSurfaceView allows setRenderer only once in a view's life.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velvitra.sticker.buffer.RenderBuffer;

public class CameraGLSurfaceView extends CameraGLView {
    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders with the StickerView's FaceRenderer, which draws the buffer's overlay.
     */
    public void setRenderTarget(StickerView stickerView, RenderBuffer buffer) {
        StickerView.FaceRenderer renderer = stickerView.getRenderer();
        // The renderer must be attached before setRenderer starts the GL thread, since its surface
        // callbacks go through this view.
        renderer.attach(this, buffer);
        setRenderer(renderer);
        // Frames are drawn only on requestRender, which FaceRenderer.updateFrame calls for each
        // camera frame it receives.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
