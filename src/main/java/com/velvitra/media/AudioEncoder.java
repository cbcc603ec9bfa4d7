/*
 * Mono 16-bit PCM at 44.1 kHz is read from the microphone on a thread of its own and fed to an
 * AAC-LC encoder, and the output is drained to the recorder after each read. start launches the
 * thread. stop clears the recording flag and blocks while the loop exits, queues an empty
 * end-of-stream buffer, drains fully and finishes.
 */
package com.velvitra.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone, encoded to AAC on a thread of its own between start and stop.
 */
public class AudioEncoder extends Encoder implements Runnable {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * This is the largest input the codec is told to accept, and also the floor for the
     * microphone's buffer size.
     */
    private static final int CHUNK_BYTES = 2048;

    private Thread thread;

    public AudioEncoder(VideoRecorder recorder, EncoderListener listener) {
        super(recorder, listener);
    }

    @Override
    protected MediaCodec createCodec() throws IOException {
        // One channel, to match the CHANNEL_IN_MONO used when reading.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CHUNK_BYTES);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    @Override
    protected void onStart() {
        thread = new Thread(this, "AudioEncoder");
        thread.start();
    }

    /**
     * Waits for the thread to send the end of stream and finish.
     */
    @Override
    protected void onStop() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared; in that case stop returns before the
            // thread is done.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        // Takes twice the larger of the platform minimum and one chunk. For example, if the
        // minimum were 1024, this gives max(1024, 2048) * 2 = 4096 bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES) * 2;
        AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        microphone.startRecording();
        // recording is volatile, so when stop clears it on another thread, this loop ends after
        // the current read and drain.
        while (recording) {
            queue(microphone, 0);
            drain(false);
        }
        microphone.stop();
        microphone.release();
        // An empty buffer that carries only the end-of-stream flag follows the last audio and
        // tells the codec to flush.
        queue(null, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        finish();
    }

    /**
     * Reads the microphone straight into the codec's next input buffer; without a microphone the
     * buffer goes empty, as the end of stream does.
     */
    private void queue(AudioRecord microphone, int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // If no input buffer frees up within TIMEOUT_US, this pass reads nothing, and the audio
        // waits in the microphone until the next loop.
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // read fills the codec's ByteBuffer directly, and a negative error code becomes 0 so
            // that an empty buffer is queued. The timestamp is in microseconds, taken from
            // nanoTime.
            int read = microphone == null ? 0 : Math.max(microphone.read(input, input.capacity()), 0);
            codec.queueInputBuffer(index, 0, read, System.nanoTime() / 1000, flags);
        }
    }
}
