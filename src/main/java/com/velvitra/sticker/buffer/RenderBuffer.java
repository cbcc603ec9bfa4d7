/*
 * A single synchronized slot holding the newest overlay bitmap: each set replaces it, and each get
 * returns whichever overlay was set last, with no queue.
 */
package com.velvitra.sticker.buffer;

import android.graphics.Bitmap;

/**
 * Passes the overlay (the stickers drawn for the found faces) from the frame thread to the GL
 * thread, which draws it over the camera image.
 */
public class RenderBuffer {
    private Bitmap overlay;

    /**
     * Null clears the overlay.
     */
    public synchronized void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    public synchronized Bitmap getOverlay() {
        return overlay;
    }
}
