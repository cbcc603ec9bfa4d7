/*
 * Places one sticker per face at a landmark point shifted by configured X and Y margins. It
 * fetches one bitmap per call for all faces and builds a Scale per face. It reads indices 114 and
 * 115 for a 144-value array, or 8 and 9 otherwise, then calls drawSticker with the shifted centre.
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
 * 下巴点处绘制图像
 *
 */

public class ChinStickerDrawer extends BaseSticker implements FaceStickerRenderer {

    public ChinStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getChin());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {

        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        for (int i = 0; i < faceArray.length; i++) {
            FaceInfo face = faceArray[i];

            Scale scale = buildParams(canvas, face);

            // Each margin is multiplied by the sticker scale and truncated on its own, so margin
            // 25 at scale 0.5 gives 12.
            int yMarginInit = (int) (sourceSet.getChin().getMarginY() * scale.getStickerScale());
            int xMarginInit = (int) (sourceSet.getChin().getMarginX() * scale.getStickerScale());


            int drawCenterX;

            int drawCenterY;

            if (face.landmarks.length == 144) {

                drawCenterX = xMarginInit + (int) (face.landmarks[114] * scale.getLandmarkScale());

                // Here the Y margin is added, so a positive margin moves the centre down the
                // canvas. A positive X margin moves it right.
                drawCenterY = (int) (face.landmarks[115] * scale.getLandmarkScale()) + yMarginInit;

            } else {
                drawCenterX = xMarginInit + (int) (face.landmarks[8] * scale.getLandmarkScale());

                drawCenterY = (int) (face.landmarks[9] * scale.getLandmarkScale()) + yMarginInit;
            }
            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);

        }
    }

}
