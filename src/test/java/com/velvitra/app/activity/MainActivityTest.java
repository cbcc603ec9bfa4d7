/*
 * Tests MainActivity and holds the helpers the other screen tests reuse. launch grants
 * permissions, registers two cameras and resumes the screen. createSurface plays the GL host's
 * part so the camera opens, and frameWithFace pushes a face frame and a sensor reading. The
 * remaining helpers read or poke state, mostly by reflection on private fields. The tests follow
 * the path from camera frame to frameBitmap with its sticker, through the sticker row and buttons,
 * to the share intent with the saved file, and across pause, resume and destroy.
 */
package com.velvitra.app.activity;

import static com.velvitra.app.activity.ShareActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.hairstyle.R;
import com.velvitra.camera.CameraTest;
import com.velvitra.sticker.StickerTest;
import com.velvitra.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Launches a screen as the launcher does, with its permissions granted and two cameras. */
    static <T extends android.app.Activity> ActivityController<T> launch(Class<T> screen) {
        // Permissions are granted before the activity is built, so its start finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // backCameraId is static and so outlives a test; it is cleared before the cameras are
        // added again.
        ReflectionHelpers.setStaticField(com.velvitra.camera.CameraController.class, "backCameraId", null);
        CameraTest.addCameras();
        // setup() runs create, start and resume, but the camera stays closed until createSurface.
        return Robolectric.buildActivity(screen).setup();
    }

    @Before
    public void launch() {
        controller = launch(MainActivity.class);
        activity = controller.get();
    }

    /** Plays the host's part: the preview's GL surface is created, so the camera opens. */
    static void createSurface(GLSurfaceView view) {
        // mRenderer is the renderer the screen gave to GLSurfaceView. Its callbacks are called
        // directly on the test thread in place of the GL thread.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        // The view's laid-out size is passed as the surface size.
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        // Idling runs the main-thread work the callbacks queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Camera camera(android.app.Activity activity) {
        Object wrapper = ReflectionHelpers.getField(activity, "cameraManager");
        // Returns null until the surface has been created, as the tests assert.
        return ReflectionHelpers.callInstanceMethod(wrapper, "getCamera");
    }

    /** A frame with a face comes from the camera, then a sensor reading has it processed. */
    static void frameWithFace(android.app.Activity activity) {
        // The shadow hands StickerTest's face frame to the preview callback on the test thread.
        shadowOf(camera(activity)).invokePreviewCallback(StickerTest.faceFrame());
        CameraTest.sendReading();
    }

    /** The colour at the middle of the eye line of the face the screen found last. */
    static int eyeMidpoint(android.app.Activity activity, Bitmap frame) {
        FaceInfo[] faces = ReflectionHelpers.getField(activity, "faces");
        int[] marks = faces[0].landmarks;
        // Picks the point halfway between x values marks[0] and marks[6], at height marks[1]. For
        // example, 100 and 140 give x 120, and integer division rounds down.
        return frame.getPixel(marks[0] + (marks[6] - marks[0]) / 2, marks[1]);
    }

    /** The item views that the row shows, in order. */
    static ViewGroup shownItems(HorizontalListView list) {
        // The list's first child holds the item views, so positions count from the first shown
        // item.
        return (ViewGroup) list.getChildAt(0);
    }

    /** The position of the one item view that the row shows selected. */
    static int highlighted(HorizontalListView list) {
        ViewGroup row = shownItems(list);
        int selected = -1;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).isSelected()) {
                // Fails if a second item is also selected; -1 is returned when none is.
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    /** A tap on the item view that the row shows at the position. */
    static void tap(HorizontalListView list, int position) {
        // performClick returns true only when the item view has a click listener, so an item
        // without one fails here.
        assertTrue(shownItems(list).getChildAt(position).performClick());
    }

    private Intent shareIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Makes sure the next started screen is ShareActivity and not another one.
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void screenOpensWithStickersAndOpensTheCameraOnceTheTextureIsReady() {
        HorizontalListView list = activity.findViewById(R.id.horizon_listview);
        // The row shows one item view per entry of the sticker_name array.
        assertEquals(activity.getResources().getStringArray(R.array.sticker_name).length, shownItems(list).getChildCount());
        assertEquals(1, highlighted(list));
        assertNull(camera(activity));

        GLSurfaceView preview = activity.findViewById(R.id.face_camera_preview);
        createSurface(preview);
        assertNotNull(camera(activity));
        // For example, a width of 480 gives a height of 640.
        assertEquals(preview.getWidth() * 320 / 240, preview.getLayoutParams().height);
    }

    @Test
    public void frameIsConvertedAndGetsTheSticker() {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        frameWithFace(activity);
        Bitmap frame = ReflectionHelpers.getField(activity, "frameBitmap");
        // The 320 by 240 preview from CameraTest arrives as a bitmap 240 pixels wide.
        assertEquals(240, frame.getWidth());
        assertEquals(0xff212121, eyeMidpoint(activity, frame));
    }

    @Test
    public void stickerListClearsOrLoadsAndMovesTheHighlight() {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        frameWithFace(activity);
        HorizontalListView list = activity.findViewById(R.id.horizon_listview);
        tap(list, 0);
        frameWithFace(activity);
        // With the first item tapped, the eye point no longer has the sticker colour.
        assertNotEquals(0xff212121, eyeMidpoint(activity, ReflectionHelpers.getField(activity, "frameBitmap")));
        assertEquals(0, highlighted(list));

        tap(list, 1);
        frameWithFace(activity);
        assertEquals(0xff212121, eyeMidpoint(activity, ReflectionHelpers.getField(activity, "frameBitmap")));
        tap(list, 2);
        assertEquals(2, highlighted(list));
    }

    @Test
    public void switchCameraAndModeButton() {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        // The screen opens on id 1, the back camera from CameraTest.addCameras, and each switch
        // toggles to the other id.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(activity, R.id.switch_camera_mode);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(activity, R.id.switch_camera_mode);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        click(activity, R.id.btn_mode_switch);
        assertEquals(activity.getString(R.string.record), ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());
        // The mode button shows the other mode's icon: take_photo once the shutter reads record,
        // and video back in photo mode.
        assertEquals(R.drawable.take_photo, shadowOf(((ImageButton) activity.findViewById(R.id.btn_mode_switch)).getDrawable()).getCreatedFromResId());
        click(activity, R.id.btn_mode_switch);
        assertEquals(activity.getString(R.string.take_photo), ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());
        assertEquals(R.drawable.video, shadowOf(((ImageButton) activity.findViewById(R.id.btn_mode_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoSavesTheShownFrameAndShareShowsIt() {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        frameWithFace(activity);
        click(activity, R.id.btn_record);
        Intent share = shareIntent();
        String path = share.getStringExtra("video_play_path");
        // The photo is saved as tmp.jpg in a velvitra folder, and a ShareActivity built from the
        // same intent must show it.
        assertTrue(path.endsWith("/velvitra/tmp.jpg"));
        assertTrue(new File(path).isFile());
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.imageView)).getDrawable());
    }

    static void awaitField(Object owner, String field, boolean set) throws InterruptedException {
        // Polls every 10 ms, at most 500 times (about 5 seconds), until whether the field is
        // non-null matches set. The assertion after the loop fails the test on timeout.
        for (int i = 0; i < 500 && (ReflectionHelpers.getField(owner, field) != null) != set; i++) {
            Thread.sleep(10);
        }
        assertEquals(set, ReflectionHelpers.getField(owner, field) != null);
    }

    @Test
    public void videoRecordsOnTheGlThreadUntilTheNextTap() throws Exception {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        frameWithFace(activity);
        click(activity, R.id.btn_mode_switch);
        click(activity, R.id.btn_record);
        // The recorder is fetched before the second tap so that the same object can be checked
        // afterwards.
        Object recorder = ReflectionHelpers.getField(activity, "recorder");
        awaitField(recorder, "recording", true);
        click(activity, R.id.btn_record);
        // The second tap clears recording before it returns, then starts the share screen with
        // abc.mp4 in the velvitra folder.
        assertNull(ReflectionHelpers.getField(recorder, "recording"));
        String path = shareIntent().getStringExtra("video_play_path");
        assertTrue(path.endsWith("/velvitra/abc.mp4"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void pauseAndResumeReopenTheCameraAndDestroyReleasesTheRecorder() throws Exception {
        createSurface(activity.findViewById(R.id.face_camera_preview));
        Camera first = camera(activity);
        controller.pause();
        // Pausing releases the camera, and resuming opens a new Camera object.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertNotEquals(first, camera(activity));
        assertNotNull(camera(activity));

        click(activity, R.id.btn_mode_switch);
        click(activity, R.id.btn_record);
        Object recorder = ReflectionHelpers.getField(activity, "recorder");
        awaitField(recorder, "recording", true);
        // Destroying the screen while it records clears the recorder's recording field without a
        // second tap.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(recorder, "recording"));
    }
}
