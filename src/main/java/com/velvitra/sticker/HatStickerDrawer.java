package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.render.Scale;
import com.velvitra.sticker.config.StickerConfig;

/**
 * 帽子绘制
 *
 */

public class HatStickerDrawer extends BaseSticker implements FaceStickerRenderer {
    public HatStickerDrawer(Context context, SurfaceView surfaceView, StickerConfig config) {
        super(context, surfaceView, config, config.getHat());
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


                // For 144 landmark values, points 122/123 are used directly, with no bitmap-height
                // offset.
                drawCenterX = (int) (face.landmarks[122] * scale.getLandmarkScale());
                drawCenterY = (int) (face.landmarks[123] * scale.getLandmarkScale());

            } else {
                // 计算头顶中点

                // 下巴点
                drawCenterX = (int) (face.landmarks[8] * scale.getLandmarkScale());
                int chinY = (int) (face.landmarks[9] * scale.getLandmarkScale());


                // 上嘴唇中点

                int lipCenterX = (int) ((face.landmarks[10] + (face.landmarks[12] - face.landmarks[10]) / 2) * scale.getLandmarkScale());

                int lipCenterY = (int) ((face.landmarks[11] + (face.landmarks[13] - face.landmarks[11]) / 2) * scale.getLandmarkScale());


                // Distance from points 8/9 to the midpoint of 10/11 and 12/13. Both are already in
                // scaled pixels, so no further scale is applied.
                int faceHeight = (int) (Math.sqrt(Math.pow(drawCenterX - lipCenterX, 2) + Math.pow(chinY - lipCenterY, 2)));

                // Canvas Y grows downward, so headTop is above the chin. Example: point (200,400)
                // and midpoint (200,340) give faceHeight 60, so headTop is 340.
                int headTop = chinY - faceHeight;
                // Subtracts half the scaled bitmap height in the same direction. The int cast
                // happens before halving: height 100 at scale 0.8 gives 80, halved to 40, so the
                // result is 300.
                drawCenterY = headTop - (int) (bitmap.getHeight() * scale.getStickerScale()) / 2;


            }

            super.drawSticker(face, bitmap, scale, drawCenterX, drawCenterY, canvas);


        }
    }

}
