/*
 * A GLSurfaceView that acts as the camera preview target and sizes itself to a requested aspect
 * ratio. Calling setSurfaceTexture marks the view ready. If enableSizeNotification was called
 * earlier, setSurfaceTexture also asks the size listener to open the camera with the view's
 * current size. startPreview attaches the camera to that texture and sets the ratio from the
 * preview size, which makes onMeasure lay the view out again.
 */
package com.velvitra.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;

public class AutoFitGLSurfaceView extends GLSurfaceView implements CameraPreview {
    /**
     * Set by setSurfaceTexture and never cleared afterwards.
     */
    private boolean textureReady;
    private CameraOpener sizeListener;
    /**
     * When true, setSurfaceTexture calls sizeListener, which is used without a null check, so
     * setSizeListener must come first.
     */
    private boolean notifyOnTexture;

    private SurfaceTexture surfaceTexture;

    /**
     * A zero in either value means no ratio, and onMeasure then keeps the full size the parent
     * offers.
     */
    private int aspectWidth = 0;
    private int aspectHeight = 0;

    public AutoFitGLSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero is accepted and switches the ratio off; requestLayout makes onMeasure run again with
     * the new values.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        Log.d("FaceCamera", "setAspectRatio=" + width + ":" + height);
        aspectWidth = width;
        aspectHeight = height;
        requestLayout();
    }

    @Override
    public boolean isTextureReady() {
        return textureReady;
    }

    @Override
    public void enableSizeNotification() {
        notifyOnTexture = true;
    }

    @Override
    public void setSizeListener(CameraOpener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    public void startPreview(CameraControl cameraControl, int previewWidth, int previewHeight) throws IOException {
        cameraControl.getCamera().setPreviewTexture(surfaceTexture);

        // Outside landscape, width and height are swapped, so a 1280x720 preview gives a 720:1280
        // ratio.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            setAspectRatio(previewWidth, previewHeight);
        } else {
            setAspectRatio(previewHeight, previewWidth);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        textureReady = true;
        this.surfaceTexture = surfaceTexture;
        if (notifyOnTexture) {
            this.sizeListener.openCamera(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == aspectWidth || 0 == aspectHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The view shrinks whichever side is too long for the ratio, with integer division.
            // Example: a 1080x2000 spec with ratio 720:1280 gives 2000*720/1280 = 1125, and 1080 <
            // 1125, so height becomes 1080*1280/720 = 1920.
            if (width < height * aspectWidth / aspectHeight) {
                height = width * aspectHeight / aspectWidth;
            } else {
                width = height * aspectWidth / aspectHeight;
            }
            Log.d("FaceCamera", "setMeasuredDimension=" + width + ":" + height);

            setMeasuredDimension(width, height);
        }
    }
}
