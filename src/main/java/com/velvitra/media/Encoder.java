/*
 * Each encoder feeds one muxer track through a shared life cycle. Constructing it registers it
 * with the recorder. prepare builds the codec and tells the listener, and start starts the codec
 * and sets recording before calling the subclass hook. stop clears the flag and calls the hook,
 * which must end the stream and call finish. drain moves encoded buffers to the recorder and
 * learns the track index from the codec's format change.
 */
package com.velvitra.media;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The encoders' common part: a MediaCodec whose output goes to one track of the recorder.
 */
public abstract class Encoder {
    public interface EncoderListener {
        void onPrepared(Encoder encoder);

        void onStopped(Encoder encoder);
    }

    protected static final long TIMEOUT_US = 10000;
    /**
     * How many empty waits for the end of stream before giving up on it: a codec that was never fed
     * may not send one.
     */
    private static final int END_OF_STREAM_WAITS = 100;

    protected final VideoRecorder recorder;
    private final EncoderListener listener;
    protected MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the codec reports its output format; samples that come before then are not
     * written.
     */
    private int track = -1;
    /**
     * Volatile because stop clears it on the caller's thread while the encoding thread reads it.
     */
    protected volatile boolean recording;

    protected Encoder(VideoRecorder recorder, EncoderListener listener) {
        this.recorder = recorder;
        this.listener = listener;
        recorder.addEncoder(this);
    }

    protected abstract MediaCodec createCodec() throws IOException;

    /**
     * Runs once recording has started.
     */
    protected abstract void onStart();

    /**
     * Ends the stream; the encoder then calls finish.
     */
    protected abstract void onStop();

    void prepare() throws IOException {
        codec = createCodec();
        listener.onPrepared(this);
    }

    void start() {
        codec.start();
        // Set only after codec.start, so code that sees recording as true also sees a started
        // codec.
        recording = true;
        onStart();
    }

    /**
     * Does nothing before start.
     */
    void stop() {
        if (recording) {
            recording = false;
            onStop();
        }
    }

    /**
     * Hands what the codec has encoded to the recorder; with endOfStream it goes on until the
     * codec's last buffer.
     */
    protected synchronized void drain(boolean endOfStream) {
        // Empty waits are counted only at end of stream: 101 waits of 10 ms each, about a second,
        // end the drain.
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > END_OF_STREAM_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = recorder.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data reaches the muxer through the track format, so it gets
                    // size 0 here and is not written as a sample.
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0) {
                    recorder.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Releases the codec once its stream has ended and tells the recorder and the listener.
     */
    protected void finish() {
        codec.stop();
        codec.release();
        recorder.trackEnded();
        listener.onStopped(this);
    }
}
