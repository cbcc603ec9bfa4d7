/*
 * Drives a live camera screen that overlays stickers on detected faces and can take photos or
 * record video. Camera frames arrive through onFrame and are parked as a single pending frame
 * under the activity's lock. Each onOrientationChanged callback takes that frame, converts it to
 * ARGB with FaceSDK, runs face detection and then faceRenderTask, which draws stickers into a
 * cover bitmap handed to cameraView. Click handlers switch stickers, filters, beauty, camera
 * facing and photo or video mode, and recording builds a VideoRecorder whose video encoder
 * encoderListener attaches to cameraView. onResume re-applies the camera facing and starts the
 * sensor, onPause closes both, and onDestroy also destroys them.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.camera.hairstyle.R;
import com.velvitra.app.adapter.FaceAdapter;
import com.velvitra.camera.CameraControl;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.camera.OrientationSensor;
import com.velvitra.camera.face.FaceTracker;
import com.velvitra.filter.core.FaceFilter;
import com.velvitra.filter.core.FilterFactory;
import com.velvitra.media.AudioEncoder;
import com.velvitra.media.Encoder;
import com.velvitra.media.VideoEncoder;
import com.velvitra.media.VideoRecorder;
import com.velvitra.pool.IntArrayPool;
import com.velvitra.pool.PoolableByteArray;
import com.velvitra.pool.PoolableIntArray;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.sticker.render.StickerRenderer;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.util2.DisplayUtils;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton;

import java.io.IOException;

public class MainActivityG2 extends BaseActivity implements CameraControl.CameraFrameListener, CameraControl.CameraEventListener, OrientationSensor.OrientationListener, RecordButton.Listener {

    /**
     * Static, so one buffer is shared by every instance of this activity; onCreate hands it to
     * each new cameraView.
     */
    private static RenderBuffer frameBuffer = new RenderBuffer();

    private CameraWrapper cameraManager;
    private OrientationSensor orientationSensor;

    private CameraGLSurfaceView2 cameraView;
    private Bitmap faceCoverBitmap;

    private FaceTracker faceTracker;
    /**
     * Result of the latest detection, written in onOrientationChanged and read by faceRenderTask,
     * which runs right after it on the same thread.
     */
    private FaceInfo[] faceInfos;

    @BindView(R.id.horizon_listview)
    HorizontalListView mStickerListView;

    @BindView(R.id.filter_listview)
    HorizontalListView mFilterListView;

    @BindView(R.id.btn_record)
    RecordButton mBtnRecord;

    @BindView(R.id.btn_mode_switch)
    ImageButton mBtnMode;

    /**
     * Supplies the int buffer for each converted ARGB frame: one array of frameWidth * frameHeight
     * ints is obtained per processed frame and released once rendering is done.
     */
    private IntArrayPool framePool;
    /**
     * At most one camera frame waiting to be processed. It is swapped only inside synchronized
     * (this), and whichever side takes it out must release it.
     */
    private volatile PoolableByteArray pendingFrame;
    /**
     * Rotation and mirror state of the current preview, copied on each camera open and passed to
     * the YUV to ARGB conversion.
     */
    private int previewRotation;
    private int mirrorState;
    /**
     * Upright frame size set in onCameraOpened; the pooled ARGB buffer, the cover bitmap, the
     * sticker renderer and the video encoder all use it.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Size of cameraView, recorded on the first camera open only.
     */
    private int previewWidth;
    private int previewHeight;

    private StickerRenderer stickerRenderer;
    private VideoRecorder recorder;

    /**
     * Runs on the thread that calls onOrientationChanged. It builds a fresh frame-sized bitmap on every
     * frame and draws the tracked faces onto it. The renderer is created lazily on first use, with
     * the sticker at index 1.
     */
    private Runnable faceRenderTask = new Runnable() {
        @Override
        public void run() {
            if (stickerRenderer == null) {
                stickerRenderer = new StickerRenderer(getApplicationContext(), null, frameWidth, getResources().getStringArray(R.array.sticker_name)[1]);
            }

            faceCoverBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            stickerRenderer.drawOn(faceInfos, faceCoverBitmap, frameWidth, frameHeight, true);

            // captureRequested is consumed once. On that frame the view captures a frame instead of
            // receiving the new cover bitmap.
            if (captureRequested) {
                captureRequested = false;
                cameraView.captureFrame(MainActivityG2.this);
            } else {
                if (faceCoverBitmap != null) {
                    cameraView.setFaceCoverBitmap(faceCoverBitmap);
                }

                cameraView.requestRender();
            }
        }
    };

    private int[] stickerIds = null;

    private PlaceholderState placeholderState = null;

    /**
     * True while the filter strip is shown; changed only through setFilterListVisible.
     */
    private boolean filterListOpen = false;

    /**
     * Passed to both encoders when recording starts. Only a VideoEncoder is attached to
     * cameraView, from when it is prepared until it stops; audio encoder events change nothing.
     */
    private final Encoder.EncoderListener encoderListener = new Encoder.EncoderListener() {
        @Override
        public void onPrepared(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    /**
     * Set on the first camera open, so the preview is resized only once for this activity, even
     * across camera switches and resumes.
     */
    private boolean layoutAdjusted = false;
    /**
     * Set by onTakePhoto and by short recordings, then cleared by faceRenderTask on the frame that
     * performs the capture.
     */
    private boolean captureRequested = false;
    /**
     * Beauty processing starts on; switchBeautyFilter flips it and passes the new value to
     * cameraView.
     */
    private boolean beautyEnabled = true;

    /**
     * Starts in photo mode; the record button receives the opposite flag, so its mode is true in
     * video mode.
     */
    private boolean photoMode = true;

    public class PlaceholderState {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_face_tracker);
        // Binding needs the inflated layout, and setupListViews needs the bound list views, so
        // this call sits between the two.
        ButterKnife.bind(this);
        // cameraView has no @BindView, so it is looked up directly.
        cameraView = findViewById(R.id.face_camera_preview);
        framePool = new IntArrayPool(4 * 1024 * 1024);

        setupListViews();

        // The wrapper is built around cameraView; its frame and event callbacks come back to this
        // activity.
        cameraManager = new CameraWrapper(this, cameraView);

        cameraManager.setErrorListener(this);
        cameraManager.setFrameListener(this);
        orientationSensor = new OrientationSensor(this);

        faceTracker = new FaceTracker(this);

        cameraView.setRenderBuffer(frameBuffer);
    }

    @Override
    protected void onResume() {
        // Clearing the cover bitmap first keeps an overlay from the previous session off screen
        // until a new frame is rendered.
        cameraView.setFaceCoverBitmap(null);
        super.onResume();
        resumeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    public void resumeCamera() {

        // Sets the camera to the facing it already has, the same call switchCamera uses to change
        // cameras, then starts the sensor whose callbacks drive frame processing.
        cameraManager.setCameraFacing(cameraManager.getCameraFacing());
        orientationSensor.start();

    }

    public void pauseCamera() {
        cameraManager.close();
        orientationSensor.stop();
    }

    public void releaseCamera() {
        // Closing and stopping first means destroy and release run on a closed camera and a
        // stopped sensor.
        pauseCamera();

        cameraManager.destroy();
        orientationSensor.release();
    }

    @Override
    public void onCameraOpened(CameraControl cameraControl) {
        // Width and height are swapped so the frame is handled upright: a 640x480 preview gives
        // frameWidth 480 and frameHeight 640.
        frameHeight = cameraControl.getPreviewWidth();
        frameWidth = cameraControl.getPreviewHeight();
        previewRotation = cameraControl.getPreviewRotation();
        mirrorState = cameraControl.getMirrorState();

        if (!layoutAdjusted) {
            layoutAdjusted = true;

            // The view keeps its width and takes its height from the frame aspect ratio, using
            // integer division. Example: a 1080 px wide view with a 640x480 preview, upright 480
            // wide and 640 tall, gives 1080 * 640 / 480 = 1440.
            final int layoutHeight = cameraView.getWidth() * frameHeight / frameWidth;
            // runOnUiThread applies the new height on the UI thread, where view layout must be
            // changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight
                    ));
                }
            });

            // Read right after the resize is requested, so they reflect the view's last completed
            // layout.
            previewWidth = cameraView.getWidth();
            previewHeight = cameraView.getHeight();
        }
    }

    @Override
    public void onCameraError(CameraControl cameraControl, int event, Object info) {
    }

    @Override
    public void onFrame(PoolableByteArray frame, int displayWidth, int displayHeight, CameraControl cameraControl) {
        // Shares its lock with onOrientationChanged. Only the newest frame is kept. An unconsumed older
        // frame goes back to its pool, so slow tracking drops frames instead of queueing them.
        synchronized (this) {
            if (pendingFrame != null) {
                pendingFrame.release();
            }

            pendingFrame = frame;
        }
    }

    @Override
    public void onOrientationChanged(OrientationSensor orientationSensor) {
        //获取视频流数据
        PoolableByteArray frame;
        // Taking the frame and nulling the field under onFrame's lock means each frame is released
        // by one side only: here after processing, or in onFrame if a newer frame replaces it
        // first.
        synchronized (this) {
            frame = pendingFrame;
            pendingFrame = null;
        }

        // With no new frame since the last callback, nothing is converted, detected or rendered.
        if (frame != null) {
            byte[] frameData = frame.getBytes();

            // Example: a 480x640 upright frame needs 480 * 640 = 307200 ints.
            PoolableIntArray argbFrameRef = framePool.obtain(frameWidth * frameHeight);
            int[] argbFrameData = argbFrameRef.getArray();
            // Height is passed before width, and the rotation and mirror state decide how the YUV
            // data is turned into the ARGB buffer.
            FaceSDK.getARGBFromYUVimg(frameData, argbFrameData, frameHeight, frameWidth, previewRotation, mirrorState);

            //人脸检测与跟踪
            faceInfos = faceTracker.detectFaces(argbFrameData, frameWidth, frameHeight);

            // Detection takes width before height, the reverse of the conversion call; the render
            // task then runs here synchronously, so faceInfos and captureRequested are read on
            // this thread.
            faceRenderTask.run();

            // Both buffers go back to their pools only after detection and drawing are done with
            // them; faceCoverBitmap is a separate allocation kept by cameraView.
            argbFrameRef.release();
            frame.release();
        }
    }


    /**
     * Fills the sticker and filter strips from paired resource arrays: the icon array supplies the
     * images and the name array at the same position supplies the name, so each pair must keep the
     * same length and order.
     */
    private void setupListViews() {
        final TypedArray stickerIconIds = getResources().obtainTypedArray(R.array.sticker_icon);
        int stickerCount = stickerIconIds.length();

        int[] icons = new int[stickerCount];
        for (int i = 0; i < stickerCount; i++) {
            // A missing resource id becomes 0.
            icons[i] = stickerIconIds.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once its values are read.
        stickerIconIds.recycle();

        final String[] stickerNames = getResources().getStringArray(R.array.sticker_name);

        final FaceAdapter faceAdapter = new FaceAdapter(getApplicationContext(), icons);
        mStickerListView.setAdapter(faceAdapter);
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                faceAdapter.setSelectedIndex(position); // 通知adapter Item 选中效果
                faceAdapter.notifyDataSetChanged();
                // Until the first processed frame creates stickerRenderer, a choice only moves the
                // highlight, and the renderer then starts with the sticker at index 1 whatever was
                // picked. Position 0 clears the current sticker instead of loading one.
                if (stickerRenderer != null) {
                    if (position == 0) {
                        stickerRenderer.invalidate();
                    } else {
                        stickerRenderer.loadSticker(stickerNames[position]);
                    }
                }
            }
        });


        final TypedArray filterIconIds = getResources().obtainTypedArray(R.array.filter_icon);
        int filterCount = filterIconIds.length();

        icons = new int[filterCount];
        for (int i = 0; i < filterCount; i++) {
            icons[i] = filterIconIds.getResourceId(i, 0);
        }
        filterIconIds.recycle();

        final String[] filterNames = getResources().getStringArray(R.array.filter_name);

        final FaceAdapter filterAdapter = new FaceAdapter(getApplicationContext(), icons);
        // Only the filter strip gets an initial selection here, at index 0.
        filterAdapter.setSelectedIndex(0);
        mFilterListView.setAdapter(filterAdapter);
        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelectedIndex(position); // 通知adapter Item 选中效果
                filterAdapter.notifyDataSetChanged();  // 通知ListView重绘

                // Each click builds a new filter from its name and replaces the one in cameraView.
                final FaceFilter filter = FilterFactory.createFilter(getApplicationContext(), filterNames[position]);
                cameraView.setFilter(filter);
            }
        });

        // Recording and photo events from the button arrive in onRecordStart, onRecordFinished and
        // onTakePhoto.
        mBtnRecord.setListener(this);
    }

    @OnClick(R.id.btn_mode_switch)
    public void switchMode(View view) {
        photoMode = !photoMode;

        mBtnRecord.setMode(!photoMode);

        if (photoMode) {
            mBtnMode.setImageResource(R.drawable.take_photo);
        } else {
            mBtnMode.setImageResource(R.drawable.video);
        }
    }

    @OnClick(R.id.btn_beauty)
    public void switchBeautyFilter(ImageButton btn) {
        beautyEnabled = !beautyEnabled;
        cameraView.setIsBeauty(beautyEnabled);

        if (beautyEnabled) {
            btn.setImageResource(R.drawable.beauty_on);
        } else {
            btn.setImageResource(R.drawable.beauty_off);
        }
    }

    @OnClick(R.id.switch_camera_mode)
    public void switchCamera(View view) {
        // Only the front and back facings toggle. Any other value leaves both the camera and the
        // view unchanged.
        if (cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraView.onCameraSwitch(true);
        } else if (cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraView.onCameraSwitch(false);
        }
    }

    @OnClick(R.id.filter_btn)
    public void switchFilterClick(View view) {
        setFilterListVisible(true);
    }

    private void setFilterListVisible(boolean open) {
        // Returning early keeps repeated taps from restarting the animations.
        if (filterListOpen == open) {
            return;
        }
        filterListOpen = open;

        if (filterListOpen) {
            // The strip is made visible before it slides up from 100 dp below; on close it stays
            // VISIBLE and slides back down while the sticker strip fades in again.
            mFilterListView.setVisibility(View.VISIBLE);

            ObjectAnimator.ofFloat(mStickerListView, "alpha", 1f, 0f).setDuration(200).start();

            ObjectAnimator.ofFloat(mFilterListView, "translationY", DisplayUtils.dpToPx(100), 0)
                    .setDuration(300).start();

        } else {
            ObjectAnimator.ofFloat(mStickerListView, "alpha", 0f, 1f).setDuration(200).start();

            ObjectAnimator.ofFloat(mFilterListView, "translationY", 0, DisplayUtils.dpToPx(100))
                    .setDuration(300).start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down while the filter strip is open is checked. A touch whose Y lies
        // outside the strip's on-screen band closes it and is consumed, so no other view gets it;
        // X is not compared.
        if (filterListOpen && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            mFilterListView.getGlobalVisibleRect(rect);

            // Inside the band, the event goes on to normal dispatch.
            if (ev.getY() >= rect.top && ev.getY() <= rect.bottom) {
            } else {
                setFilterListVisible(false);

                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRecordStart() {
        // A new recorder is built for each take, and both encoders are constructed with it and
        // encoderListener. Any IOException from preparing or starting is printed and then rethrown
        // as a RuntimeException.
        try {
            recorder = new VideoRecorder();

            // Video is encoded at the upright frame size.
            final VideoEncoder videoEncoder = new VideoEncoder(recorder, encoderListener, frameWidth, frameHeight);

            final AudioEncoder audioEncoder = new AudioEncoder(recorder, encoderListener);

            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Start Recording Exception");
        }
    }

    @Override
    public void onRecordFinished(int recordTime) {
        // A finish with no recorder does nothing.
        if (recorder != null) {
            recorder.stop();

            // Recordings of 800 or less do not open the share screen. They set captureRequested
            // instead, so the next rendered frame triggers a capture. The recorder field is
            // cleared only when sharing.
            if (recordTime > 800) {
                Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                // The extra key must match the one ShareActivity reads.
                shareIntent.putExtra("video_play_path", recorder.getOutputPath());
                recorder = null;
                startActivity(shareIntent);
            } else {
                captureRequested = true;
            }
        }
    }

    @Override
    public void onTakePhoto() {
        // The capture itself happens on the next processed frame, in faceRenderTask.
        captureRequested = true;
    }


}
