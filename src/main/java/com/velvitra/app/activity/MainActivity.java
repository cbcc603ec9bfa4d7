/*
 * Camera screen that shows the live preview with a face sticker drawn on it, and takes photos or
 * records video. onFrame keeps only the newest pooled camera frame. Each orientation-sensor
 * callback takes that frame, converts it to ARGB, runs face detection, draws the chosen sticker
 * onto a new bitmap and requests a GL render. The sticker list picks what StickerRenderer draws.
 * The record button drives photo and video capture through VideoRecorder, then opens ShareActivity
 * with the saved path. Lifecycle callbacks open and close the camera and sensor, and pause, resume
 * or release the recorder when it exists.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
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
import com.velvitra.record.RecordSession;
import com.velvitra.record.ResultCallback;
import com.velvitra.record.VideoRecorder;
import com.velvitra.camera.AutoFitGLSurfaceView;
import com.velvitra.camera.CameraControl;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.camera.OrientationSensor;
import com.velvitra.camera.face.FaceTracker;
import com.velvitra.pool.IntArrayPool;
import com.velvitra.pool.PoolableByteArray;
import com.velvitra.pool.PoolableIntArray;
import com.velvitra.sticker.render.StickerRenderer;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity implements CameraControl.CameraFrameListener,
        CameraControl.CameraEventListener, OrientationSensor.OrientationListener, RecordButton.Listener {

    private CameraWrapper cameraManager;

    private OrientationSensor sensorHelper; // 旋转状态监听

    /**
     * Newest frame not yet consumed. Both onFrame and onOrientationChanged guard it with
     * synchronized(this), and every frame that is replaced or consumed is released back to its
     * pool.
     */
    private volatile PoolableByteArray latestFrame;
    /**
     * Pool of int buffers for converted ARGB pixels; it is constructed with 1024 * 1024 * 4 =
     * 4,194,304.
     */
    private IntArrayPool bufferPool;

    /**
     * Copied from the camera in onCameraOpened and passed unchanged to the YUV-to-ARGB conversion.
     */
    private int previewRotation;
    private int mirrorState;
    /**
     * Preview size from onCameraOpened; the converted image is rotated, so it is frameHeight wide
     * and frameWidth tall.
     */
    private int frameWidth;
    private int frameHeight;

    private FaceTracker faceTracker;// 人脸识别
    /**
     * Latest detection result. Each orientation callback replaces it and then passes it to the
     * sticker renderer.
     */
    private FaceInfo faces[]; // 人脸数据
    private FaceAdapter stickerAdapter;
    private boolean videoMode; // 录制模式
    /**
     * Makes sure the preview is resized only on the first camera open, not on reopen or camera
     * switch.
     */
    private boolean layoutAdjusted; // 预览布局是否已调整

    private Bitmap frameBitmap; // 原图
    private StickerRenderer stickerRenderer;

    // 录像
    private VideoRecorder recorder;
    private RecordSession recordSession;
    /**
     * Runs once on the next onResume and is then cleared; onRecordFinished sets it before opening
     * ShareActivity.
     */
    private Runnable onResumeTask;
    private Runnable afterShareTask;

    @BindView(R.id.face_camera_preview)
    AutoFitGLSurfaceView mCameraPreview;
    @BindView(R.id.horizon_listview)
    HorizontalListView mHListView;
    @BindView(R.id.btn_mode_switch)
    ImageButton mBtnMode;
    @BindView(R.id.btn_record)
    RecordButton mBtnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupStickerList();

        bufferPool = new IntArrayPool(1024 * 1024 * 4);
        cameraManager = new CameraWrapper(this, mCameraPreview);
        cameraManager.setErrorListener(this);
        cameraManager.setFrameListener(this);

        sensorHelper = new OrientationSensor(this);
        faceTracker = new FaceTracker(this);

        // If the session cannot be built, recorder stays null; the screen then runs without
        // photos and videos, and every use of recorder checks for that.
        try {
            recorder = new VideoRecorder(createRecorder(), cameraManager);
            recorder.attachPreview(mCameraPreview);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened before the pending task runs and before the recorder resumes.
        resumeCamera();
        if (onResumeTask != null) {
            onResumeTask.run();
            onResumeTask = null;
        }
        if (recorder != null) {
            recorder.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCamera();
        if (recorder != null) {
            recorder.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    public void resumeCamera() {
        cameraManager.setCameraFacing(cameraManager.getCameraFacing()); // 触发打开Camera
        sensorHelper.start();
    }

    public void pauseCamera() {
        cameraManager.close();
        sensorHelper.stop();
    }

    public void releaseCamera() {
        // Closes the camera and stops the sensor through pauseCamera before destroying them; the
        // recorder is released only if its construction succeeded.
        pauseCamera();
        cameraManager.destroy();
        sensorHelper.release();
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public void onCameraOpened(CameraControl camera) {
        // 获取预览图像的长宽
        frameWidth = camera.getPreviewWidth();
        frameHeight = camera.getPreviewHeight();
        previewRotation = camera.getPreviewRotation();
        mirrorState = camera.getMirrorState();

        // Height is preview width * frameWidth / frameHeight, with integer division after the
        // multiply. For example, a view 1080 wide with a 1280x720 preview gives 1080 * 1280 / 720
        // = 1920.
        if (!layoutAdjusted) {
            layoutAdjusted = true;
            int height = mCameraPreview.getWidth() * frameWidth / frameHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height
            );
            mCameraPreview.setLayoutParams(params);
        }
        if (stickerRenderer == null) {
            // Created once, on the first open, with frameHeight and the name at index 1 of
            // sticker_name, which matches the adapter's default selection of item 1. Later opens
            // reuse it even if the preview size changes.
            stickerRenderer = new StickerRenderer(getApplicationContext(), null, frameHeight, getResources().getStringArray(R.array.sticker_name)[1]);
            stickerRenderer.setCallback(null);
            if (recorder != null) {
                // The recorder gets the renderer only when the recorder was built in onCreate.
                recorder.attachRenderer(stickerRenderer);
            }

        }

    }

    @Override
    public void onCameraError(CameraControl camera, int code, Object extra) {
    }

    @Override
    public void onFrame(PoolableByteArray frame, int displayWidth, int displayHeight, CameraControl c) {
        // Releasing the frame being replaced returns it to its pool; a frame dropped this way is
        // never run through face detection.
        synchronized (this) {
            if (latestFrame != null) {
                latestFrame.release();
            }
            latestFrame = frame; //保存最新预览数据
        }
    }

    @Override
    public void onOrientationChanged(OrientationSensor sensor) {

        PoolableByteArray frameData;
        synchronized (this) {
            // Taking the frame and clearing the field under the lock means each frame is processed
            // at most once, and onFrame cannot release it while it is in use here.
            frameData = latestFrame;
            latestFrame = null;
        }

        // If no new frame has arrived since the last callback, there is nothing to process.
        if (frameData == null) return;

        // YUV 转 ARGB
        byte[] data = frameData.getBytes();
        // One int per pixel: a 1280x720 preview asks the pool for 921,600 ints.
        PoolableIntArray intArr = bufferPool.obtain(frameWidth * frameHeight);
        int[] pixels = intArr.getArray();
        FaceSDK.getARGBFromYUVimg(data, pixels, frameWidth, frameHeight, previewRotation, mirrorState);

        // 检测人脸，返回人脸数据
        faces = faceTracker.detectFaces(pixels, frameHeight, frameWidth);
        // A new bitmap is made for every callback. Its stride is frameHeight, so the swapped
        // dimensions match the rotated pixels.
        frameBitmap = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.ARGB_8888);
        frameBitmap.setPixels(pixels, 0, frameHeight, 0, 0, frameHeight, frameWidth);
        // Stickers are drawn only after the first onCameraOpened has created the renderer.
        if (stickerRenderer != null) stickerRenderer.draw(faces, frameBitmap);

        mCameraPreview.requestRender();

        // 释放帧数据重复使用
        intArr.release();
        // Both buffers go back to their pools once drawing is done; setPixels has already copied
        // the pixels into the bitmap.
        frameData.release();
    }

    // 获取sticker
    private void setupStickerList() {
        // Reads the icon resource ids in array order, using 0 for any entry without one; the
        // TypedArray is recycled once they are read.
        TypedArray ar = getResources().obtainTypedArray(R.array.sticker_icon);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();

        // Names are indexed in parallel with the icons, and position 0 stands for no sticker.
        final String[] stickerNames = getResources().getStringArray(R.array.sticker_name);

        // setting sticker thumb to ListView
        stickerAdapter = new FaceAdapter(getApplicationContext(), resIds);
        mHListView.setAdapter(stickerAdapter);

        // listener for ListView Item click
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stickerAdapter.setSelectedIndex(i);
                stickerAdapter.notifyDataSetChanged();  // 发生变化，更新

                if (stickerRenderer != null) {
                    // Item 0 clears the current sticker, and any other item loads the name at the
                    // same index. Before the renderer exists, clicks only move the highlight.
                    if (i == 0){
                        stickerRenderer.invalidate();

                    }else {
                        stickerRenderer.loadSticker(stickerNames[i]);

                    }
                }
            }
        });

        // The record button reports start, finish and photo taps back to this activity.
        mBtnRecord.setListener(this);

    }

    // 创建视频录制器
    public RecordSession createRecorder() {
        // 保存路径
        File appDir = new File(Environment.getExternalStorageDirectory() + "/velvitra/");
        // Output is .../velvitra/abc.mp4 and each recording overwrites it. Bitrate is 2 * 1024 *
        // 1024 = 2,097,152 at 1280x720 and 30 fps.
        appDir.mkdirs();

        // 创建Builder
        recordSession = new RecordSession.Builder(appDir.getAbsolutePath() + "/abc.mp4")
                .setSize(1280, 720)
                .setBitrate(2 * 1024 * 1024)
                .setFrameRate(30)
                .build();
        // Also kept in recordSession, because onRecordFinished reads the output path from it.
        return recordSession;
    }

    @OnClick(R.id.switch_camera_mode)
    public void switchCamera(View view) {
        // Toggles between the front and back facings; any other value is left unchanged.
        if (cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else if (cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    // 切换模式
    @OnClick(R.id.btn_mode_switch)
    public void switchMode(View view){
        // The mode button shows the icon of the mode that the next tap switches to: take_photo
        // while in video mode, video while in photo mode.
        videoMode = !videoMode;
        mBtnRecord.setMode(videoMode);  // 不同的button 样式不一样
        if (videoMode){
            mBtnMode.setImageResource(R.drawable.take_photo);
        } else {
            mBtnMode.setImageResource(R.drawable.video);
        }

    }

    // 开始录像、GLThread运行
    @Override
    public void onRecordStart() {
        // Does nothing when the recorder could not be built.
        if (recorder == null) return;
        // queueEvent runs the start on the preview's GL render thread instead of the UI thread.
        mCameraPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
                recorder.startRecording(); // 在 GLThread 中开启录制
            }
        });
    }

    // 录像完成
    @Override
    public void onRecordFinished(int duration) {
        if (recorder == null) return;
        // Unlike the start, the stop is called directly on the thread that delivers this callback.
        recorder.stopRecording();
        // Lets afterShareTask run on the first onResume after returning from ShareActivity.
        onResumeTask = afterShareTask;
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        // The "video_play_path" extra carries the saved file path for both videos and photos.
        intent.putExtra("video_play_path", recordSession.getOutputPath());
        startActivity(intent);
    }

    // 拍照
    @Override
    public void onTakePhoto() {
        if (recorder == null) return;
        // The photo goes into the velvitra directory on external storage with base name "tmp", and
        // 1 is passed through to saveMedia.
        final String photoDir = Environment.getExternalStorageDirectory() + "/velvitra/";
        final String photoName = "tmp";

        recorder.saveMedia(photoDir, photoName, 1, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String savedPath) {
                // The activity start is posted with runOnUiThread, so it runs on the UI thread
                // whichever thread delivers onSuccess.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        intent.putExtra("video_play_path", savedPath);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Failures are only printed; no share screen is opened.
                e.printStackTrace();
            }
        });
    }


}
