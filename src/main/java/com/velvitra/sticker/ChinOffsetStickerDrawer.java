/*
 * Places one sticker per face at a landmark point raised by a configured vertical margin. Each
 * call fetches a single bitmap for all faces and builds a Scale per face. It picks the point from
 * indices 114 and 115 for a 144-value landmark array, or 8 and 9 otherwise, and hands the adjusted
 * centre to drawSticker.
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

public class ChinOffsetStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public ChinOffsetStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getChinOffset());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {

        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        for (int i = 0; i < faceArray.length; i++) {
            FaceInfo face = faceArray[i];

            Scale scale = buildParams(canvas, face);

            // The configured Y margin is multiplied by the sticker scale and truncated, so margin
            // 30 at scale 0.5 gives 15.
            int yMarginInit = (int) (sourceSet.getChinOffset().getMarginY() * scale.getStickerScale());

            int drawCenterX;

            int drawCenterY;

            if (face.landmarks.length == 144) {
                drawCenterX = (int) (face.landmarks[114] * scale.getLandmarkScale());

                // Subtracting moves the centre up, because canvas Y grows downward. A landmark y
                // of 200 at scale 2 gives 400, and minus 15 gives 385.
                drawCenterY = (int) (face.landmarks[115] * scale.getLandmarkScale()) - yMarginInit;

            } else {

                drawCenterX = (int) (face.landmarks[8] * scale.getLandmarkScale());

                drawCenterY = (int) (face.landmarks[9] * scale.getLandmarkScale()) - yMarginInit;
            }

            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);

        }
    }

}
