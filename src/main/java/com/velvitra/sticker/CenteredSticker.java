/*
 * Draws the centre sticker for every face, rotated with the face and shifted sideways by the
 * style's move offset. One frame is taken per call and shared by all faces, so the animation
 * advances once per drawn frame, not once per face.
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
 * 脸部贴纸实现：中间动态贴纸
 */
public class CenteredSticker extends BaseSticker implements FaceStickerRenderer {
    public CenteredSticker(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getCenterStyle());
    }

    @Override
    public void drawStickers(FaceInfo[] faces, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap == null)
            return;

        for (int i = 0; i < faces.length; i++) {
            FaceInfo face = faces[i];
            Scale scale = buildParams(canvas, face);

            float styleMoveCenterMax = sourceSet.getCenterStyle().getMoveOffset();
            int styleMoveCenter = (int) (styleMoveCenterMax * scale.getStickerScale());
            int x = 0;
            int y = 0;
            // With 144-length arrays the point becomes -10000, -10000, which puts the sticker far
            // outside the canvas.
            if (face.landmarks.length == 144) {
                // 不支持精细表情情况
                x = -10000;
                y = -10000;
            } else {
                // Midpoint of points 0 and 3 (the pairs at 0/1 and 6/7), in canvas pixels.
                x = (int) ((face.landmarks[0] + (face.landmarks[6] - face.landmarks[0]) / 2) * scale.getLandmarkScale());
                y = (int) ((face.landmarks[1] + (face.landmarks[7] - face.landmarks[1]) / 2) * scale.getLandmarkScale());
            }
            // Only the drawn centre is shifted; the rotation pivot stays at the midpoint. Example:
            // move offset 40 at sticker scale 0.5 moves the sticker 20 px right.
            super.drawAt(face, bitmap, scale, x + styleMoveCenter, y, x, y, canvas);
        }
    }
}
