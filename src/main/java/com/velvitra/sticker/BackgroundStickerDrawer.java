/*
 * Draws the background sticker from the config onto the canvas without reading any face data.
 * drawStickers ignores faceArray, so one frame is drawn per call even when no face is detected;
 * nothing is drawn when nextBitmap returns null.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.config.StickerConfig;

/**
 * 背景图
 *
 */

public class BackgroundStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public BackgroundStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getBackground());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        super.drawStatic(bitmap, canvas);
    }
}
