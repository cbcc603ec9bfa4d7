/*
 * Draws the camera image with a shader program built from a sampler part plus the chosen smoothing
 * and colour parts. It rebuilds that program only when the pair of parts changes, then blends the
 * RenderBuffer's overlay bitmap on top. create must run on each new GL surface before draw. It
 * forgets the cached program and uploaded overlay, so the next draw builds and uploads them again
 * on that surface.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.camera.hairstyle.R;
import com.velvitra.sticker.buffer.RenderBuffer;
import com.velvitra.util2.GlQuad;

/**
 * The drawing both GL camera views share: the camera image through a smoothing part and a colour
 * part, then the RenderBuffer's overlay. Used on the GL thread only.
 */
class CameraDrawer {
    private final Context context;
    private final int sampler;
    /**
     * Set by the owning view after construction; while it is null, no overlay is drawn.
     */
    RenderBuffer buffer;
    private GlQuad image;
    private int imageParts;
    private GlQuad overlayQuad;
    private int overlayTexture;
    private Bitmap uploadedOverlay;

    /**
     * @param sampler the shader part that reads the camera image.
     */
    CameraDrawer(Context context, int sampler) {
        this.context = context;
        this.sampler = sampler;
    }

    /**
     * Called once the GL surface exists.
     */
    void create() {
        // Clearing both references forces the next draw to link a new program and upload the
        // overlay again on this surface.
        image = null;
        uploadedOverlay = null;
        overlayQuad = new GlQuad(context, R.raw.overlay_fragment);
        overlayTexture = GlQuad.createTexture(GLES20.GL_TEXTURE_2D);
    }

    void draw(int target, int[] textures, float[] texMatrix, int smoothing, int colour, float stepX, float stepY) {
        // Folds the two shader ids into one key, so a change to either one rebuilds the program.
        int parts = smoothing * 31 + colour;
        if (image == null || parts != imageParts) {
            if (image != null) {
                image.release();
            }
            image = new GlQuad(context, sampler, smoothing, colour, R.raw.main_fragment);
            imageParts = parts;
        }
        image.draw(target, textures, texMatrix, stepX, stepY);

        Bitmap overlay = buffer == null ? null : buffer.getOverlay();
        if (overlay != null) {
            // The check is by identity: the texture is uploaded again only when the buffer hands
            // over a different Bitmap object.
            if (overlay != uploadedOverlay) {
                GlQuad.upload(overlayTexture, overlay);
                uploadedOverlay = overlay;
            }
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE with ONE_MINUS_SRC_ALPHA blends the overlay as premultiplied alpha, the form
            // Android bitmaps are stored in.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            overlayQuad.draw(GLES20.GL_TEXTURE_2D, new int[] {overlayTexture}, GlQuad.IDENTITY, 0, 0);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
