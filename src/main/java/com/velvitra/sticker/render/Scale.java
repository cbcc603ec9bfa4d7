/*
 * Holds two float factors that one party sets and others read. Both start at zero, so a read
 * before the matching setter runs gives a zero scale.
 */
package com.velvitra.sticker.render;

/**
 * The scale from frame pixels to canvas pixels (landmarks) and from the art's face width to the
 * found face (sticker).
 */
public class Scale {
    private float landmarkScale;
    private float stickerScale;

    public float getLandmarkScale() {
        return landmarkScale;
    }

    public void setLandmarkScale(float landmarkScale) {
        this.landmarkScale = landmarkScale;
    }

    public float getStickerScale() {
        return stickerScale;
    }

    public void setStickerScale(float stickerScale) {
        this.stickerScale = stickerScale;
    }
}
