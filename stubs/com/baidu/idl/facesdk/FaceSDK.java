/*
 * Converts camera NV21 frames into rotated ARGB and finds at most one face, as the bounding box of
 * skin-tone pixels. Seven landmark points are placed at fixed fractions of that box.
 */
package com.baidu.idl.facesdk;

/**
 * Stand-in for the face SDK, a native library that no registry serves. The frame conversion does
 * the real work. The SDK's face tracker is model code, so it stands in plainly: at most one face,
 * the box around the frame's skin-tone pixels, with the fourteen-value landmark layout laid out in
 * proportion to that box.
 */
public class FaceSDK {
    /**
     * Converts an NV21 frame of width x height into ARGB, turned by rotation degrees clockwise and
     * then, when mirror is 1, flipped left to right.
     */
    public static void getARGBFromYUVimg(byte[] yuv, int[] argb, int width, int height, int rotation, int mirror) {
        // Normalises the rotation, so -90 gives 270.
        int turn = (rotation % 360 + 360) % 360;
        int outWidth = turn % 180 == 0 ? width : height;
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uv = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int c = Math.max((yuv[y * width + x] & 0xff) - 16, 0) * 298;
                int v = (yuv[uv + (x & ~1)] & 0xff) - 128;
                int u = (yuv[uv + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp((c + 409 * v + 128) >> 8);
                int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((c + 516 * u + 128) >> 8);

                int dx = x;
                int dy = y;
                if (turn == 90) {
                    dx = height - 1 - y;
                    dy = x;
                } else if (turn == 180) {
                    dx = width - 1 - x;
                    dy = height - 1 - y;
                } else if (turn == 270) {
                    dx = y;
                    dy = width - 1 - x;
                }
                if (mirror == 1) {
                    dx = outWidth - 1 - dx;
                }
                argb[dy * outWidth + dx] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Finds at most one face in an ARGB frame: none when fewer than one pixel in a hundred has a
     * skin tone.
     */
    public static FaceInfo[] trackFaces(int[] argb, int width, int height) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15 && spread > 15) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // A 240x320 frame needs at least 768 skin pixels; the tests' 160x160 face has 25600.
        if (count == 0 || count * 100 < width * height) {
            return new FaceInfo[0];
        }
        float w = right - left + 1, h = bottom - top + 1;
        float[][] layout = {{0.15f, 0.4f}, {0.38f, 0.4f}, {0.62f, 0.4f}, {0.85f, 0.4f},
                {0.5f, 1f}, {0.38f, 0.72f}, {0.62f, 0.72f}};
        int[] landmarks = new int[layout.length * 2];
        for (int i = 0; i < layout.length; i++) {
            landmarks[2 * i] = left + (int) (layout[i][0] * (w - 1));
            landmarks[2 * i + 1] = top + (int) (layout[i][1] * (h - 1));
        }
        return new FaceInfo[] {new FaceInfo(landmarks, new float[3])};
    }
}
