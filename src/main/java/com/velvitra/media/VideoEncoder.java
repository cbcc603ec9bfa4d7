/*
 * Encodes H.264 from a codec input Surface rather than from byte buffers. drawFrame runs on a GL
 * thread with a current context. On the first frame it wraps the surface in an EGL window surface;
 * on each frame it switches to that surface, replays the caller's drawing, stamps and swaps it,
 * switches back and drains. onStop signals end of input, drains the rest, destroys the EGL surface
 * and releases the input surface before finish. Both methods are synchronized, so a frame is never
 * drawn while the surfaces are torn down.
 */
package com.velvitra.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 from the codec's input Surface: the GL view that holds the encoder draws each frame it
 * shows into that surface through drawFrame.
 */
public class VideoEncoder extends Encoder {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bits per second; the four-argument constructor uses this value.
     */
    public static final int BIT_RATE = 2 * 1024 * 1024;
    public static final int FRAME_RATE = 30;
    private static final String MIME_TYPE = "video/avc";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public VideoEncoder(VideoRecorder recorder, EncoderListener listener, int width, int height) throws IOException {
        this(recorder, listener, width, height, BIT_RATE, FRAME_RATE);
    }

    public VideoEncoder(VideoRecorder recorder, EncoderListener listener, int width, int height,
                        int bitRate, int frameRate) throws IOException {
        super(recorder, listener);
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    @Override
    protected MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame each second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Must be called after configure and before start; EGL renders into this surface.
        inputSurface = codec.createInputSurface();
        return codec;
    }

    @Override
    protected void onStart() {
    }

    /**
     * Called on a GL thread whose context is current: runs draw once more into the encoder's
     * surface, with the viewport at the video's size, then hands what is encoded to the recorder.
     */
    public synchronized void drawFrame(Runnable draw) {
        // Also turns away frames that arrive after stop, because stop clears recording before it
        // tears the surfaces down.
        if (!recording) {
            return;
        }
        eglDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        // The caller's draw and read surfaces are saved so that its GL state can be restored after
        // the encoder frame.
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // Made on the first frame only: an 8-bit RGB, ES 2, recordable config is chosen so that
        // the window surface works with the caller's context and can feed the codec.
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, new int[1], 0);
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                    new int[] {EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, context);
        // The video size can differ from the view's size, so the viewport is set before draw runs.
        GLES20.glViewport(0, 0, width, height);
        draw.run();
        // The frame's presentation time, in nanoseconds, the unit this call takes.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, System.nanoTime());
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, context);
        // A non-blocking drain: output that is already encoded goes to the recorder, and the rest
        // waits for the next frame or for stop.
        drain(false);
    }

    @Override
    protected synchronized void onStop() {
        codec.signalEndOfInputStream();
        drain(true);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
        finish();
    }
}
