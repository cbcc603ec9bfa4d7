/*
 * Draws the landmark sticker centred on one landmark point of each face, taking one shared frame
 * per call and returning early when no frame loads.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.config.StickerConfig;
import com.velvitra.sticker.render.Scale;

/**
 * 脸部贴纸实现：动态贴纸
 */
public class LandmarkSticker extends BaseSticker implements FaceStickerRenderer {
    public LandmarkSticker(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getLandmarkStyle());
    }

    @Override
    public void drawStickers(FaceInfo[] faces, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap == null)
            return;

        for (int index = 0; index < faces.length; index++) {
            FaceInfo face = faces[index];
            Scale scale = buildParams(canvas, face);
            int x = 0;
            int y = 0;
            if (face.landmarks.length == 144) {
                // 144点模型下位置保持为0
            } else {
                // The pair at 8/9 is also the pivot drawSticker uses for non-144 arrays, so the
                // sticker turns about its own centre.
                x = (int) (face.landmarks[8] * scale.getLandmarkScale());
                y = (int) (face.landmarks[9] * scale.getLandmarkScale());
            }


            super.drawSticker(face, bitmap, scale, x, y, canvas);
        }
    }
}
