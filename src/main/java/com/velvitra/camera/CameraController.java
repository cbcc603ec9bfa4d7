package com.velvitra.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.velvitra.pool.BytePool;
import com.velvitra.pool.PoolableByteArray;
import com.velvitra.pool.PooledByteArray;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.util2.Logger;
import com.velvitra.util2.Preconditions;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Opens the android.hardware.Camera, chooses the preview size and orientation, and keeps one
 * pooled buffer queued for preview frames. cameraLock stops openCamera and releaseCamera from
 * running at the same time.
 */
public class CameraController implements CameraOpener, CameraControl {

    /**
     * Static, so ids found by one instance are reused by every later instance in the process.
     */
    private static Integer backCameraId;
    private static Integer frontCameraId;

    private CameraPreview view;
    private CameraFrameListener frameListener;
    private CameraEventListener errorListener;

    private Activity activity;
    private BytePool bufferPool;

    /**
     * Keeps track if the camera is currently locked by some camera thread.
     */
    private Semaphore cameraLock = new Semaphore(1);

    private Camera camera;
    private Camera.Parameters cameraParameters;
    private int previewRotation;
    private int mirrorState;
    private boolean torchEnabled;
    private boolean torchSupported;
    private boolean flashOn;
    private int displayOrientation;
    private int frameBufferSize;
    /**
     * Upper bound for the preview height. chooseVideoSize only accepts 16:9 sizes no taller than
     * this.
     */
    private int maxPreviewHeight = 720;
    private PreviewSize previewSize;
    /**
     * The back facing looks up backCameraId and the front facing frontCameraId; see findCamera.
     */
    private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;

    /**
     * Hands every preview frame to the frame listener.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Ownership of data passes to the listener, and its release() returns the array to
            // bufferPool. Without a listener the array is simply dropped.
            if (null != frameListener) {
                frameListener.onFrame(new PooledByteArray(bufferPool, data),
                        previewSize.width, previewSize.height, CameraController.this);
            }

            // queue a buffer from the pool for the next frame.
            PoolableByteArray reused = bufferPool.obtain(frameBufferSize);
            // With setPreviewCallbackWithBuffer, the camera delivers frames only into queued
            // buffers. Skipping this would stop frames after the current one.
            cam.addCallbackBuffer(reused.getBytes());
        }
    };

    /**
     * Passes camera errors to the error listener.
     */
    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Logger.logInfo("FaceCamera", "ErrorCallback error=" + error);
            if (errorListener != null) {
                // Camera errors reach the listener with null details.
                errorListener.onCameraError(CameraController.this, error, null);
            }
        }
    };

    CameraController(Activity activity, CameraPreview view) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(view, "view");
        this.activity = activity;
        this.view = view;
        // 4 MB of recycled frame buffers
        this.bufferPool = new BytePool(4194304);
        // Lets the view call openCamera once its surface is ready.
        this.view.setSizeListener(this);

    }

    @Override
    public void setCameraFacing(int cam) {
        configure(cam, maxPreviewHeight);
    }

    /**
     * Selects the camera and the maximum preview height, closes an open camera and
     * reopens it once the preview view is ready.
     *
     * @param cam           camera to use.
     * @param maxPreviewRes maximum preview height to choose.
     */
    public void configure(int cam, int maxPreviewRes) {
        // Stored before closing and reopening, so that openCamera picks up the new camera and
        // height.
        cameraFacing = cam;
        maxPreviewHeight = maxPreviewRes;

        // openCamera returns early while camera is set, so the old camera must be closed first.
        if (camera != null) {
            close();
        }

        if (view.isTextureReady()) {
            if (view instanceof CameraGLSurfaceView) {
                ((CameraGLSurfaceView) view).openCamera();
            } else if (view instanceof CameraGLSurfaceView2){
                ((CameraGLSurfaceView2) view).openCamera();
            } else {
                // Any other view opens the camera here at its current size.
                openCamera(view.getWidth(), view.getHeight());
            }
        } else {
            //When view is not ready then it will notify back.
            view.enableSizeNotification();
        }
    }

    /**
     * Stops the camera preview and releases the allocated resources.
     */
    @Override
    public void close() {
        releaseCamera();
    }

    /**
     * Destroys the camera and releases all references.
     */
    @Override
    public void destroy() {
        // openCamera must not run after this, because applyDisplayOrientation reads activity.
        close();

        activity = null;
        frameListener = null;
        errorListener = null;
    }

    @Override
    public int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * @param listener receives the preview frames.
     */
    @Override
    public void setFrameListener(CameraFrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void setErrorListener(CameraEventListener listener) {
        errorListener = listener;
    }

    @Override
    public int getPreviewWidth() {
        // Returns 0 until a preview size has been chosen. The last chosen size is kept after
        // close.
        return previewSize != null ? previewSize.width : 0;
    }

    @Override
    public int getPreviewHeight() {
        return previewSize != null ? previewSize.height : 0;
    }

    @Override
    public int getPreviewRotation() {
        return previewRotation;
    }

    @Override
    public int getMirrorState() {
        return mirrorState;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    private void notifyOpened() {
        if (errorListener != null) {
            errorListener.onCameraOpened(CameraController.this);
        }
    }

    private void notifyError(int errorType, Object errDetails) {
        if (errorListener != null) {
            errorListener.onCameraError(CameraController.this, errorType, errDetails);
        }
    }

    /**
     * Uses the cached ids for back and front, and on a miss scans all cameras, caching both ids. Returns
     * null when nothing matches; openCamera then fails on unboxing and reports error 1.
     */
    private Pair<Integer, CameraInfo> findCamera(int cam) {
        Pair<Integer, CameraInfo> result = null;
        if (cam == CameraInfo.CAMERA_FACING_BACK && backCameraId != null) {
            CameraInfo ci = new CameraInfo();
            Camera.getCameraInfo(backCameraId, ci);
            result = new Pair<>(backCameraId, ci);
        } else if (cam == CameraInfo.CAMERA_FACING_FRONT && frontCameraId != null) {
            CameraInfo ci = new CameraInfo();
            Camera.getCameraInfo(frontCameraId, ci);
            result = new Pair<>(frontCameraId, ci);
        } else {
            int numberOfCameras = Camera.getNumberOfCameras();
            // With several cameras of one facing, the last id scanned wins.
            for (int id = 0; id < numberOfCameras; id++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = id;
                    if (cam == CameraInfo.CAMERA_FACING_BACK) {
                        result = new Pair<>(backCameraId, info);
                    }
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = id;
                    if (cam == CameraInfo.CAMERA_FACING_FRONT) {
                        result = new Pair<>(frontCameraId, info);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens and configures the selected camera and starts the preview.
     * @param width
     * @param height
     */
    @Override
    public void openCamera(int width, int height) {

        boolean locked = false;
        try {
            Log.d("FaceCamera", "tryAcquire");
            // Waits up to 2.5 s for a concurrent open or release. A timeout is reported through
            // notifyError(2), and the lock stays with its holder.
            locked = cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
            if (!locked) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // A second open request while a camera is held is ignored; configure closes the camera
            // first when switching.
            if (null != camera) {
                return;
            }

            //search camera and get camera info.
            Pair<Integer, CameraInfo> cam_param = findCamera(cameraFacing);
            int cameraId = cam_param.first;
            CameraInfo cameraInfo = cam_param.second;

            camera = Camera.open(cameraId);
            cameraParameters = camera.getParameters();

            applyDisplayOrientation(cameraInfo, camera);

            // Storing if we have torch capabilities
            if (cameraParameters.getSupportedFlashModes() != null) {
                // Stays false when the camera reports no flash modes (a null list).
                torchSupported = cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
            }
            if (torchSupported) {
                if (torchEnabled) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            // Set auto white balance if the auto white balance lock is supported.
            if (cameraParameters.isAutoWhiteBalanceLockSupported()) {
                Logger.logInfo("FaceCamera", "Auto white balance is supported");
                cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            // Check if the camera has auto focus
            List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
            if (supportedFocusModes != null &&
                    supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportedFocusModes != null &&
                    supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                Logger.logDebug("FaceCamera", "Camera does not support autofocus");
            }

            // Chosen before startPreview, so the view's aspect ratio matches the size set here.
            previewSize = chooseVideoSize(cameraParameters.getSupportedPreviewSizes());
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

            Log.d("FaceCamera", "openCamera" + " width=" + width + " height=" + height + " previewSize=" + previewSize.width + "x" + previewSize.height);
            // The view binds its texture and sets the aspect ratio. An IOException from here is
            // reported as error 2.
            view.startPreview(this, previewSize.width, previewSize.height);
            Logger.logInfo("FaceCamera", "getSupportedPreviewFormats=" + camera.getParameters().getSupportedPreviewFormats());

            // Applied before camera.startPreview, because the preview size cannot change while a
            // preview is running.
            camera.setParameters(cameraParameters);

            // Set up all the callbacks, buffers,..
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.setErrorCallback(errorCallback);

            // Sized from the format actually in effect. For example, 1280x720 in NV21 at 12 bits
            // per pixel needs 1280*720*12/8 = 1,382,400 bytes.
            int previewFormat = camera.getParameters().getPreviewFormat();
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            frameBufferSize = previewSize.width * previewSize.height *
                    ImageFormat.getBitsPerPixel(previewFormat) / 8;

            // Only this one buffer is queued up front; previewCallback queues the next one as each
            // frame arrives.
            PoolableByteArray reused = bufferPool.obtain(frameBufferSize);
            camera.addCallbackBuffer(reused.getBytes());

            camera.startPreview();

            if (torchSupported) {
                flashOn = torchEnabled;
            }


            notifyOpened();
        } catch (InterruptedException e) {
            // Interruption is rethrown rather than passed to the listener.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        } catch (NullPointerException e) {
            e.printStackTrace();
            // This also covers a null result from findCamera.
            releaseFailedCamera(locked);
            notifyError(1, e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseFailedCamera(locked);
            notifyError(2, e);
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedCamera(locked);
            notifyError(2, e);
        } finally {
            if (locked) {
                cameraLock.release();
            }
        }
    }

    /**
     * Releases a camera that openCamera opened and then failed to set up, so that a later
     * openCamera opens it again. Without the lock, the camera belongs to the lock's holder.
     */
    private void releaseFailedCamera(boolean locked) {
        if (locked && camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the preview and releases the camera resources.
     */
    public void releaseCamera() {
        try {
            // Waits with no timeout, unlike openCamera.
            cameraLock.acquire();

            // The flags are reset even when no camera is open.
            resetFlags();
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.setErrorCallback(null);
                camera.release();
                // Cleared so that a later openCamera opens a camera again.
                camera = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(2, e);
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Resets the primary flags of the current camera.
     * Should be called before closing down the camera.
     */
    private void resetFlags() {
        torchEnabled = false;
        torchSupported = false;
        flashOn = false;
    }

    /**
     * Chooses the most suitable video size available.
     *
     * @param sizes The list of available camera resolutions.
     * @return The widest 16/9 video size not higher than maxPreviewHeight, otherwise the narrowest size.
     */
    private PreviewSize chooseVideoSize(List<Camera.Size> sizes) {
        // Sorts a copy, widest first, leaving the camera's own list unchanged.
        List<Camera.Size> sorted = new LinkedList<>(sizes);
        Collections.sort(sorted, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return compareSizes(lhs, rhs);
            }

            public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });

        for (Camera.Size size : sorted) {
            // Requires exact 16:9 in integer math. 1280x720 passes (720*16/9 = 1280), while
            // 854x480 fails (480*16/9 = 853).
            if (size.width == size.height * 16 / 9 &&
                    size.height <= maxPreviewHeight) {
                PreviewSize previewSize = new PreviewSize(size);
                previewSize.width = size.width;
                previewSize.height = size.height;
                return previewSize;
            }
        }
        Log.e("FaceCamera", "Couldn't find any suitable video size");
        // Falls back to the narrowest size, which is last after the descending sort. An empty list
        // throws here, which openCamera reports as error 2.
        return new PreviewSize(sorted.get(sorted.size() - 1));
    }

    private void applyDisplayOrientation(CameraInfo cameraInfo, Camera camera) {
        Logger.logInfo("FaceCamera", "Camera Orientation: " + cameraInfo.orientation);
        // Let's check the window (activity) orientation.
        int windowRotation = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                windowRotation = 0;
                break;
            case Surface.ROTATION_90:
                windowRotation = 90;
                break;
            case Surface.ROTATION_180:
                windowRotation = 180;
                break;
            case Surface.ROTATION_270:
                windowRotation = 270;
                break;
        }
        Logger.logInfo("FaceCamera", "Window Rotation: " + windowRotation);

        // Compute the display orientation for the camera facing.
        int displayRotation;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the angle is inverted. For example, orientation 270
            // with window 0 gives 270, then (360 - 270) % 360 = 90.
            displayRotation = (cameraInfo.orientation + windowRotation) % 360;
            displayRotation = (360 - displayRotation) % 360;
            // Fixed per facing and independent of window rotation; read through getPreviewRotation
            // and getMirrorState.
            previewRotation = -90;
            mirrorState = 1;
        } else {
            // Adding 360 keeps the result non-negative. For example, orientation 90 with window
            // 270 gives (90 - 270 + 360) % 360 = 180.
            displayRotation = (cameraInfo.orientation - windowRotation + 360) % 360;
            previewRotation = 90;
            mirrorState = 0;
        }
        Logger.logInfo("FaceCamera", "Display Orientation: " + displayRotation);
        camera.setDisplayOrientation(displayRotation);
        displayOrientation = displayRotation;

    }
}
