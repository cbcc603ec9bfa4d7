/*
 * Routes its own clicks through tap, a small state machine on videoMode and recordStart, and
 * relabels itself after every tap or mode change. setMode leaves recordStart as it is, so a
 * recording stays open across a switch to photo mode.
 */
package com.velvitra.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.camera.hairstyle.R;

/**
 * The shutter. In photo mode a tap takes a photo; in video mode a tap starts recording and the
 * next one ends it with its length in milliseconds. It shows a word for what a tap does.
 */
public class RecordButton extends Button {
    public interface Listener {
        void onRecordStart();

        void onRecordFinished(int duration);

        void onTakePhoto();
    }

    private Listener listener;
    private boolean videoMode;
    /**
     * -1 means not recording; otherwise it holds the uptime of the tap that started recording.
     */
    private long recordStart = -1;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tap();
            }
        });
        showWord();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMode(boolean videoMode) {
        this.videoMode = videoMode;
        showWord();
    }

    private void tap() {
        if (!videoMode) {
            if (listener != null) listener.onTakePhoto();
        } else if (recordStart < 0) {
            // uptimeMillis is a clock that never goes back, unlike wall-clock time, so a change to
            // the device clock cannot distort the length.
            recordStart = SystemClock.uptimeMillis();
            if (listener != null) listener.onRecordStart();
        } else {
            // A start at 5000 and a stop at 12350 give 7350 ms; an int holds recordings of up to
            // about 24 days.
            int duration = (int) (SystemClock.uptimeMillis() - recordStart);
            // Reset before the listener runs, so the next tap starts a new recording.
            recordStart = -1;
            if (listener != null) listener.onRecordFinished(duration);
        }
        showWord();
    }

    private void showWord() {
        // Photo mode always shows take_photo; video mode shows record when idle and stop while
        // recording.
        setText(!videoMode ? R.string.take_photo : recordStart < 0 ? R.string.record : R.string.stop);
    }
}
