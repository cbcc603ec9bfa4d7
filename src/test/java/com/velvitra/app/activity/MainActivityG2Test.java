/*
 * Drives MainActivityG2 through the helpers in MainActivityTest: launch with permissions and two
 * cameras, fake the GL surface so the camera opens, then feed in a frame with a face. Assertions
 * read private state by reflection. On the view these are beauty, filterShader, backCamera and
 * videoEncoder. On the activity they are faceInfos, filterListOpen and captureRequested. The
 * static frameBuffer's overlay holds the drawn stickers. Results leave through the intent that
 * starts the share screen, which shared() reads.
 */
package com.velvitra.app.activity;

import static com.velvitra.app.activity.MainActivityTest.camera;
import static com.velvitra.app.activity.MainActivityTest.createSurface;
import static com.velvitra.app.activity.MainActivityTest.frameWithFace;
import static com.velvitra.app.activity.MainActivityTest.highlighted;
import static com.velvitra.app.activity.MainActivityTest.shownItems;
import static com.velvitra.app.activity.MainActivityTest.tap;
import static com.velvitra.app.activity.ShareActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.hairstyle.R;
import com.velvitra.app.FilePaths;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityG2Test {
    private MainActivityG2 activity;
    private CameraGLSurfaceView2 view;

    @Before
    public void launch() {
        // setup() has already run the whole launch, so every test starts with the screen resumed
        // and no camera open yet.
        activity = MainActivityTest.launch(MainActivityG2.class).get();
        view = activity.findViewById(R.id.face_camera_preview);
    }

    /**
     * Samples the overlay rather than the camera frame, at the eye-line point: halfway between x
     * values marks[0] and marks[6], at y marks[1]. With marks[0] 100 and marks[6] 140 it reads x
     * 120.
     */
    private int coverAtEyes() {
        FaceInfo[] faces = ReflectionHelpers.getField(activity, "faceInfos");
        int[] marks = faces[0].landmarks;
        // frameBuffer is static, so it is read from the class rather than from the activity.
        Bitmap cover = ((RenderBuffer) ReflectionHelpers.getStaticField(MainActivityG2.class, "frameBuffer")).getOverlay();
        return cover.getPixel(marks[0] + (marks[6] - marks[0]) / 2, marks[1]);
    }

    private String shared() {
        // getNextStartedActivity removes the intent it returns, so each share is seen once and a
        // later call returns null until another screen starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("video_play_path");
    }

    @Test
    public void screenOpensWithListsFirstFilterBeautyAndTheCameraOnceTheTextureIsReady() {
        HorizontalListView stickers = activity.findViewById(R.id.horizon_listview);
        HorizontalListView filters = activity.findViewById(R.id.filter_listview);
        // The filter row shows one item view per entry of the filter_name array, with the second
        // sticker and the first filter highlighted at start.
        assertEquals(activity.getResources().getStringArray(R.array.filter_name).length, shownItems(filters).getChildCount());
        assertEquals(1, highlighted(stickers));
        assertEquals(0, highlighted(filters));
        assertEquals(true, ReflectionHelpers.getField(view, "beauty"));
        assertNull(camera(activity));
        createSurface(view);
        assertNotNull(camera(activity));
        // The preview height is width times 320 over 240, so a width of 240 gives 320. Multiplying
        // before dividing keeps integer precision.
        assertEquals(view.getWidth() * 320 / 240, view.getLayoutParams().height);
    }

    @Test
    public void newestFrameGetsItsStickersOnAFreshCover() {
        createSurface(view);
        frameWithFace(activity);
        // After the first face frame, a fresh cover carries the asserted sticker colour at the eye
        // point.
        assertEquals(0xff212121, coverAtEyes());
        // The test passes only if drawing with a null GL object completes without throwing.
        view.onDrawFrame(null);
    }

    @Test
    public void stickerAndFilterListsBeautySwitchCameraAndMode() {
        createSurface(view);
        frameWithFace(activity);
        HorizontalListView stickers = activity.findViewById(R.id.horizon_listview);
        tap(stickers, 0);
        frameWithFace(activity);
        // Tapping the first sticker clears the cover, so the eye pixel reads 0.
        assertEquals(0, coverAtEyes());
        assertEquals(0, highlighted(stickers));

        HorizontalListView filters = activity.findViewById(R.id.filter_listview);
        click(activity, R.id.filter_btn);
        assertEquals(View.VISIBLE, filters.getVisibility());
        tap(filters, 2);
        assertEquals(R.raw.filter_sepia, (int) ReflectionHelpers.getField(view, "filterShader"));
        assertEquals(2, highlighted(filters));
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1) falls outside the open filter row and closes it.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(false, ReflectionHelpers.getField(activity, "filterListOpen"));

        click(activity, R.id.btn_beauty);
        assertEquals(false, ReflectionHelpers.getField(view, "beauty"));
        assertEquals(R.drawable.beauty_off, shadowOf(((ImageButton) activity.findViewById(R.id.btn_beauty)).getDrawable()).getCreatedFromResId());

        click(activity, R.id.switch_camera_mode);
        // Camera id 0 is the front camera from CameraTest.addCameras, so the switch has left the
        // back camera at id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(false, ReflectionHelpers.getField(view, "backCamera"));

        click(activity, R.id.btn_mode_switch);
        assertEquals(activity.getString(R.string.record), ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());
    }

    @Test
    public void videoLongerThan800msIsSharedAndAShorterOneTakesAPhoto() {
        createSurface(view);
        click(activity, R.id.btn_mode_switch);
        click(activity, R.id.btn_record);
        assertNotNull(ReflectionHelpers.getField(view, "videoEncoder"));
        // Advancing the paused main looper by 1000 ms also moves SystemClock, so the press
        // measured at the next click lasts that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(activity, R.id.btn_record);
        assertNull(ReflectionHelpers.getField(view, "videoEncoder"));
        // This long press ends recording, drops the encoder and starts the share screen with the
        // video path, and the file must hold bytes.
        assertEquals(FilePaths.getVideoPath(), shared());
        assertTrue(new File(FilePaths.getVideoPath()).length() > 0);

        click(activity, R.id.btn_record);
        // A 300 ms press shares no video. Instead, a photo is taken from the next drawn frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(activity, R.id.btn_record);
        assertNull(shared());
        frameWithFace(activity);
        view.onDrawFrame(null);
        // Idling lets the main-thread work queued by the draw run before the share intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilePaths.getPhotoPath(), shared());
    }

    @Test
    public void photoCapturesTheNextFrameAndShareShowsIt() {
        createSurface(view);
        // Deleting any old photo first means the isFile check proves that this capture wrote the
        // file.
        new File(FilePaths.getPhotoPath()).delete();
        click(activity, R.id.btn_record);
        frameWithFace(activity);
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilePaths.getPhotoPath(), shared());
        assertTrue(new File(FilePaths.getPhotoPath()).isFile());
        // captureRequested is reset once the capture is done.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "captureRequested"));
    }
}
