/*
 * Wires a GLSurfaceView to a renderer that creates the camera's SurfaceTexture, hands it to the
 * view and redraws only when the camera delivers a frame. Each draw shows not the camera texture
 * but the bitmap the sticker renderer produced last, uploaded to a 2D texture and drawn with one
 * quad. The same draw runnable is replayed into the active GlRecording. Recording and photo
 * capture both read that bitmap, so nothing appears or is saved until the sticker renderer has
 * drawn once.
 */
package com.velvitra.record;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.camera.hairstyle.R;
import com.velvitra.camera.AutoFitGLSurfaceView;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.media.GlRecording;
import com.velvitra.sticker.render.StickerRenderer;
import com.velvitra.util2.BitmapUtils;
import com.velvitra.util2.GlQuad;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the preview and records it. Its renderer gives the preview the SurfaceTexture the camera
 * previews into and, on each render, draws the frame that the attached StickerRenderer last drew:
 * the camera image with its stickers. Videos go through com.velvitra.media at the session's path,
 * size, bit rate and frame rate; photos are that frame as JPEG.
 */
public class VideoRecorder {
    private final RecordSession session;
    private AutoFitGLSurfaceView preview;
    /**
     * Volatile because it is set from the caller's thread and read on the GL thread each frame.
     */
    private volatile StickerRenderer stickerRenderer;
    /**
     * Replaced by startRecording and stopRecording while the GL thread reads it each frame;
     * onDrawFrame copies it to a local first.
     */
    private volatile GlRecording recording;
    private SurfaceTexture cameraTexture;

    /**
     * @param camera the camera whose preview this records.
     */
    public VideoRecorder(RecordSession session, CameraWrapper camera) throws IOException {
        this.session = session;
    }

    public void attachPreview(AutoFitGLSurfaceView view) {
        preview = view;
        preview.setEGLContextClientVersion(2);
        preview.setRenderer(new FrameRenderer());
        // Renders only on requestRender, which the camera texture's frame listener calls.
        preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void attachRenderer(StickerRenderer renderer) {
        stickerRenderer = renderer;
    }

    public void resume() {
        preview.onResume();
    }

    public void pause() {
        preview.onPause();
    }

    /**
     * Stopping runs both encoders' end of stream before returning, so the file is finished before
     * the camera texture is released.
     */
    public void release() {
        stopRecording();
        if (cameraTexture != null) {
            cameraTexture.release();
        }
    }

    /**
     * Called on the GL thread.
     */
    public void startRecording() {
        // Constructing GlRecording already prepares and starts both encoders. If it fails, the
        // field keeps its previous value.
        try {
            recording = new GlRecording(session.getOutputPath(), session.getWidth(), session.getHeight(),
                    session.getBitrate(), session.getFrameRate());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (recording != null) {
            recording.stop();
            recording = null;
        }
    }

    /**
     * Saves the frame the preview shows as JPEG at dir + name + ".jpg"; type 1, a photo, is the one
     * kind there is.
     */
    public void saveMedia(String dir, String name, int type, ResultCallback<String> callback) {
        // The bitmap is saved as it stands, with the stickers the renderer drew on it; the type
        // argument is not read.
        Bitmap frame = stickerRenderer == null ? null : stickerRenderer.getLastFrame();
        if (frame == null) {
            callback.onError(new IllegalStateException("No frame shown yet"));
            return;
        }
        String path = dir + name + ".jpg";
        // The result of mkdirs is not checked; success is judged by whether the file exists after
        // the save.
        new File(dir).mkdirs();
        BitmapUtils.saveBitmap(frame, path);
        if (new File(path).isFile()) {
            callback.onSuccess(path);
        } else {
            callback.onError(new IOException("Could not write " + path));
        }
    }

    private class FrameRenderer implements GLSurfaceView.Renderer {
        private GlQuad quad;
        private int frameTexture;
        private int viewWidth;
        private int viewHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // An external OES texture, which is the kind of texture a camera preview
            // SurfaceTexture needs.
            final SurfaceTexture texture = new SurfaceTexture(GlQuad.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
            texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // May arrive on another thread; requestRender only schedules one onDrawFrame
                    // on the GL thread.
                    preview.requestRender();
                }
            });
            cameraTexture = texture;
            // Drawn with the smoothing-off and no-filter shader parts.
            quad = new GlQuad(preview.getContext(), R.raw.sample_2d, R.raw.smooth_off,
                    R.raw.filter_none, R.raw.main_fragment);
            frameTexture = GlQuad.createTexture(GLES20.GL_TEXTURE_2D);
            // The camera opens from setSurfaceTexture, and its screen then lays the view out.
            preview.post(new Runnable() {
                @Override
                public void run() {
                    preview.setSurfaceTexture(texture);
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Latches the newest camera frame even though this renderer never draws the camera
            // texture; SurfaceTexture sends no further frame-available callbacks until this is
            // called.
            cameraTexture.updateTexImage();
            Bitmap frame = stickerRenderer == null ? null : stickerRenderer.getLastFrame();
            // Until the sticker renderer has a frame, nothing is drawn and nothing is recorded.
            if (frame == null) {
                return;
            }
            GlQuad.upload(frameTexture, frame);
            Runnable draw = new Runnable() {
                @Override
                public void run() {
                    quad.draw(GLES20.GL_TEXTURE_2D, new int[] {frameTexture}, GlQuad.IDENTITY, 0, 0);
                }
            };
            // The viewport is reset to the view's size on every frame because the recording draw
            // sets it to the video size.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            draw.run();
            GlRecording current = recording;
            if (current != null) {
                // The same draw is replayed into the encoder surface after the view has drawn, so
                // the video holds what the screen shows.
                current.drawFrame(draw);
            }
        }
    }
}
