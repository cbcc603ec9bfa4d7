/*
 * Offers the CameraControl operations by forwarding each one unchanged to a CameraController it
 * builds from the given activity and preview. Building the controller also registers it as the
 * preview's size listener. The wrapper keeps no state of its own, so return values and side
 * effects are exactly the controller's.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.hardware.Camera;

public class CameraWrapper implements CameraControl {
    /**
     * Fixed at construction; every method delegates here, so the controller's locking and listener
     * rules apply unchanged.
     */
    private CameraControl controller;

    public CameraWrapper(Activity activity, CameraPreview cameraPreview) {
        this.controller = new CameraController(activity, cameraPreview);
    }

    @Override
    public void setCameraFacing(int facing) {
        controller.setCameraFacing(facing);
    }

    @Override
    public void close() {
        controller.close();
    }

    @Override
    public void destroy() {
        controller.destroy();
    }

    @Override
    public int getCameraFacing() {
        return controller.getCameraFacing();
    }

    @Override
    public void setFrameListener(CameraFrameListener frameListener) {
        controller.setFrameListener(frameListener);
    }

    @Override
    public void setErrorListener(CameraEventListener errorListener) {
        controller.setErrorListener(errorListener);
    }

    @Override
    public int getPreviewWidth() {
        return controller.getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return controller.getPreviewHeight();
    }

    @Override
    public int getPreviewRotation() {
        return controller.getPreviewRotation();
    }

    @Override
    public int getMirrorState() {
        return controller.getMirrorState();
    }

    @Override
    public Camera getCamera() {
        return controller.getCamera();
    }
}
