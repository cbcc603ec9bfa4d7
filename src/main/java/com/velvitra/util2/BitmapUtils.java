/*
 * Bitmap helpers for saving as JPEG, making rotated and mirrored copies, and reading the current
 * OpenGL framebuffer into an upright Bitmap.
 */
package com.velvitra.util2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * 对Bitmap操作的工具类
 */
public class BitmapUtils {
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // JPEG at quality 90; an existing file at filePath is overwritten, and errors are only
            // printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap rotateBitmap(int rotate, boolean isY, Bitmap bitmap) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // postScale appends after postRotate, so the image is rotated first and mirrored second.
        matrix.postRotate(rotate);

        if (isY) {
            // 缩放，镜面效果
            matrix.postScale(-1, 1);
        }
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
        }

        // On OutOfMemoryError the input bitmap is handed back unchanged.
        if (bmp == null) {
            bmp = bitmap;
        }
        // The input is recycled whenever a new bitmap was made, so callers must not use it
        // afterwards.
        if (bitmap != bmp) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Must run on the thread whose GL context is current.
     */
    public static Bitmap captureScreen(int x, int y, int width, int height) {
        // Four bytes per RGBA pixel, e.g. 100x50 needs 20000 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.position(0);
        // read pixels from (x, y), counted from the GLSurfaceView's bottom-left corner
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(buf);
        buf.clear();

        // glReadPixels returns rows bottom-first; a 180-degree rotation followed by a horizontal
        // mirror amounts to a vertical flip.
        return rotateBitmap(180, true, bitmap);
    }

}
