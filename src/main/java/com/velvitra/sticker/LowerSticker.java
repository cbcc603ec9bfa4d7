/*
 * Draws the lower sticker below a landmark point of each face. The point is the pair at 114/115
 * for 144-length arrays and 8/9 otherwise, then it is pushed down by the style's move offset
 * scaled to the face.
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
 * 脸部贴纸实现：底部动态贴纸
 */
public class LowerSticker extends BaseSticker implements FaceStickerRenderer {
    public LowerSticker(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getLowerStyle());
    }

    @Override
    public void drawStickers(FaceInfo[] faces, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap == null)
            return;

        for (int i = 0; i < faces.length; i++) {
            FaceInfo face = faces[i];

            Scale scale = buildParams(canvas, face);

            float styleMoveLowerMax = sourceSet.getLowerStyle().getMoveOffset();
            // Scaling by face size keeps the gap proportional; e.g. offset 60 at sticker scale 0.5
            // is 30 px.
            int styleMoveLower = (int) (styleMoveLowerMax * scale.getStickerScale());
            int x = 0;
            int y = 0;
            if (face.landmarks.length == 144) {
                x = (int) (face.landmarks[114] * scale.getLandmarkScale());
                // Adding moves the sticker down because canvas y grows downward; drawSticker still
                // rotates about the unshifted point.
                y = (int) (face.landmarks[114 + 1] * scale.getLandmarkScale()) + styleMoveLower;
            } else {
                x = (int) (face.landmarks[8] * scale.getLandmarkScale());
                y = (int) (face.landmarks[9] * scale.getLandmarkScale()) + styleMoveLower;
            }

            super.drawSticker(face, bitmap, scale, x, y, canvas);
        }
    }
}
