package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.render.Scale;
import com.velvitra.sticker.config.StickerConfig;

/**
 * 左侧眼睛下的图片绘制
 *
 */

public class LeftCheekStickerDrawer extends BaseSticker implements FaceStickerRenderer {

    public LeftCheekStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getLeftCheek());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {

        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        for (int i = 0; i < faceArray.length; i++) {

            FaceInfo face = faceArray[i];

            Scale params = buildParams(canvas, face);

            // 自己可能需要修正的一个参数
            int yMarginInit = (int) (sourceSet.getLeftCheek().getMarginY() * params.getStickerScale());

            int drawCenterX;

            int drawCenterY;


            // A 144-value landmark set gets no cheek point here. The centre becomes -10000,
            // -10000, far outside any canvas, and the margin is still added to y.
            if (face.landmarks.length == 144) {

                drawCenterX = -10000;

                drawCenterY = -10000;
            } else {
                // Midpoint of points 0/1 and 6/7. The half difference is an integer division done
                // before scaling: x0=100, x6=151 gives 125, times 2.0 is 250.
                drawCenterX = (int) ((face.landmarks[0] + (face.landmarks[6] - face.landmarks[0]) / 2) * params.getLandmarkScale());

                drawCenterY = (int) ((face.landmarks[1] + (face.landmarks[7] - face.landmarks[1]) / 2) * params.getLandmarkScale());

            }


            // The Y margin shifts only the first y argument. The last pair keeps the unshifted
            // centre.
            super.drawAt(face, bitmap, params, drawCenterX, drawCenterY + yMarginInit, drawCenterX, drawCenterY, canvas);
        }
    }

}
