package com.velvitra.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameraGLSurfaceView extends CameraGLView {
    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
