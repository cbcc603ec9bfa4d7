/*
 * Drives RecordButton through both of its modes with the test class as its listener. Each callback
 * is logged, so the final list checks both the order of events and the reported duration.
 */
package com.velvitra.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.camera.hairstyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest implements RecordButton.Listener {
    private final List<String> heard = new ArrayList<>();
    /**
     * A real Activity supplies the resources that the button's caption strings come from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Override
    public void onRecordStart() {
        heard.add("start");
    }

    @Override
    public void onRecordFinished(int duration) {
        heard.add("finished " + duration);
    }

    @Override
    public void onTakePhoto() {
        heard.add("photo");
    }

    @Test
    public void recordButtonTakesPhotosOrRecordsByMode() {
        RecordButton button = new RecordButton(activity);
        button.setListener(this);
        // In the default mode a click takes a photo and leaves the caption unchanged.
        button.performClick();
        assertEquals(activity.getString(R.string.take_photo), button.getText().toString());

        button.setMode(true);
        assertEquals(activity.getString(R.string.record), button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.stop), button.getText().toString());
        // Advances the main looper's clock by 1200 ms while recording. The finished callback
        // reports exactly that span, so the duration is in milliseconds of this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        button.performClick();
        assertEquals(activity.getString(R.string.record), button.getText().toString());
        assertEquals(Arrays.asList("photo", "start", "finished 1200"), heard);
    }
}
