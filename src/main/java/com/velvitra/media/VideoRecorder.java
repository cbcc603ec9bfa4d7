/*
 * Owns one MediaMuxer that writes MP4, along with the encoders built on it. Each encoder adds a
 * track once its format is known. The muxer starts only when the track count reaches the number of
 * encoders, because MediaMuxer accepts no tracks after start. Each encoder reports when its track
 * has ended, and the last report stops and releases the muxer.
 */
package com.velvitra.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.velvitra.app.FilePaths;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One MP4 recording. The encoders built around it join it, and it prepares, starts and stops them
 * all; the muxer starts once every track has its format and the file is finished once every track
 * has ended.
 */
public class VideoRecorder {
    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<Encoder> encoders = new ArrayList<>();
    private int tracks;
    private int endedTracks;
    private boolean muxing;

    /**
     * Records to the app's one video path.
     */
    public VideoRecorder() throws IOException {
        this(FilePaths.getVideoPath());
    }

    public VideoRecorder(String outputPath) throws IOException {
        this.outputPath = outputPath;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(Encoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (Encoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() {
        for (Encoder encoder : encoders) {
            encoder.start();
        }
    }

    public void stop() {
        for (Encoder encoder : encoders) {
            encoder.stop();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // With one video encoder and one audio encoder, the second format to arrive starts the
        // muxer.
        if (++tracks == encoders.size()) {
            muxer.start();
            muxing = true;
        }
        return track;
    }

    /**
     * Samples that come before every track has its format are dropped.
     */
    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // MediaMuxer refuses samples before start, so early samples are dropped here.
        if (muxing) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void trackEnded() {
        if (++endedTracks == encoders.size()) {
            // The muxer is stopped only if it started, for example not when an encoder ended
            // before producing a format; release runs in either case.
            if (muxing) {
                muxer.stop();
                muxing = false;
            }
            muxer.release();
        }
    }
}
