/*
 * Exercises the sticker code on a synthetic camera frame: a skin-coloured square on a dark
 * backdrop. The frame is encoded as NV21, then converted and rotated into a 240x320 portrait ARGB
 * array. FaceTracker gets landmarks from that array, and then the renderer, or a single part
 * drawer built from a small JSON config, draws over it. Assertions sample pixel colours at points
 * derived from the landmarks, so each expected colour is that of the art drawn there. Native
 * graphics mode makes Bitmap and Canvas really paint pixels, which these pixel checks rely on.
 */
package com.velvitra.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.velvitra.camera.face.FaceTracker;
import com.velvitra.sticker.config.StickerConfig;
import com.velvitra.sticker.render.StickerRenderer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    static final int SKIN = 0xffdcaa8c;
    static final int BACKDROP = 0xff141e3c;
    private final Context context = RuntimeEnvironment.getApplication();

    /** An NV21 frame of the given colours, width x height, as the camera delivers it. */
    public static byte[] nv21(int[] rgb, int width, int height) {
        // The buffer holds a Y plane of width*height bytes, then interleaved chroma pairs at half
        // resolution in both directions. For example, 320x240 gives 115200 bytes, with chroma
        // starting at index 76800.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = rgb[y * width + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer BT.601 studio-range luma, so values run from 16 to 235.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block. The index uv lands on
                // that block's pair because each chroma row is width bytes long and x is even
                // here.
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    // V (Cr) is written first and U (Cb) after it, which is the NV21 order.
                    yuv[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    /** A 320x240 camera frame with a skin-tone face of 160x160 in it. */
    public static byte[] faceFrame() {
        int[] rgb = new int[320 * 240];
        for (int i = 0; i < rgb.length; i++) {
            // The skin square spans x 80..239 and y 40..199, so the face is 160x160 and centred
            // horizontally in the 320x240 landscape frame.
            int x = i % 320, y = i / 320;
            rgb[i] = x >= 80 && x < 240 && y >= 40 && y < 200 ? SKIN : BACKDROP;
        }
        return nv21(rgb, 320, 240);
    }

    /**
     * Samples the pixel halfway between landmark values 0 and 6 along x, at the y of value 1. The
     * tests treat this as the middle of the eye line; for example, x values 63 and 175 give x 119.
     */
    private static int eyeMidpoint(FaceInfo face, Bitmap bitmap) {
        return bitmap.getPixel(face.landmarks[0] + (face.landmarks[6] - face.landmarks[0]) / 2, face.landmarks[1]);
    }

    @Test
    public void faceInAFrameGetsTheLoadedStickerUntilInvalidated() {
        int[] pixels = new int[320 * 240];
        // Rotates the landscape NV21 frame 90 degrees without mirroring. This gives the 240-wide,
        // 320-high ARGB array whose size the tracker and the bitmap are both given.
        FaceSDK.getARGBFromYUVimg(faceFrame(), pixels, 320, 240, 90, 0);
        FaceInfo[] faces = new FaceTracker(context).detectFaces(pixels, 240, 320);
        assertEquals(1, faces.length);

        StickerRenderer renderer = new StickerRenderer(context, null, 240, "cap");
        Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // Each draw paints into the bitmap itself, so the bitmap is reset to the camera pixels
        // before every draw. Without the reset, the previous sticker's art would still be there.
        frame.setPixels(pixels, 0, 240, 0, 0, 240, 320);
        renderer.draw(faces, frame);
        // The glasses sit on the middle of the eye line, the beard below the chin.
        assertEquals(0xff212121, eyeMidpoint(faces[0], frame));
        assertEquals(0xff3e2723, frame.getPixel(faces[0].landmarks[8], faces[0].landmarks[9] + 10));

        // Loading another sticker changes what the next draw paints; the bunny art is checked on
        // the chin point itself.
        renderer.loadSticker("bunny");
        frame.setPixels(pixels, 0, 240, 0, 0, 240, 320);
        renderer.draw(faces, frame);
        assertEquals(0xff424242, frame.getPixel(faces[0].landmarks[8], faces[0].landmarks[9]));

        // After invalidate, a draw paints nothing, so the frame comes back pixel for pixel as the
        // camera gave it.
        renderer.invalidate();
        frame.setPixels(pixels, 0, 240, 0, 0, 240, 320);
        renderer.draw(faces, frame);
        int[] after = new int[pixels.length];
        frame.getPixels(after, 0, 240, 0, 0, 240, 320);
        assertArrayEquals(pixels, after);
    }

    private StickerConfig config(String part) throws Exception {
        // Wraps one part's JSON into a whole config with a face width of 200. The 240 passed here
        // is the same value the renderer above is built with.
        return new StickerConfig(new JSONObject("{\"faceWidth\": 200, \"parts\": {" + part + "}}"), 240);
    }

    @Test
    public void animatedPartStepsThroughItsFramesAndWraps() throws Exception {
        int[] pixels = new int[320 * 240];
        FaceSDK.getARGBFromYUVimg(faceFrame(), pixels, 320, 240, 90, 0);
        FaceInfo[] faces = new FaceTracker(context).detectFaces(pixels, 240, 320);
        CenteredSticker confetti = new CenteredSticker(context, null,
                config("\"centerStyle\": {\"path\": \"party/confetti_%d.png\"}"));
        // The two colours alternate, and the third draw showing the first colour again is the wrap
        // back to the first frame.
        int[] expected = {0xff00e676, 0xff2979ff, 0xff00e676};
        for (int colour : expected) {
            // A fresh bitmap is used each time, so the sampled pixel shows only the current draw.
            Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            confetti.drawStickers(faces, new Canvas(frame));
            assertEquals(colour, eyeMidpoint(faces[0], frame));
        }
    }

    @Test
    public void hatGoesUpFromTheChinAndA144ValueFaceDoesNotStopTheOthers() throws Exception {
        int[] pixels = new int[320 * 240];
        FaceSDK.getARGBFromYUVimg(faceFrame(), pixels, 320, 240, 90, 0);
        FaceInfo face = new FaceTracker(context).detectFaces(pixels, 240, 320)[0];
        Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        new HatStickerDrawer(context, null, config("\"hat\": {\"path\": \"cap/hat.png\"}"))
                .drawStickers(new FaceInfo[] {face}, new Canvas(frame));
        // The chin is point 8/9 and the mouth's middle is on y 11/13; the hat ends at the mouth.
        int chinToMouth = face.landmarks[9] - face.landmarks[11];
        // The hat is drawn just above the mouth line, while the point the same distance below the
        // chin stays transparent, so the hat runs upward from the chin. For example, chin y 239
        // and mouth y 194 give chinToMouth 45, and the empty check falls at y 286.
        assertEquals(0xff795548, frame.getPixel(face.landmarks[8], face.landmarks[11] - 2));
        assertEquals(0, frame.getPixel(face.landmarks[8], face.landmarks[9] + chinToMouth + 2));

        // A face whose 144 landmark values are 0..143 goes first in the array. The checks on the
        // real face, which comes second, show that this face does not end the drawing of later
        // faces.
        int[] landmarks = new int[144];
        for (int i = 0; i < landmarks.length; i++) {
            landmarks[i] = i;
        }
        FaceInfo[] faces = {new FaceInfo(landmarks, new float[3]), face};
        frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        new MidpointStickerDrawer(context, null, config("\"midpoint\": {\"path\": \"cap/glasses.png\"}"))
                .drawStickers(faces, new Canvas(frame));
        assertEquals(0xff212121, eyeMidpoint(face, frame));
        frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // The mask drawer gets the same pair of faces, and its art must still reach the real
        // face's eye line.
        new ScaledFaceWidthStickerDrawer(context, null, config("\"scaledFaceWidth\": {\"path\": \"bunny/mask.png\", \"marginY\": 200}"))
                .drawStickers(faces, new Canvas(frame));
        assertEquals(0xff00bcd4, eyeMidpoint(face, frame));
    }

    @Test
    public void anchoredPartsPinToTheirEdgeAndMissingArtDrawsNothing() throws Exception {
        // Each case gives an anchor, then the colours expected 2 px below the top and 2 px above
        // the bottom of a 48x64 canvas. Top keeps the art at the top edge, Bottom keeps it at the
        // bottom edge, and Undefine covers both rows.
        String[][] cases = {{"Top", "2", "0xffffeb3b", "0"}, {"Bottom", "2", "0", "0xffffeb3b"},
                {"Undefine", "2", "0xffffeb3b", "0xffffeb3b"}};
        for (String[] c : cases) {
            StaticSticker frameArt = new StaticSticker(context, null, config(
                    "\"staticStyle\": {\"path\": \"party/frame.png\", \"anchor\": \"" + c[0] + "\"}"));
            Bitmap canvas = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            // No faces are passed, yet the static art is still drawn.
            frameArt.drawStickers(new FaceInfo[0], new Canvas(canvas));
            // Long.decode is used because 0xffffeb3b is above Integer.MAX_VALUE, so Integer.decode
            // would throw. intValue then gives the negative int that the ARGB pixel reads as, and
            // the anchor name serves as the failure message.
            assertEquals(c[0], Long.decode(c[2]).intValue(), canvas.getPixel(24, 2));
            assertEquals(c[0], Long.decode(c[3]).intValue(), canvas.getPixel(24, 61));
        }

        // A path with no art behind it must not throw, and it leaves the canvas transparent.
        StaticSticker missing = new StaticSticker(context, null, config("\"staticStyle\": {\"path\": \"party/none.png\"}"));
        Bitmap canvas = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        missing.drawStickers(new FaceInfo[0], new Canvas(canvas));
        assertEquals(0, canvas.getPixel(24, 32));
    }
}
