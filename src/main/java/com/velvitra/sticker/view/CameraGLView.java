/*
 * Owns the external OES texture and the SurfaceTexture the camera previews into. Both are created
 * on the GL thread, and the SurfaceTexture is handed to AutoFitGLSurfaceView on the UI thread. It
 * also keeps the preview size and camera facing that startPreview reports. The renderers read
 * these to set texel steps and the direction of the upright turn.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.util.AttributeSet;

import com.velvitra.camera.AutoFitGLSurfaceView;
import com.velvitra.camera.CameraControl;
import com.velvitra.camera.CameraOpener;
import com.velvitra.util2.GlQuad;

import java.io.IOException;

/**
 * The camera side that CameraGLSurfaceView and CameraGLSurfaceView2 share: when the GL surface is
 * created it makes the SurfaceTexture the camera previews into and hands it over as
 * AutoFitGLSurfaceView takes it, which opens the camera where asked.
 */
public class CameraGLView extends AutoFitGLSurfaceView {
    /**
     * A copy of the listener the superclass also gets, kept so openCamera can reach it.
     */
    private CameraOpener sizeListener;
    private SurfaceTexture surfaceTexture;
    protected int cameraTexture;
    /**
     * previewWidth and previewHeight stay 0 until startPreview runs; until then the renderers'
     * steps of 1f / size are infinite.
     */
    protected int previewWidth;
    protected int previewHeight;
    /**
     * Volatile because the UI thread writes it and the GL thread reads it every frame; it stays
     * true until a preview reports a front camera.
     */
    protected volatile boolean backCamera = true;

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for an OpenGL ES 2.0 context. This must come before setRenderer, which the
        // subclasses call in their constructors after this one returns.
        setEGLContextClientVersion(2);
    }

    /**
     * Called by the renderer on the GL thread once its surface exists; the texture is handed over
     * on the UI thread.
     */
    protected void createSurfaceTexture() {
        // The texture is made first because a SurfaceTexture wraps an existing texture name.
        cameraTexture = GlQuad.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(cameraTexture);
        // post runs the handover on the UI thread, where the superclass takes the texture.
        post(new Runnable() {
            @Override
            public void run() {
                setSurfaceTexture(surfaceTexture);
            }
        });
    }

    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Opens the camera at the view's size.
     */
    public void openCamera() {
        // setSizeListener must have run first; otherwise sizeListener is null and this throws
        // NullPointerException.
        sizeListener.openCamera(getWidth(), getHeight());
    }

    @Override
    public void setSizeListener(CameraOpener sizeListener) {
        super.setSizeListener(sizeListener);
        this.sizeListener = sizeListener;
    }

    @Override
    public void startPreview(CameraControl cameraControl, int previewWidth, int previewHeight) throws IOException {
        super.startPreview(cameraControl, previewWidth, previewHeight);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        // Any facing other than CAMERA_FACING_BACK counts as the front camera, which is then drawn
        // mirrored.
        backCamera = cameraControl.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
