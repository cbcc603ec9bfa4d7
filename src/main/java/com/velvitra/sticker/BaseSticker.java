/*
 * Shared drawing logic for face stickers. It cycles through numbered frame images, derives a
 * per-face scale and roll angle from landmark arrays, and paints the current frame onto a Canvas.
 * Subclasses call nextBitmap once per frame. For each face they then call buildParams to get a
 * Scale, compute an anchor point, and pass it to drawSticker or drawAt; drawStatic ignores faces.
 * Landmark arrays of length 144 are read at different indices from arrays of any other length. The
 * frame index is the only state that changes between calls.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.cache.ImageCache;
import com.velvitra.sticker.config.AnchoredStickerStyle;
import com.velvitra.sticker.config.Anchor;
import com.velvitra.sticker.config.StickerConfig;
import com.velvitra.sticker.config.StickerStyle;
import com.velvitra.sticker.render.Scale;

/**
 * 脸部贴纸实现：所有贴纸基类实现
 */
public class BaseSticker {
    // 贴纸通用属性配置修饰器
    protected StickerStyle styleConfig;

    /**
     * Used only to reach the ImageCache singleton when frames are loaded.
     */
    private Context context;
    protected SurfaceView surfaceView;
    protected StickerConfig sourceSet;

    /**
     * Canvas width that landmark coordinates refer to; computeScale divides the real canvas width
     * by it.
     */
    protected int referenceWidth;

    /**
     * Passed to String.format with the frame index; without a '%' it names one fixed image.
     */
    private String pathPattern = null;
    // 当前贴纸配置源目录下帧索引值
    private int frameIndex = -1;

    /**
     * One anti-aliased paint is reused for every drawBitmap call.
     */
    private Paint paint;

    public BaseSticker(Context context, SurfaceView surfaceView, StickerConfig config, StickerStyle styleConfig) {
        this.context = context;
        this.surfaceView = surfaceView;
        referenceWidth = config.getReferenceWidth();
        this.sourceSet = config;
        this.styleConfig = styleConfig;

        setPathPattern(styleConfig.getPath());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    protected void setPathPattern(String value) {
        pathPattern = value;
    }

    /**
     * Advances to the next frame and wraps to frame 0 once a load misses. Example: with frames 0,
     * 1 and 2 present the calls yield 0, 1, 2; then 3 misses and frame 0 is reloaded. Null comes
     * back only when the miss happens at index 0.
     */
    protected Bitmap nextBitmap() {
        frameIndex++;
        Bitmap bitmap = loadBitmap();
        if (bitmap == null) {
            // Skipping the retry at index 0 avoids loading the same missing frame twice.
            if (frameIndex != 0) {
                frameIndex = 0;
                bitmap = loadBitmap();
            }
        }

        return bitmap;
    }

    private Bitmap loadBitmap() {
        // A pattern with no format specifier always loads index 0, so single-image stickers never
        // let frameIndex grow.
        if (pathPattern.indexOf("%") == -1) {
            frameIndex = 0;
        }
        String fullPath = String.format(pathPattern, frameIndex);
        return ImageCache.getInstance(context).getBitmap(fullPath);
    }

    protected float computeScale(Canvas canvas) {
        // Multiplier from reference coordinates to canvas pixels, e.g. 1080 / 720 = 1.5; the float
        // cast avoids integer division.
        return ((float) (canvas.getWidth())) / referenceWidth;
    }

    protected void drawSticker(
            FaceInfo face,
            Bitmap bitmap,
            Scale scale,
            int x,
            int y,
            Canvas canvas) {
        // The rotation pivot is the pair at 114/115 for 144-length arrays and 8/9 otherwise,
        // scaled to canvas pixels; the sticker itself is centred on (x, y).
        if (face.landmarks.length == 144) {
            this.drawAt(face, bitmap, scale, x, y, (int) (face.landmarks[114] * scale.getLandmarkScale()), (int) (face.landmarks[114 + 1] * scale.getLandmarkScale()), canvas);
        } else {
            this.drawAt(face, bitmap, scale, x, y, (int) (face.landmarks[8] * scale.getLandmarkScale()), (int) (face.landmarks[8 + 1] * scale.getLandmarkScale()), canvas);
        }


    }

    /**
     * True when the third head-pose value lies outside -89..89, in which case drawAt skips the
     * face. A null or short headPose counts as upright.
     */
    private boolean isUpsideDown(FaceInfo face) {
        if (face.headPose != null && face.headPose.length >= 3) {
            float y = face.headPose[2];
            if (y > 89 || y < -89) {
                return true;
            }
        }

        return false;
    }

    protected void drawAt(
            FaceInfo face,
            Bitmap bitmap,
            Scale scale,
            int x,
            int y,
            int centerX,
            int centerY,
            Canvas canvas) {
        if (isUpsideDown(face)) {
            return;
        }

        // Example: a 200x100 frame at sticker scale 0.5 becomes 100x50, and with x=300, y=400 its
        // top-left corner is (250, 375).
        int width = (int) (bitmap.getWidth() * scale.getStickerScale());
        int height = (int) (bitmap.getHeight() * scale.getStickerScale());
        int startX = x - (width >> 1);
        int startY = y - (height >> 1);
        float rotationDegree = computeRollAngle(face);

        // save/restore confine the translate, scale and rotate to this one sticker; without
        // restore they would pile up across faces and later drawing.
        canvas.save();
        if (styleConfig.getOffsetX() != 0 || styleConfig.getOffsetY() != 0) {
            // Style offsets are in reference units, so they grow and shrink with the face-derived
            // sticker scale.
            canvas.translate(styleConfig.getOffsetX() * scale.getStickerScale(), styleConfig.getOffsetY() * scale.getStickerScale());
        }
        if (styleConfig.getScale() != 1.0F) {
            // Scaling about (x, y) grows the sticker in place instead of pulling it toward the
            // origin.
            canvas.scale(styleConfig.getScale(), styleConfig.getScale(), x, y);
        }
        // Each canvas call concatenates onto the matrix, so this pivot is in the already offset
        // and scaled coordinates.
        canvas.rotate(rotationDegree, centerX, centerY);

        // 顶/底/左/右部位固定不随人脸变动处理
        if (styleConfig.getAnchor() != Anchor.Undefine) {
            // An anchor pins one axis to a canvas edge while the other axis still follows the
            // face; the transforms above still apply to it.
            Anchor anchor = styleConfig.getAnchor();
            // Top
            if (anchor == Anchor.Top) {
                startY = 0;
            }
            // Right
            else if (anchor == Anchor.Right) {
                startX = canvas.getWidth() - width;
            }
            // Bottom
            else if (anchor == Anchor.Bottom) {
                startY = canvas.getHeight() - height;
            }
            // Left
            else if (anchor == Anchor.Left) {
                startX = 0;
            }
        }

        int endX = startX + width;
        int endY = startY + height;

        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(startX, startY, endX, endY),
                paint);
        canvas.restore();
    }

    /**
     * Without an anchored style the frame is stretched over the whole canvas. With one, it keeps
     * its aspect ratio and fills the full length of the anchored edge.
     */
    protected void drawStatic(Bitmap bitmap, Canvas canvas) {
        int offsetX = 0;
        int offsetY = 0;
        int newWidth = canvas.getWidth();
        int newHeight = canvas.getHeight();

        // 顶/底/左/右部位固定不随人脸变动处理
        if (styleConfig instanceof AnchoredStickerStyle
                && styleConfig.getAnchor() != Anchor.Undefine) {
            Anchor anchor = styleConfig.getAnchor();
            // Top
            if (anchor == Anchor.Top) {
                // Fit to canvas width: a 400x100 frame on a 1080-wide canvas gets height
                // 100*1080/400 = 270.
                float byWidthScale = bitmap.getHeight() * 1.0f * canvas.getWidth() / bitmap.getWidth();
                newHeight = (int) (byWidthScale);
            }
            // Right
            else if (anchor == Anchor.Right) {
                // Fit to canvas height, then push to the right edge: a 100x400 frame on 1080x1920
                // is 480 wide, starting at x = 600.
                float byHeightScale = bitmap.getWidth() * 1.0f * canvas.getHeight() / bitmap.getHeight();
                newWidth = (int) (byHeightScale);
                offsetX = canvas.getWidth() - newWidth;
            }
            // Bottom
            else if (anchor == Anchor.Bottom) {
                float byWidthScale = bitmap.getHeight() * 1.0f * canvas.getWidth() / bitmap.getWidth();
                newHeight = (int) (byWidthScale);
                offsetY = canvas.getHeight() - newHeight;
            }
            // Left
            else if (anchor == Anchor.Left) {
                float byHeightScale = bitmap.getWidth() * 1.0f * canvas.getHeight() / bitmap.getHeight();
                newWidth = (int) (byHeightScale);
            }
        }

        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(offsetX, offsetY, offsetX + newWidth, offsetY + newHeight),
                paint);
    }

    /**
     * Measures the face in canvas pixels and divides its larger side by the configured face width,
     * giving the sticker scale.
     */
    private float computeFaceScale(int faceWidth, FaceInfo face, float scale) {
        float faceScale = 1.0f;
        // Example: a box 300 wide and 360 high with faceWidth 240 gives 360/240 = 1.5.
        if (face.landmarks.length == 144) {
            int left = (int) (face.landmarks[0] * scale);
            int right = (int) (face.landmarks[24] * scale);
            int top = (int) (face.landmarks[47] * scale);
            int bottom = (int) (face.landmarks[13] * scale);

            int widthFace = right - left;
            int heightFace = bottom - top;

            faceScale = (widthFace > heightFace ? widthFace : heightFace) * 1.0f / faceWidth;
        } else {
            int left = (int) (face.landmarks[0] * scale);
            int right = (int) (face.landmarks[10] * scale);
            int top = (int) (face.landmarks[1] * scale);
            int bottom = (int) (face.landmarks[7] * scale);

            // left is the smaller x of entries 0 and 10, top the larger of entries 1 and 7, and
            // right the larger of entries 6 and 12.
            left = left >= right ? right : left;
            top = top <= bottom ? bottom : top;

            int minX = (int) (face.landmarks[6] * scale);
            int maxX = (int) (face.landmarks[3 * 4] * scale);
            right = minX <= maxX ? maxX : minX;

            int minY = (int) (face.landmarks[13] * scale);
            int maxY = (int) (face.landmarks[13] * scale);
            bottom = minY >= maxY ? maxY : minY;

            // The divisors enlarge the measured span: 140 px wide becomes 200 and 120 px high
            // becomes 200, so faceWidth 250 gives 0.8.
            int widthFace = (int) ((right - left) / 0.7f);
            int heightFace = (int) ((bottom - top) / 0.6f);

            faceScale = (widthFace > heightFace ? widthFace : heightFace) * 1.0f / faceWidth;
        }

        return faceScale;
    }

    protected Scale buildParams(Canvas canvas, FaceInfo face) {
        return buildParamsForSize(canvas, sourceSet.getFaceWidth(), face);
    }

    /**
     * The landmark scale must be set first because the face measurement multiplies by it.
     */
    private Scale buildParamsForSize(Canvas canv, int sizeWidth, FaceInfo face) {
        Scale ret = new Scale();
        ret.setLandmarkScale(computeScale(canv));
        ret.setStickerScale(computeFaceScale(sizeWidth, face, ret.getLandmarkScale()));
        return ret;
    }

    /**
     * Roll in degrees from the slope between two points, each read as an x,y pair at 2n and 2n+1.
     * The points are 22 and 43 for 144-length arrays and 0 and 3 otherwise. The result stays
     * between -90 and 90; e.g. dy = dx = 10 gives 45.
     */
    protected float computeRollAngle(FaceInfo face) {
        float degree = 0f;

        if (face.landmarks.length == 144) {
            degree = (float) (Math.atan(
                    (face.landmarks[43 * 2 + 1] - face.landmarks[22 * 2 + 1])
                            / (face.landmarks[43 * 2] - face.landmarks[22 * 2])) * 180.0 / Math.PI);
        } else {
            degree = (float) (Math.atan(
                    (face.landmarks[3 * 2 + 1] - face.landmarks[1])
                            / (face.landmarks[3 * 2] - face.landmarks[0])) * 180.0 / Math.PI);
        }


        return degree;
    }
}
