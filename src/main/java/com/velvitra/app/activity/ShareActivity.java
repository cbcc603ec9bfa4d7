/*
 * Shows the media whose path arrives in the "video_play_path" extra and offers buttons to share
 * it. A path ending in .jpg is decoded into the image view and the video view is hidden; any other
 * path plays in the video view, looping. ShareHelper receives the same path with an image or video
 * flag, and onButterClick routes each button by view id to a share method or to finish. onResume
 * restarts playback only while the video view is still referenced.
 */
package com.velvitra.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camera.hairstyle.R;
import com.velvitra.util2.ShareHelper;

import java.io.FileInputStream;

public class ShareActivity extends BaseActivity {

    private ShareHelper sharer;

    @BindView(R.id.videoplay)
    VideoView mVideoPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ButterKnife.bind(this);

        // Media is shown before the sharer is set up; both read the same intent extra.
        restoreMedia();

        initSharer();
    }

    protected void showMedia() {
        final String videoPath = getIntent().getStringExtra("video_play_path");

        // With no path, or an empty one, nothing is loaded and both views keep their layout state.
        if (videoPath != null && !videoPath.isEmpty()) {
            if (videoPath.endsWith(".jpg")) {
                // try-with-resources closes the stream after decoding, even when decoding throws.
                try (FileInputStream in = new FileInputStream(videoPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);

                    // If decoding yields no bitmap, the video view stays visible and mVideoPlay is
                    // kept.
                    if (null != bitmap) {
                        ImageView imageView = findViewById(R.id.imageView);
                        imageView.setImageBitmap(bitmap);
                        mVideoPlay.setVisibility(View.GONE);
                        // Dropping the reference makes onResume skip playback for images.
                        mVideoPlay = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                View imageView = findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);

                mVideoPlay.setVideoURI(Uri.parse(videoPath));
                final MediaController mediaController = new MediaController(this);
                // The controller is attached to the video view but kept hidden.
                mediaController.setVisibility(View.INVISIBLE);
                mVideoPlay.setMediaController(mediaController);
                mVideoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes the video loop.
                        mVideoPlay.start();
                    }
                });
                mVideoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false reports the error as unhandled, leaving it to the
                        // default handling.
                        return false;
                    }
                });
                mVideoPlay.start();
            }
        }
    }

    protected void restoreMedia() {
        showMedia();
    }

    protected void initSharer() {
        final String videoPath = getIntent().getStringExtra("video_play_path");

        // 0: image, 1: video
        sharer = new ShareHelper(getApplicationContext(), videoPath, videoPath.endsWith(".jpg") ? 0 : 1);
    }

    @OnClick({R.id.btn_facebook, R.id.btn_line, R.id.btn_whatsapp, R.id.btn_more, R.id.btn_back})
    public void onButterClick(View view) {
        // Clicks are routed by view id; any id outside these cases is ignored.
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            case R.id.btn_facebook:
                sharer.shareToFacebook();
                break;
            case R.id.btn_line:
                sharer.shareToLine();
                break;
            case R.id.btn_whatsapp:
                sharer.shareToWhatsApp();
                break;
            case R.id.btn_more:
                sharer.shareWithChooser();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null after an image was shown, so only a video resumes here.
        if (mVideoPlay != null) {
            mVideoPlay.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }
}
