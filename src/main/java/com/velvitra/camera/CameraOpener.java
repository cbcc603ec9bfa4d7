package com.velvitra.camera;

/**
 * Lets the preview view start the camera once its surface exists, passing the view's width and
 * height.
 */
public interface CameraOpener {
    /**
     * Called by the preview view when the size has been initialized.
     */
    public void openCamera(int width, int height);
}
