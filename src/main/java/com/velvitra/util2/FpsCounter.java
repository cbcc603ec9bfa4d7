/*
 * Frame-rate meter: subclasses call countFrame once per frame and receive the rate on the main
 * thread at most once per half second.
 */
package com.velvitra.util2;

public abstract class FpsCounter {
    private int frameCount;
    private int lastFrameCount;
    private long lastTimeNanos;

    public int fps;

    public void countFrame() {
        frameCount++;
        long now = System.nanoTime();
        long delta = (now - lastTimeNanos);
        // short time can't calculate fps correctly
        if (delta >= 500000000) {
            // Frames since the last report divided by elapsed seconds, e.g. 15 frames over 0.5 s
            // gives 30.
            fps = (int) ((frameCount - lastFrameCount) * 1000000000L / delta);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, which may already hold a later
                    // value.
                    onFpsChanged(fps);
                }
            });
            lastFrameCount = frameCount;
            lastTimeNanos = now;
        }
    }

    protected abstract void onFpsChanged(int fps);
}
