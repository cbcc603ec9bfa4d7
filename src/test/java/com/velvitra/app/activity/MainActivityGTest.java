/*
 * Tests MainActivityG. Here a renderer object in the activity's renderer field takes camera
 * frames, the filter and the recording state, and stickers are drawn on the overlay of the static
 * renderBuffer. Each test launches the screen and fakes the GL surface with
 * MainActivityTest.createSurface so the camera opens. It then pushes a face frame through
 * frameWithFace and reads private fields by reflection, or catches the intent that starts the
 * share screen.
 */
package com.velvitra.app.activity;

import static com.velvitra.app.activity.MainActivityTest.awaitField;
import static com.velvitra.app.activity.MainActivityTest.camera;
import static com.velvitra.app.activity.MainActivityTest.createSurface;
import static com.velvitra.app.activity.MainActivityTest.eyeMidpoint;
import static com.velvitra.app.activity.MainActivityTest.frameWithFace;
import static com.velvitra.app.activity.MainActivityTest.highlighted;
import static com.velvitra.app.activity.MainActivityTest.tap;
import static com.velvitra.app.activity.ShareActivityTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.widget.ImageButton;

import com.camera.hairstyle.R;
import com.velvitra.app.FilePaths;
import com.velvitra.filter.type.FilterType;
import com.velvitra.sticker.StickerTest;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityGTest {
    private MainActivityG activity;
    private GLSurfaceView view;

    @Before
    public void launch() {
        activity = MainActivityTest.launch(MainActivityG.class).get();
        view = activity.findViewById(R.id.face_camera_preview);
    }

    private Object renderer() {
        // Typed as Object because the renderer is reached only through reflection; callers cast it
        // to GLSurfaceView.Renderer to draw.
        return ReflectionHelpers.getField(activity, "renderer");
    }

    private Bitmap overlay() {
        // renderBuffer is static, so it is read from the class.
        RenderBuffer buffer = ReflectionHelpers.getStaticField(MainActivityG.class, "renderBuffer");
        return buffer.getOverlay();
    }

    private int beautyIcon() {
        // Returns the drawable resource id the beauty button's image was created from, so the icon
        // can be compared with beauty_on or beauty_off.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btn_beauty)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenOpensWithBeautyOnAndTheCameraOnceTheTextureIsReady() {
        // The renderer starts with the BEAUTY filter, and the sticker row starts with its second
        // item selected.
        assertEquals(FilterType.BEAUTY, ReflectionHelpers.getField(renderer(), "filter"));
        HorizontalListView list = activity.findViewById(R.id.horizon_listview);
        assertEquals(1, highlighted(list));
        assertNull(camera(activity));
        createSurface(view);
        assertNotNull(camera(activity));
    }

    @Test
    public void framesReachTheRendererAndStickersTheOverlay() {
        createSurface(view);
        byte[] frame = StickerTest.faceFrame();
        frameWithFace(activity);
        // assertArrayEquals compares contents, so the renderer only needs to hold a frame with the
        // same bytes, not the same array.
        assertArrayEquals(frame, ReflectionHelpers.getField(renderer(), "frame"));
        assertEquals(0xff212121, eyeMidpoint(activity, overlay()));
        ((GLSurfaceView.Renderer) renderer()).onDrawFrame(null);
    }

    @Test
    public void stickerListBeautyToggleSwitchCameraAndMode() {
        createSurface(view);
        HorizontalListView list = activity.findViewById(R.id.horizon_listview);
        // Tapping the first sticker clears the overlay at the eyes, and tapping the second brings
        // the colour back on the next frame.
        tap(list, 0);
        frameWithFace(activity);
        assertEquals(0, eyeMidpoint(activity, overlay()));
        assertEquals(0, highlighted(list));
        tap(list, 1);
        frameWithFace(activity);
        assertEquals(0xff212121, eyeMidpoint(activity, overlay()));

        // Each click toggles the filter between BEAUTY and NONE, and the icon follows.
        click(activity, R.id.btn_beauty);
        assertEquals(FilterType.NONE, ReflectionHelpers.getField(renderer(), "filter"));
        assertEquals(R.drawable.beauty_off, beautyIcon());
        click(activity, R.id.btn_beauty);
        assertEquals(FilterType.BEAUTY, ReflectionHelpers.getField(renderer(), "filter"));
        assertEquals(R.drawable.beauty_on, beautyIcon());

        click(activity, R.id.switch_camera_mode);
        // The screen opens on camera id 1, so one switch opens id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(activity, R.id.btn_mode_switch);
        // After one mode switch, the mode button shows the take_photo icon, the icon of the other
        // mode.
        assertEquals(R.drawable.take_photo, shadowOf(((ImageButton) activity.findViewById(R.id.btn_mode_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoIsTheNextFrameWithStickersAndShareShowsIt() {
        createSurface(view);
        new File(FilePaths.getPhotoPath()).delete();
        click(activity, R.id.btn_record);
        // The tap alone starts nothing; the photo comes from the next frame, which then starts the
        // share screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        frameWithFace(activity);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePaths.getPhotoPath(), share.getStringExtra("video_play_path"));
        assertTrue(new File(FilePaths.getPhotoPath()).isFile());
    }

    @Test
    public void videoRecordsOnTheGlThreadAndShareGetsTheVideoPath() throws Exception {
        createSurface(view);
        click(activity, R.id.btn_mode_switch);
        click(activity, R.id.btn_record);
        // Recording starts on the GL thread, so the test polls until the renderer's recording
        // field is set.
        awaitField(renderer(), "recording", true);
        click(activity, R.id.btn_record);
        // The second tap clears recording before the click returns.
        assertNull(ReflectionHelpers.getField(renderer(), "recording"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePaths.getVideoPath(), share.getStringExtra("video_play_path"));
        assertTrue(new File(FilePaths.getVideoPath()).length() > 0);
    }
}
