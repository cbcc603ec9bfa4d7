/*
 * Camera screen that gives each raw preview frame to a StickerView renderer with an optional
 * beauty filter, and draws the face sticker as a separate overlay bitmap handed over through a
 * shared RenderBuffer. onFrame keeps the newest pooled frame and feeds its bytes to the renderer.
 * Each orientation-sensor callback takes that frame, converts it to ARGB, detects faces, builds
 * frameBitmap and runs frameCallback. That callback draws the sticker overlay, requests a render
 * and, when a photo was asked for, saves the combined image and opens ShareActivity. Video
 * recording goes through the renderer into FilePaths.getVideoPath().
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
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
import com.velvitra.app.FilePaths;
import com.velvitra.app.adapter.FaceAdapter;
import com.velvitra.camera.CameraControl;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.camera.OrientationSensor;
import com.velvitra.camera.face.FaceTracker;
import com.velvitra.filter.type.FilterType;
import com.velvitra.pool.IntArrayPool;
import com.velvitra.pool.PoolableByteArray;
import com.velvitra.pool.PoolableIntArray;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.sticker.render.StickerRenderer;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.sticker.view.StickerView;
import com.velvitra.util2.BitmapUtils;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton;

import java.io.File;

public class MainActivityG extends BaseActivity implements CameraControl.CameraFrameListener,
        CameraControl.CameraEventListener, OrientationSensor.OrientationListener, RecordButton.Listener {

    /**
     * Static, so every instance of this activity shares one buffer; frameCallback puts overlays
     * into it and cameraView is bound to it in onCreate.
     */
    private static RenderBuffer renderBuffer = new RenderBuffer();
    private OrientationSensor sensorHelper; // 旋转状态监听
    private CameraGLSurfaceView cameraView;
    /**
     * Built in onCreate and run at the end of each orientation callback that had a frame to
     * process.
     */
    private Runnable frameCallback;

    private CameraWrapper cameraManager;
    private volatile PoolableByteArray latestFrame;
    private IntArrayPool bufferPool;

    private int previewRotation;
    private int mirrorState;
    private int frameWidth;
    private int frameHeight;
    private int viewWidth;
    private int viewHeight;
    private boolean layoutAdjusted;

    private FaceTracker faceTracker;//人脸识别
    private FaceInfo faces[]; //人脸数据
    FaceAdapter stickerAdapter;

    private boolean videoMode;

    // 拍照
    private boolean photoRequested;

    @BindView(R.id.horizon_listview)
    HorizontalListView mHListView;
    @BindView(R.id.btn_mode_switch)
    ImageButton mBtnMode;
    @BindView(R.id.btn_record)
    RecordButton mBtnRecord;

    private StickerView stickerView;
    private StickerView.FaceRenderer renderer;
    /**
     * Starts true to match the BEAUTY filter set in onCreate; switchBeautyFilter flips the flag,
     * the filter and the icon together.
     */
    private boolean beautyOn = true;
    private StickerRenderer stickerRenderer;
    private Bitmap frameBitmap; // 原图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_face_tracker_google);

        ButterKnife.bind(this);

        cameraView = findViewById(R.id.face_camera_preview);
        bufferPool = new IntArrayPool(1024 * 1024 * 4);

        setupStickerList();

        cameraManager = new CameraWrapper(this, cameraView);
        cameraManager.setErrorListener(this);
        cameraManager.setFrameListener(this);
        sensorHelper = new OrientationSensor(this);

        faceTracker = new FaceTracker(this);
        stickerView = new StickerView(this);
        renderer = stickerView.getRenderer();

        renderer.setFilter(FilterType.BEAUTY);

        // Binds the view to the StickerView and to the shared buffer that frameCallback fills with
        // overlays.
        cameraView.setRenderTarget(stickerView, renderBuffer);

        // Draws the chosen sticker for the found faces into the overlay the view shows; a photo
        // asked for (photoRequested) is this frame with that overlay on it.
        frameCallback = new Runnable() {
            @Override
            public void run() {
                // Until the first camera open creates stickerRenderer, no overlay is drawn and a
                // pending photo request stays set.
                if (stickerRenderer == null) return;
                // The overlay has the rotated frame size, frameHeight wide and frameWidth tall,
                // such as 720x1280 for a 1280x720 preview, so it lines up with frameBitmap at (0,
                // 0).
                Bitmap overlay = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.ARGB_8888);
                stickerRenderer.drawOn(faces, overlay, frameHeight, frameWidth, true);
                renderBuffer.setOverlay(overlay);
                cameraView.requestRender();
                if (photoRequested) {
                    // The flag is cleared first so one tap saves one photo. The saved image is
                    // frameBitmap with the sticker overlay painted on top.
                    photoRequested = false;
                    new Canvas(frameBitmap).drawBitmap(overlay, 0, 0, null);
                    // Written to tmp.jpg in the app directory, which is overwritten on each photo;
                    // the same path is passed to ShareActivity.
                    BitmapUtils.saveBitmap(frameBitmap, FilePaths.getPhotoPath());
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    intent.putExtra("video_play_path", FilePaths.getPhotoPath());
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected void onResume() {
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

    public void resumeCamera(){
        cameraManager.setCameraFacing(cameraManager.getCameraFacing()); // 触发打开Camera
        sensorHelper.start();
    }

    public void pauseCamera(){
        cameraManager.close();
        sensorHelper.stop();
    }

    public void releaseCamera(){
        pauseCamera();
        cameraManager.destroy();
        sensorHelper.release();
    }

    @Override
    public void onCameraOpened(CameraControl c) {
        // 获取预览图像的长宽
        frameWidth = c.getPreviewWidth();
        frameHeight = c.getPreviewHeight();
        previewRotation = c.getPreviewRotation();
        mirrorState = c.getMirrorState();

        if(!layoutAdjusted){
            layoutAdjusted = true;
            // For example, a view 1080 wide with a 1280x720 preview gives 1080 * 1280 / 720 =
            // 1920. The value is final so the posted Runnable can capture it, and the layout
            // change is made on the UI thread.
            final int height = cameraView.getWidth() * frameWidth / frameHeight;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height
                    );
                    cameraView.setLayoutParams(params);
                }
            });

            // These are the sizes from before the new layout params are laid out, because a view's
            // size changes only after a layout pass.
            viewWidth = cameraView.getWidth();
            viewHeight = cameraView.getHeight();

        }
        if (stickerRenderer == null) {
            // Created once with frameHeight and sticker_name[1], which matches the adapter's
            // default selection of index 1.
            stickerRenderer = new StickerRenderer(getApplicationContext(), null, frameHeight, getResources().getStringArray(R.array.sticker_name)[1]);
        }
    }

    @Override
    public void onCameraError(CameraControl c, int what, Object extra) {
    }

    @Override
    public void onFrame(PoolableByteArray frame, int displayWidth, int displayHeight, CameraControl c) {
        // The frame being replaced goes back to its pool; face detection skips it.
        synchronized (this) {
            if(latestFrame != null) {
                latestFrame.release();
            }

            // The frame waits here for face detection and is also handed to the renderer for
            // display right away, even if detection later skips it.
            latestFrame = frame;
        }

        // 帧数据交给 Renderer
        renderer.updateFrame(frame.getBytes());
    }

    @Override
    public void onOrientationChanged(OrientationSensor sensor) {

        PoolableByteArray frameData;
        // Taking the frame and clearing the field under the lock gives each frame to detection at
        // most once and keeps onFrame from releasing it during use.
        synchronized (this) {
            frameData = latestFrame;
            latestFrame = null;
        }

        if(frameData == null) {
            return;
        }

        // YUV 转 ARGB
        byte[] data = frameData.getBytes();
        // One int per pixel of the frameWidth x frameHeight preview.
        PoolableIntArray intArr = bufferPool.obtain(frameWidth * frameHeight);
        int[] pixels = intArr.getArray();
        FaceSDK.getARGBFromYUVimg(data, pixels, frameWidth, frameHeight, previewRotation, mirrorState);

        // 检测人脸，返回人脸数据
        // Dimensions are swapped because the converted image is frameHeight wide and frameWidth
        // tall.
        faces = faceTracker.detectFaces(pixels, frameHeight, frameWidth);


        // A new bitmap is made for every callback and kept in the field, because frameCallback
        // draws the overlay onto it when saving a photo.
        frameBitmap = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.ARGB_8888);
        frameBitmap.setPixels(pixels, 0, frameHeight, 0, 0, frameHeight, frameWidth);
        // Runs synchronously here, after faces and frameBitmap are set, since it reads both.
        if (frameCallback != null) {
            frameCallback.run();
        }

        // 释放帧数据重复使用

        intArr.release();
        // Buffers go back to their pools; frameBitmap already holds its own copy of the pixels.
        frameData.release();

    }

    // 获取sticker
    private void setupStickerList() {
        // 获取sticker
        TypedArray ar = getResources().obtainTypedArray(R.array.sticker_icon);
        // Reads the icon resource ids in array order, using 0 for any entry without one, and then
        // recycles the TypedArray.
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();

        // Names are indexed in parallel with the icons, and position 0 means no sticker.
        final String[] stickerNames = getResources().getStringArray(R.array.sticker_name);

        // setting sticker thumb to ListView
        stickerAdapter = new FaceAdapter(getApplicationContext(), resIds);
        mHListView.setAdapter(stickerAdapter);

        // listener for ListView Item click
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The highlight moves on every click, whether or not a renderer exists yet.
                stickerAdapter.setSelectedIndex(i);
                stickerAdapter.notifyDataSetChanged();  // 发生变化，更新

                // While stickerRenderer is null, clicks only move the highlight; item 0 clears the
                // sticker.
                if (stickerRenderer != null) {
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


    @OnClick(R.id.btn_mode_switch)
    public void switchMode(View view) {
        // The mode button shows the icon of the mode that the next tap switches to.
        videoMode = !videoMode;
        mBtnRecord.setMode(videoMode);  //不同的button 样式不一样
        if (videoMode) {
            mBtnMode.setImageResource(R.drawable.take_photo);
        } else {
            mBtnMode.setImageResource(R.drawable.video);
        }
    }

    @OnClick(R.id.btn_beauty)
    public void switchBeautyFilter(View view) {
        // Switches the renderer between the BEAUTY and NONE filters and swaps the tapped button's
        // icon to match.
        beautyOn = !beautyOn ;
        if (beautyOn) {
            renderer.setFilter(FilterType.BEAUTY);
            ((ImageButton)view).setImageResource(R.drawable.beauty_on);
        } else {
            renderer.setFilter(FilterType.NONE);
            ((ImageButton)view).setImageResource(R.drawable.beauty_off);

        }


    }

    @OnClick(R.id.switch_camera_mode)
    public void switchCamera(View view){
        // Toggles between the front and back facings; other values are left unchanged.
        if(cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT){
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else if(cameraManager.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

    }

    @Override
    public void onRecordStart() {
        cameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread through queueEvent, and records at the preview size with
                // the current camera facing into tmp.mp4, which each recording overwrites.
                renderer.startRecording(new File(FilePaths.getVideoPath()), frameWidth,
                        frameHeight, cameraManager.getCameraFacing());
            }
        });
    }


    @Override
    public void onRecordFinished(int i) {
        // Stops on the calling thread, then opens ShareActivity with the same video path that
        // recording wrote to.
        renderer.stopRecording();

        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        intent.putExtra("video_play_path",FilePaths.getVideoPath());
        startActivity(intent);

    }

    @Override
    public void onTakePhoto() {
        // Only sets a flag. The photo is saved by frameCallback during the next orientation
        // callback that has a frame, and only once stickerRenderer exists.
        photoRequested = true;
    }
}
