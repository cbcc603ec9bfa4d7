/*
 * The preview view owns the texture the camera renders into and reports when it is ready. Its size
 * listener then opens the camera, and startPreview runs the camera into the view at a chosen
 * preview size.
 */
package com.velvitra.camera;

import java.io.IOException;

/**
 * A view that shows the camera preview and holds the texture the camera renders into.
 */
public interface CameraPreview {
    boolean isTextureReady();

    /**
     * Asks the view to open the camera through its size listener once its texture is ready.
     */
    void enableSizeNotification();

    void setSizeListener(CameraOpener sizeListener);

    void startPreview(CameraControl cameraControl, int previewWidth, int previewHeight) throws IOException;

    int getWidth();

    int getHeight();
}
