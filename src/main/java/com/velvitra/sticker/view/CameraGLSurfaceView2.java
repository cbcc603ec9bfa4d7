package com.velvitra.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameraGLSurfaceView2 extends CameraGLView {
    public CameraGLSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
