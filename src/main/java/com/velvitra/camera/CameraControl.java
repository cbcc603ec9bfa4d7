/*
 * Screens use this interface to switch the camera facing, close or destroy the camera, receive
 * frames and errors, and read back the preview size, rotation and mirror state. Each frame and
 * each event arrives together with the control that produced it, so one listener can serve more
 * than one camera.
 */
package com.velvitra.camera;

import android.hardware.Camera;

import com.velvitra.pool.PoolableByteArray;

/**
 * The camera as the screens drive it: facing, open and close, the chosen preview size and the
 * rotation and mirror state that the frame conversion needs.
 */
public interface CameraControl {
    void setCameraFacing(int facing);

    void close();

    void destroy();

    int getCameraFacing();

    void setFrameListener(CameraFrameListener frameListener);

    void setErrorListener(CameraEventListener errorListener);

    int getPreviewWidth();

    int getPreviewHeight();

    int getPreviewRotation();

    int getMirrorState();

    Camera getCamera();

    /**
     * Receives every preview frame; the frame belongs to the listener, which releases it.
     */
    interface CameraFrameListener {
        void onFrame(PoolableByteArray frame, int width, int height, CameraControl camera);
    }

    /**
     * Hears when the camera has opened and when it fails.
     */
    interface CameraEventListener {
        void onCameraOpened(CameraControl camera);

        void onCameraError(CameraControl camera, int code, Object extra);
    }
}
