/*
 * Sizes the sticker from the measured face width and places it at a vertical offset from the
 * midpoint of the landmark points at indices 0-1 and 6-7. For each face it measures the distance
 * between those points and divides it by a configured reference width to get a ratio. It then
 * replaces the Scale's sticker scale with that ratio and uses the ratio again for the offset
 * before calling drawAt.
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
 * 描述内容: 不规则的图片的绘制
 */

public class ScaledFaceWidthStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public ScaledFaceWidthStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getScaledFaceWidth());
    }

    @Override
    public void drawStickers(FaceInfo[] faceArray, Canvas canvas) {

        Bitmap bitmap = nextBitmap();
        if (bitmap == null) return;
        for (int i = 0; i < faceArray.length; i++) {
            FaceInfo face = faceArray[i];
            Scale scale = buildParams(canvas, face);

            // There is no off-canvas fallback here. A face with 144 landmark values is skipped, and
            // the remaining faces are still drawn.
            if (face.landmarks.length == 144) {
                continue;
            }
            // 计算面部宽度
            int farLeftX = face.landmarks[0], farLeftY = face.landmarks[1], farRightX = face.landmarks[6], farRightY = face.landmarks[7];
            // This is the Euclidean distance in landmark units, then scaled and truncated. Points
            // (100,200) and (160,280) give 100, and landmark scale 2 gives 200.
            int width = (int) (Math.sqrt(Math.pow(farLeftX - farRightX, 2) + Math.pow(farLeftY - farRightY, 2)) * scale.getLandmarkScale());

            // 设置一个缩放标准，此处您可以考虑根据face或者不同的实例设置此标准值
            float standWidth = sourceSet.getScaledFaceWidth().getMarginY();
            // The reference width comes from the marginY field of the config entry, and 400 gives
            // a ratio of 0.5. A reference of 0 gives an infinite ratio, or NaN when the width is
            // also 0.
            float ratioW = width * 1.0f / standWidth;

            // 进行显示的贴纸参数的修改
            scale.setStickerScale(ratioW);

            // This uses the same integer halving before scaling as the midpoint drawer.
            int drawCenterX = (int) ((face.landmarks[0] + (face.landmarks[6] - face.landmarks[0]) / 2) * scale.getLandmarkScale());
            int drawCenterY = (int) ((face.landmarks[1] + (face.landmarks[7] - face.landmarks[1]) / 2) * scale.getLandmarkScale());

            // 计算眼睛中点到中点的距离
            int dist = (int) (ratioW * sourceSet.getScaledFaceWidth().getMarginX());
            // Only the first Y value gets the offset: a ratio of 0.5 with marginX 60 gives 30
            // pixels down. The second pair stays on the midpoint.
            super.drawAt(face, bitmap, scale, drawCenterX, drawCenterY + dist, drawCenterX, drawCenterY, canvas);
        }
    }
}
