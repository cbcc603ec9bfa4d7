/*
 * Tests ShareActivity. It reads a file path from the video_play_path extra, shows a JPEG in an
 * ImageView or loops an .mp4 in a VideoView, and sends the file on through share buttons. Each
 * test builds the screen with open() from a path in a temporary folder and clicks buttons through
 * click(). It then reads the latest toast or the started intent from Robolectric's shadows. The
 * main screen tests also use click().
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.camera.hairstyle.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static void click(android.app.Activity activity, int id) {
        // performClick runs the listener at once, and the idle that follows is needed before
        // another click on any view is taken.
        activity.findViewById(id).performClick();
        // ButterKnife's debouncing listener takes the next click only once the main looper ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShareActivity open(String path) {
        // These are the same three permissions as the main screen launch, granted before the
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("video_play_path", path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private String photo() throws Exception {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 ARGB bitmap saved as JPEG at quality 90 gives a small real image file for
            // the screen to show.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void photoIsShownAndVideoHidden() throws Exception {
        ShareActivity activity = open(photo());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.videoplay).getVisibility());
    }

    @Test
    public void videoPlaysInALoop() {
        // The .mp4 file is never created; the path alone makes the screen hide the image and start
        // the video.
        ShareActivity activity = open(new File(folder.getRoot(), "clip.mp4").getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        VideoView video = activity.findViewById(R.id.videoplay);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        video.stopPlayback();
        // After a stop, the completion listener must set the state back to START, which is how the
        // loop shows.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void sharingToAnAppThatIsMissingOrCannotShare() throws Exception {
        ShareActivity activity = open(photo());
        // With the target package not installed, the tap shows the not_install_app toast.
        click(activity, R.id.btn_facebook);
        assertEquals(activity.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Once that package is installed but has no activity that accepts the share, the tap shows
        // the share_fail toast instead.
        shadowOf(activity.getPackageManager()).installPackage(line);
        click(activity, R.id.btn_line);
        assertEquals(activity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToAnInstalledAppStartsItsShareScreen() throws Exception {
        String path = photo();
        ShareActivity activity = open(path);
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registering an activity that accepts ACTION_SEND with image data makes the package's
        // share screen resolvable.
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(share, filter);

        click(activity, R.id.btn_whatsapp);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(share, started.getComponent());
        assertEquals("image/*", started.getType());
        // The stream extra is a Uri whose string ends with the photo path.
        assertTrue(started.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(path));
    }

    @Test
    public void moreOpensTheChooserAndBackCloses() throws Exception {
        ShareActivity activity = open(new File(folder.getRoot(), "clip.mp4").getPath());
        click(activity, R.id.btn_more);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        click(activity, R.id.btn_back);
        // Back finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
