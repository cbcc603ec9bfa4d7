/*
 * Draws one sticker per face at the midpoint of the landmark points at indices 4-5 and 6-7. The
 * same point goes into both coordinate pairs of drawAt. One bitmap per call is shared by all
 * faces, and a null bitmap skips the frame.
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
 * 嘴巴的装饰品
 *
 */

public class JawStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public JawStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getJaw());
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
                // A 144-value landmark array gets no point here. A centre of -10000, -10000 lies
                // far outside any canvas, and the loop still goes on to the next face.
                drawCenterX = -10000;
                drawCenterY = -10000;

            } else {

                // The halving is integer arithmetic done before scaling. For x values 100 and 151
                // it gives 100 + 25 = 125, and scale 2 then gives 250.
                drawCenterX = (int) ((face.landmarks[4] + (face.landmarks[6] - face.landmarks[4]) / 2)
                        * scale.getLandmarkScale());
                drawCenterY = (int) ((face.landmarks[5] + (face.landmarks[7] - face.landmarks[5]) / 2) * scale.getLandmarkScale());
            }
            super.drawAt(face, bitmap, scale, drawCenterX, drawCenterY, drawCenterX, drawCenterY, canvas);
        }
    }

}
