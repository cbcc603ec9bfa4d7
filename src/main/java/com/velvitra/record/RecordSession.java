/*
 * An immutable set of recording parameters made through its Builder. The path is fixed when the
 * builder is created; the other values are set by chained calls and copied once by build. A value
 * that is never set stays 0, and nothing here checks the values. The record package's
 * VideoRecorder passes them unchanged to GlRecording.
 */
package com.velvitra.record;

/**
 * Where and how a video is recorded: the output path, the size, the bit rate and the frame rate.
 */
public class RecordSession {
    private final String outputPath;
    private final int width;
    private final int height;
    private final int bitrate;
    private final int frameRate;

    private RecordSession(Builder builder) {
        outputPath = builder.outputPath;
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        frameRate = builder.frameRate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public static class Builder {
        private final String outputPath;
        private int width;
        private int height;
        private int bitrate;
        private int frameRate;

        public Builder(String outputPath) {
            this.outputPath = outputPath;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /**
         * Each build returns a new session, and later changes to the builder do not affect a
         * session already built.
         */
        public RecordSession build() {
            return new RecordSession(this);
        }
    }
}
