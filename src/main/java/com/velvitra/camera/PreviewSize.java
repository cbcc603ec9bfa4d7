/*
 * A mutable copy of a Camera.Size's width and height, kept apart from the camera object.
 */
package com.velvitra.camera;

import android.hardware.Camera;

public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(Camera.Size size) {
        width = size.width;
        height = size.height;
    }
}
