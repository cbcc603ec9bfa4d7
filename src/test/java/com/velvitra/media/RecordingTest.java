/*
 * Checks the recording pipeline from the outside: a VideoRecorder with a video encoder and an
 * audio encoder attached to it. The test class is the encoders' listener and logs each callback
 * with the encoder's class name. The order of entries in heard is part of what is asserted:
 * prepare reports the video encoder before the audio one, which is the order they were built in,
 * and stop reports them in that same order.
 */
package com.velvitra.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvitra.app.FilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest implements Encoder.EncoderListener {
    private final List<String> heard = new ArrayList<>();

    @Override
    public void onPrepared(Encoder encoder) {
        heard.add("prepared " + encoder.getClass().getSimpleName());
    }

    @Override
    public void onStopped(Encoder encoder) {
        heard.add("stopped " + encoder.getClass().getSimpleName());
    }

    @Test
    public void recordingWithBothEncodersLeavesAFile() throws Exception {
        VideoRecorder recorder = new VideoRecorder();
        VideoEncoder video = new VideoEncoder(recorder, this, 240, 320);
        // The encoder is not kept in a variable, because building it against the recorder is
        // enough for prepare and stop to reach it.
        new AudioEncoder(recorder, this);
        recorder.prepare();
        assertEquals(Arrays.asList("prepared VideoEncoder", "prepared AudioEncoder"), heard);
        recorder.start();
        // A one-element array is used because the anonymous Runnable can only capture effectively
        // final locals, while its element can still be changed.
        final int[] drawn = {0};
        video.drawFrame(new Runnable() {
            @Override
            public void run() {
                drawn[0]++;
            }
        });
        Thread.sleep(50);
        recorder.stop();

        assertEquals(1, drawn[0]);
        assertEquals(Arrays.asList("prepared VideoEncoder", "prepared AudioEncoder",
                "stopped VideoEncoder", "stopped AudioEncoder"), heard);
        assertEquals(FilePaths.getVideoPath(), recorder.getOutputPath());
        assertTrue(new File(recorder.getOutputPath()).length() > 0);
    }

    @Test
    public void stopBeforeStartAndFramesOutsideRecordingDoNothing() throws Exception {
        VideoRecorder recorder = new VideoRecorder();
        VideoEncoder video = new VideoEncoder(recorder, this, 240, 320);
        new AudioEncoder(recorder, this);
        recorder.prepare();
        // Calling stop straight after prepare, with no start, gives no stopped callbacks. A frame
        // drawn outside recording never runs its Runnable, so heard keeps only the two prepared
        // entries.
        recorder.stop();
        video.drawFrame(new Runnable() {
            @Override
            public void run() {
                heard.add("drawn");
            }
        });
        assertEquals(Arrays.asList("prepared VideoEncoder", "prepared AudioEncoder"), heard);
    }
}
