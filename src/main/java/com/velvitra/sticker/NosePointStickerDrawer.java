/*
 * Places one sticker per face at a single landmark point: indices 114 and 115 for a 144-value
 * landmark array, otherwise 8 and 9. The point is computed exactly as in the centre-point drawer;
 * only the config entry passed to BaseSticker differs. One bitmap is fetched per call and drawn
 * for every face.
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
 * 功能说明: 鼻子处的点的额操作
 */

public class NosePointStickerDrawer extends BaseSticker implements FaceStickerRenderer {

    public NosePointStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getNosePoint());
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

                drawCenterX = (int) (face.landmarks[114] * scale.getLandmarkScale());
                // Each coordinate is scaled and then truncated toward zero, so 121 at scale 0.75
                // gives 90.
                drawCenterY = (int) (face.landmarks[115] * scale.getLandmarkScale());

            } else {

                drawCenterX = (int) (face.landmarks[8] * scale.getLandmarkScale());

                drawCenterY = (int) (face.landmarks[9] * scale.getLandmarkScale());
            }

            // A fresh Scale is built for each face, so sizes can differ from face to face.
            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);

        }
    }

}
