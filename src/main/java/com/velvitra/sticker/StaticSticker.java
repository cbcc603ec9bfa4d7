/*
 * Draws the static sticker over the canvas using only the current frame, never face data.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.config.StickerConfig;

/**
 * 脸部贴纸实现：静态贴纸
 */
public class StaticSticker extends BaseSticker implements FaceStickerRenderer {
    public StaticSticker(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getStaticStyle());
    }

    @Override
    public void drawStickers(FaceInfo[] faces, Canvas canvas) {
        // The frame advances and is drawn even when faces is empty, so this overlay shows with no
        // face detected.
        Bitmap bitmap = nextBitmap();
        if (bitmap == null)
            return;

        super.drawStatic(bitmap, canvas);
    }
}
