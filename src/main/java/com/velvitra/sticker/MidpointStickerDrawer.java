/*
 * Places one sticker per face at the midpoint between the landmark points at indices 0-1 and 6-7.
 * A single bitmap from nextBitmap serves every face in the call, and a null bitmap skips the whole
 * frame. Each face gets its own Scale from buildParams, and the scaled midpoint goes to
 * drawSticker.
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
 * 中点
 *
 */

public class MidpointStickerDrawer extends BaseSticker implements FaceStickerRenderer {

    public MidpointStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getMidpoint());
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
            // With 144 landmark values the centre is set to -10000, -10000, far off any canvas,
            // and the faces after it are still drawn.
            if (face.landmarks.length == 144) {
                drawCenterX = -10000;
                drawCenterY = -10000;
            } else {

                // The integer halving happens before the landmark scale is applied. For x values
                // 100 and 151 it gives 125, and scale 1.5 then gives 187 after truncation.
                drawCenterX = (int) ((face.landmarks[0] + (face.landmarks[6] - face.landmarks[0]) / 2) * scale.getLandmarkScale());

                drawCenterY = (int) ((face.landmarks[1] + (face.landmarks[7] - face.landmarks[1]) / 2) * scale.getLandmarkScale());
            }

            // Every face in the array reaches this call, including those placed off-canvas.
            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);
        }

    }

}
