/*
 * Renders the camera's SurfaceTexture with itself as the renderer. Each onDrawFrame takes in the
 * newest camera image and builds one texture matrix from the SurfaceTexture's transform, a flip
 * and the upright turn. It then hands a single draw closure to CameraDrawer, run once for the
 * screen and again into the video encoder while recording. The UI-thread setters write volatile
 * fields that the next frame reads. A pending capture is used by exactly one frame: that frame
 * saves what was drawn and opens ShareActivity on the UI thread.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.camera.hairstyle.R;
import com.velvitra.app.FilePaths;
import com.velvitra.app.activity.MainActivityG2;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.filter.core.FaceFilter;
import com.velvitra.filter.type.FilterType;
import com.velvitra.media.VideoEncoder;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.util2.BitmapUtils;
import com.velvitra.util2.GlQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's texture upright through the chosen filter, with or without skin smoothing,
 * then the face cover; records and captures what it draws.
 */
public class CameraGLSurfaceView2 extends CameraGLView implements GLSurfaceView.Renderer {
    /** Texture coordinates that start at the top left, turned to the GL ones a SurfaceTexture takes. */
    private static final float[] FLIP = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    private final CameraDrawer drawer;
    private volatile int filterShader = R.raw.filter_none;
    private volatile boolean beauty = true;
    private volatile VideoEncoder videoEncoder;
    private volatile MainActivityG2 captureFor;
    private final float[] textureMatrix = new float[16];
    private int viewWidth;
    private int viewHeight;

    public CameraGLSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // sample_oes is the sampler part for the external OES texture that the SurfaceTexture
        // fills.
        drawer = new CameraDrawer(context, R.raw.sample_oes);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRenderBuffer(RenderBuffer buffer) {
        drawer.buffer = buffer;
    }

    /**
     * The stickers drawn for the found faces, shown over the camera image; null clears it.
     */
    public void setFaceCoverBitmap(Bitmap cover) {
        // setRenderBuffer must have been called first; otherwise drawer.buffer is null and this
        // throws NullPointerException.
        drawer.buffer.setOverlay(cover);
    }

    public void setFilter(FaceFilter filter) {
        filterShader = filter.getShader();
        requestRender();
    }

    public void setIsBeauty(boolean beauty) {
        this.beauty = beauty;
        requestRender();
    }

    /**
     * @param back true when the back camera is taken; the front one is shown mirrored.
     */
    public void onCameraSwitch(boolean back) {
        // The next onDrawFrame reads this to choose between the mirrored and unmirrored upright
        // matrix; startPreview also sets it from the camera's facing.
        backCamera = back;
    }

    /**
     * While set, each drawn frame goes into the encoder's surface too; null stops that.
     */
    public void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
    }

    /**
     * The next drawn frame is saved as the photo, which the screen's share screen then shows.
     */
    public void captureFrame(MainActivityG2 activity) {
        // The request stays in a volatile field until the GL thread uses and clears it, so several
        // requests before the next frame still give one capture.
        captureFor = activity;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        createSurfaceTexture();
        drawer.create();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage takes in the newest camera image for cameraTexture and must run on the GL
        // thread, where onDrawFrame runs.
        getSurfaceTexture().updateTexImage();
        getSurfaceTexture().getTransformMatrix(textureMatrix);
        // New arrays are made for each frame because the draw closure captures them and runs a
        // second time inside encoder.drawFrame.
        final float[] matrix = new float[16];
        final float[] flipped = new float[16];
        Matrix.multiplyMM(flipped, 0, textureMatrix, 0, FLIP, 0);
        // The product is textureMatrix times FLIP times upright, so a quad coordinate is turned
        // upright first, then flipped, then passed through the SurfaceTexture transform.
        Matrix.multiplyMM(matrix, 0, flipped, 0, GlQuad.uprightMatrix(backCamera), 0);
        final int smoothing = (beauty ? FilterType.BEAUTY : FilterType.NONE).getShader();
        final int colour = filterShader;
        // One closure serves both targets, so the screen and the recorded frame get identical
        // programs, matrices and steps.
        Runnable draw = new Runnable() {
            @Override
            public void run() {
                // The steps are one camera texel in texture space: a 1280x720 preview gives 1/1280
                // and 1/720.
                drawer.draw(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, new int[] {cameraTexture}, matrix,
                        smoothing, colour, 1f / previewWidth, 1f / previewHeight);
            }
        };
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        draw.run();
        // A local copy of the volatile field, so a setVideoEncoder(null) from another thread
        // cannot null it between the check and the call.
        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            encoder.drawFrame(draw);
        }

        final MainActivityG2 activity = captureFor;
        if (activity != null) {
            // Cleared before saving, so the capture is done for this frame only, even if the save
            // is slow.
            captureFor = null;
            // Runs on the GL thread right after the screen draw, so the capture holds this frame
            // with its filter and overlay.
            BitmapUtils.saveBitmap(BitmapUtils.captureScreen(0, 0, viewWidth, viewHeight), FilePaths.getPhotoPath());
            // Starting an activity has to happen on the UI thread, so the intent is built there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    // The saved photo's path is passed under the extra key video_play_path.
                    intent.putExtra("video_play_path", FilePaths.getPhotoPath());
                    activity.startActivity(intent);
                }
            });
        }
    }
}
