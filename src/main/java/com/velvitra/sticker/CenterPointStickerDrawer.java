/*
 * Places one sticker per detected face, centred on a single landmark point chosen by the size of
 * the landmark array. The constructor hands the centre-point entry of the config to BaseSticker.
 * Each drawStickers call fetches one bitmap and reuses it for every face, builds a fresh Scale per
 * face, and passes the scaled point to drawSticker.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.render.Scale;
import com.velvitra.sticker.config.StickerConfig;

/**
 * 这个就是中点
 *
 */

public class CenterPointStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public CenterPointStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getCenterPoint());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        for (int i = 0; i < faceArray.length; i++) {

            FaceInfo face = faceArray[i];
            Scale scale = buildParams(canvas, face);

            int drawCenterX;

            int drawCenterY;

            // A 144-value array reads the point from indices 114 and 115. Any other length uses
            // indices 8 and 9, read as x then y.
            if (face.landmarks.length == 144) {

                // Each coordinate is multiplied by the landmark scale and then truncated, so 301
                // at scale 1.5 gives 451.
                drawCenterX = (int) (face.landmarks[114] * scale.getLandmarkScale());
                drawCenterY = (int) (face.landmarks[115] * scale.getLandmarkScale());

            } else {

                drawCenterX = (int) (face.landmarks[8] * scale.getLandmarkScale());
                drawCenterY = (int) (face.landmarks[9] * scale.getLandmarkScale());
            }

            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);

        }
    }

}
