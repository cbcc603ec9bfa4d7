/*
 * Holds a FaceRenderer that draws NV21 preview frames handed in as byte arrays rather than the
 * SurfaceTexture's image. updateFrame copies each frame under the renderer's lock and asks the
 * view to render. onDrawFrame uploads that copy as a full-size luminance texture and a half-size
 * two-channel chroma texture. It then draws them upright with the filter's smoothing part and the
 * overlay. attach must come before the surface is created, since every callback goes through the
 * attached view. A GlRecording, while set, gets the same draw closure as the screen.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.camera.hairstyle.R;
import com.velvitra.filter.type.FilterType;
import com.velvitra.media.GlRecording;
import com.velvitra.media.VideoEncoder;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.util2.GlQuad;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the renderer that a CameraGLSurfaceView draws with.
 */
public class StickerView {
    private final FaceRenderer renderer;

    public StickerView(Context context) {
        renderer = new FaceRenderer(context);
    }

    public FaceRenderer getRenderer() {
        return renderer;
    }

    /**
     * Draws the newest camera frame upright through the filter, then the RenderBuffer's overlay,
     * and records what it draws.
     */
    public static class FaceRenderer implements GLSurfaceView.Renderer {
        private final CameraDrawer drawer;
        private CameraGLSurfaceView view;
        private volatile FilterType filter = FilterType.NONE;
        /**
         * The renderer's lock guards this copy: updateFrame writes it on the caller's thread and
         * onDrawFrame reads it on the GL thread.
         */
        private byte[] frame;
        private int lumaTexture;
        private int chromaTexture;
        private int viewWidth;
        private int viewHeight;
        private volatile GlRecording recording;

        FaceRenderer(Context context) {
            drawer = new CameraDrawer(context, R.raw.sample_nv21);
        }

        void attach(CameraGLSurfaceView view, RenderBuffer buffer) {
            this.view = view;
            drawer.buffer = buffer;
        }

        public void setFilter(FilterType filter) {
            this.filter = filter;
        }

        /**
         * Takes a copy of an NV21 frame of the preview's size.
         */
        public void updateFrame(byte[] data) {
            synchronized (this) {
                // NV21 holds a full-size luma plane plus half as many chroma bytes. A 640x480
                // preview gives 307200 + 153600 = 460800 bytes.
                int size = view.previewWidth * view.previewHeight * 3 / 2;
                // The array is replaced only when the preview size changes. data must hold at
                // least size bytes, or arraycopy throws.
                if (frame == null || frame.length != size) {
                    frame = new byte[size];
                }
                System.arraycopy(data, 0, frame, 0, size);
            }
            // Called outside the lock, so the GL thread can take the lock as soon as it starts the
            // frame.
            view.requestRender();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            view.createSurfaceTexture();
            drawer.create();
            lumaTexture = GlQuad.createTexture(GLES20.GL_TEXTURE_2D);
            chromaTexture = GlQuad.createTexture(GLES20.GL_TEXTURE_2D);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Takes in the SurfaceTexture's image even though this renderer draws from the byte
            // copy instead.
            view.getSurfaceTexture().updateTexImage();
            final int width = view.previewWidth;
            final int height = view.previewHeight;
            synchronized (this) {
                // Before the first updateFrame, the method returns without drawing.
                if (frame == null) {
                    return;
                }
                // Alignment 1 because a row of width bytes, for example 270, need not be a
                // multiple of the default 4.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lumaTexture);
                // The upload happens inside the lock, so updateFrame cannot overwrite the array
                // partway through.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, 0, width * height));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, chromaTexture);
                // Each interleaved NV21 chroma pair becomes the luminance and alpha of one texel.
                // A 640x480 frame gives 320x240 texels of 2 bytes, 153600 bytes read from offset
                // 307200.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                        GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                        ByteBuffer.wrap(frame, width * height, width * height / 2));
            }
            final float[] matrix = GlQuad.uprightMatrix(view.backCamera);
            // Only the chosen filter's smoothing part is used; the colour part is always
            // filter_none.
            final int smoothing = filter.getShader();
            Runnable draw = new Runnable() {
                @Override
                public void run() {
                    drawer.draw(GLES20.GL_TEXTURE_2D, new int[] {lumaTexture, chromaTexture}, matrix,
                            smoothing, R.raw.filter_none, 1f / width, 1f / height);
                }
            };
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            draw.run();
            // A local copy of the volatile field, so stopRecording on another thread cannot null
            // it between the check and the call.
            GlRecording current = recording;
            if (current != null) {
                current.drawFrame(draw);
            }
        }

        /**
         * Called on the GL thread; records upright frames of the camera's width x height, which
         * are drawn upright for the camera's facing already.
         */
        public void startRecording(File file, int width, int height, int facing) {
            try {
                // Height is passed before width, in keeping with the quarter turn that
                // uprightMatrix gives the drawn frame; facing is not used here.
                recording = new GlRecording(file.getPath(), height, width, VideoEncoder.BIT_RATE,
                        VideoEncoder.FRAME_RATE);
            } catch (IOException e) {
                // If the recording cannot be created, the stack trace is printed and the field
                // keeps its previous value.
                e.printStackTrace();
            }
        }

        public void stopRecording() {
            if (recording != null) {
                recording.stop();
                recording = null;
            }
        }
    }
}
