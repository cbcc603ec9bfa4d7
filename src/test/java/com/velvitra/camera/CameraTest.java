/*
 * Tests the camera layer: CameraWrapper and CameraController opening Robolectric's shadow cameras
 * onto an AutoFitGLSurfaceView preview, the preview size choice, and OrientationSensor's listener
 * calls. The test class is itself the event and frame listener and records each callback as a line
 * in heard, so assertions compare the order and contents of events. addCameras and sendReading are
 * static so the activity tests can register the same two cameras and drive the sensor.
 */
package com.velvitra.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.velvitra.pool.PoolableByteArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class CameraTest implements CameraControl.CameraEventListener, CameraControl.CameraFrameListener {
    private Activity activity;
    private AutoFitGLSurfaceView preview;
    private final List<String> heard = new ArrayList<>();
    private PoolableByteArray frame;

    @Before
    public void setUp() {
        // Both camera id fields are static and outlive a test, so they are cleared before each
        // test.
        ReflectionHelpers.setStaticField(CameraController.class, "backCameraId", null);
        ReflectionHelpers.setStaticField(CameraController.class, "frontCameraId", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new AutoFitGLSurfaceView(activity);
    }

    public static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is id 0, mounted at 270 degrees, and the back camera is id 1 at 90. The
        // activity tests rely on these ids.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
    }

    @Override
    public void onFrame(PoolableByteArray frame, int width, int height, CameraControl camera) {
        // Keeps the last frame so the test can check it holds the bytes the camera delivered.
        this.frame = frame;
        heard.add("frame " + width + "x" + height);
    }

    @Override
    public void onCameraOpened(CameraControl camera) {
        // Records size, rotation and mirror state, for example "opened 320x240 90 0".
        heard.add("opened " + camera.getPreviewWidth() + "x" + camera.getPreviewHeight() + " "
                + camera.getPreviewRotation() + " " + camera.getMirrorState());
    }

    @Override
    public void onCameraError(CameraControl camera, int code, Object extra) {
        heard.add("error " + code);
    }

    @Test
    public void facingOpensItsCameraAndFramesReachTheListener() {
        addCameras();
        CameraWrapper camera = new CameraWrapper(activity, preview);
        camera.setFrameListener(this);
        camera.setErrorListener(this);
        // Facing 0 is CAMERA_FACING_BACK, which addCameras put at id 1.
        camera.setCameraFacing(0);
        // Not opened until the preview's texture is ready, then opened by the preview.
        assertTrue(heard.isEmpty());
        // Giving the preview a texture is what opens the camera.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The back camera opens at 320 by 240, with rotation 90 from its mounting and mirror 0.
        assertEquals(Arrays.asList("opened 320x240 90 0"), heard);

        Camera back = camera.getCamera();
        // 320 times 240 times 3 over 2 is 115200 bytes, one YUV 4:2:0 frame of the preview size.
        byte[] data = new byte[320 * 240 * 3 / 2];
        shadowOf(back).invokePreviewCallback(data);
        assertEquals("frame 320x240", heard.get(1));
        // The listener gets the callback's own array wrapped in a PoolableByteArray, not a copy.
        assertSame(data, frame.getBytes());
        // By the end of the first frame, two callback buffers have been handed to the camera.
        assertEquals(2, shadowOf(back).getAddedCallbackBuffers().size());

        camera.setCameraFacing(1);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The front camera, mounted at 270, reports rotation -90 and mirror 1.
        assertEquals("opened 320x240 -90 1", heard.get(2));
    }

    @Test
    public void missingCameraReportsErrorOne() {
        CameraWrapper camera = new CameraWrapper(activity, preview);
        camera.setErrorListener(this);
        preview.setSurfaceTexture(new SurfaceTexture(0));
        camera.setCameraFacing(1);
        // With no cameras registered, asking for a facing reports error code 1 and nothing else.
        assertEquals(Arrays.asList("error 1"), heard);
    }

    @Test
    public void failedOpenReleasesItsCameraAndATimedOutOpenLeavesTheLockToItsHolder() throws Exception {
        addCameras();
        CameraController controller = new CameraController(activity, new AutoFitGLSurfaceView(activity) {
            @Override
            public void startPreview(CameraControl control, int width, int height) throws IOException {
                // Every preview start throws, so each open fails.
                throw new IOException("no texture");
            }
        });
        controller.setErrorListener(this);
        controller.openCamera(0, 0);
        // A failed open leaves getCamera null and reports error 2, and a second open reports error
        // 2 again.
        assertNull(controller.getCamera());
        controller.openCamera(0, 0);
        assertEquals(Arrays.asList("error 2", "error 2"), heard);

        Semaphore lock = ReflectionHelpers.getField(controller, "cameraLock");
        // The test takes a permit of cameraLock before opening.
        lock.acquire();
        controller.openCamera(0, 0);
        assertEquals("error 2", heard.get(2));
        // openCamera gives up with error 2 and leaves the permit count at 0, so it releases no
        // permit it did not take.
        assertEquals(0, lock.availablePermits());
    }

    @Test
    public void previewSizeIsWidestSixteenByNineUpTo720ElseNarrowest() {
        CameraController controller = new CameraController(activity, preview);
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480), camera.new Size(1920, 1080),
                camera.new Size(1280, 720), camera.new Size(854, 480), camera.new Size(960, 540));
        PreviewSize chosen = ReflectionHelpers.callInstanceMethod(controller, "chooseVideoSize",
                ClassParameter.from(List.class, sizes));
        assertEquals(1280, chosen.width);
        assertEquals(720, chosen.height);

        chosen = ReflectionHelpers.callInstanceMethod(controller, "chooseVideoSize",
                ClassParameter.from(List.class, Arrays.asList(camera.new Size(800, 600),
                        camera.new Size(1920, 1080), camera.new Size(320, 240))));
        assertEquals(320, chosen.width);
    }

    /**
     * Acts as both context and listener for OrientationSensor and counts the readings it gets.
     */
    static class Host extends ContextWrapper implements OrientationSensor.OrientationListener {
        int readings;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onOrientationChanged(OrientationSensor sensor) {
            readings++;
        }
    }

    public static void sendReading() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            // If the shadow sensor manager has no rotation vector sensor, one is added once and
            // reused by later calls.
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
            shadowOf(manager).addSensor(sensor);
        }
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {0, 0, 0, 1}).setTimestamp(1).build());
    }

    @Test
    public void sensorCallsItsListenerBetweenStartAndStopOnly() {
        // A reading sent before start also makes sure the sensor exists, and it must not reach the
        // host.
        sendReading();
        Host host = new Host();
        OrientationSensor sensor = new OrientationSensor(host);
        sensor.start();
        sendReading();
        assertEquals(1, host.readings);
        // After stop, the next reading is not counted.
        sensor.stop();
        sendReading();
        assertEquals(1, host.readings);
    }
}
