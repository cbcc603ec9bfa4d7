/*
 * Draws one sticker per face at the midpoint of the landmark points at indices 0-1 and 2-3. The
 * same point is passed as both coordinate pairs of drawAt. One bitmap per call is shared by all
 * faces, and nothing is drawn when it is null.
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
 * 右侧眼睛下面的图片绘制
 *
 */

public class RightCheekStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public RightCheekStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getRightCheek());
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

            if (face.landmarks.length == 144) {

                // A 144-value landmark array has no point here. -10000 puts the sticker far
                // outside any canvas, while the other faces are still drawn.
                drawCenterX = -10000;
                drawCenterY = -10000;

            } else {
                // The halving is integer division done before scaling. For x values 40 and 81 it
                // gives 40 + 20 = 60, which is then multiplied by the landmark scale.
                drawCenterX = (int) ((face.landmarks[0] + (face.landmarks[2] - face.landmarks[0]) / 2) * scale.getLandmarkScale());

                drawCenterY = (int) ((face.landmarks[1] + (face.landmarks[3] - face.landmarks[1]) / 2) * scale.getLandmarkScale());
            }

            super.drawAt(face, bitmap, scale, drawCenterX, drawCenterY, drawCenterX, drawCenterY, canvas);


        }
    }

}
