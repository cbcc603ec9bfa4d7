/*
 * The constructor builds a recorder with one video encoder and one audio encoder, then prepares
 * and starts them. The video encoder is held only between its prepare callback and its stop
 * callback, so drawFrame, called from the GL thread, does nothing before and after that time.
 */
package com.velvitra.media;

import java.io.IOException;

/**
 * A recording, with sound, of what a GL renderer draws: the renderer hands each frame it draws to
 * drawFrame.
 */
public class GlRecording implements Encoder.EncoderListener {
    private final VideoRecorder recorder;
    private volatile VideoEncoder videoEncoder;

    /**
     * Starts recording to path, width x height.
     */
    public GlRecording(String path, int width, int height, int bitRate, int frameRate) throws IOException {
        recorder = new VideoRecorder(path);
        new VideoEncoder(recorder, this, width, height, bitRate, frameRate);
        new AudioEncoder(recorder, this);
        recorder.prepare();
        recorder.start();
    }

    /**
     * Called on the GL thread with each frame the renderer draws.
     */
    public void drawFrame(Runnable draw) {
        // The field is read once into a local because onStopped can null it from another thread.
        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            encoder.drawFrame(draw);
        }
    }

    public void stop() {
        recorder.stop();
    }

    @Override
    public void onPrepared(Encoder encoder) {
        if (encoder instanceof VideoEncoder) {
            videoEncoder = (VideoEncoder) encoder;
        }
    }

    @Override
    public void onStopped(Encoder encoder) {
        if (encoder instanceof VideoEncoder) {
            videoEncoder = null;
        }
    }
}
