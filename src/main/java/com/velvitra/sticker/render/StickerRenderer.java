/*
 * Builds one drawer for each part that a sticker's config.json has and runs them in a fixed order
 * over a canvas. That canvas wraps either the camera frame itself or a separate cover bitmap.
 * loadSticker replaces the whole drawer list in one volatile write, so a draw on another thread
 * sees either the old set or the new one, never a half-built list. invalidate swaps in an empty
 * list the same way. After every draw, through either path, the callback runs.
 */
package com.velvitra.sticker.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.BackgroundStickerDrawer;
import com.velvitra.sticker.CenterPointStickerDrawer;
import com.velvitra.sticker.CenteredSticker;
import com.velvitra.sticker.ChinOffsetStickerDrawer;
import com.velvitra.sticker.ChinStickerDrawer;
import com.velvitra.sticker.FaceStickerRenderer;
import com.velvitra.sticker.HatStickerDrawer;
import com.velvitra.sticker.JawStickerDrawer;
import com.velvitra.sticker.LandmarkSticker;
import com.velvitra.sticker.LeftCheekStickerDrawer;
import com.velvitra.sticker.LowerSticker;
import com.velvitra.sticker.MidpointStickerDrawer;
import com.velvitra.sticker.NosePointStickerDrawer;
import com.velvitra.sticker.RightCheekStickerDrawer;
import com.velvitra.sticker.ScaledFaceWidthStickerDrawer;
import com.velvitra.sticker.StaticSticker;
import com.velvitra.sticker.UpperSticker;
import com.velvitra.sticker.config.StickerConfig;
import com.velvitra.util2.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws the chosen sticker on the found faces: one drawer for each part that the sticker's
 * assets/&lt;name&gt;/config.json has.
 */
public class StickerRenderer {
    private final Context context;
    private final SurfaceView surfaceView;
    private final int width;
    /**
     * The list is always replaced, never changed in place: drawOnCanvas loops over whichever list
     * it read, so a load during a draw cannot disturb that loop.
     */
    private volatile List<FaceStickerRenderer> drawers = Collections.emptyList();
    private Runnable callback;
    /**
     * This holds the frame bitmap itself, not a copy, so whatever is drawn into that bitmap later
     * also shows through getLastFrame.
     */
    private volatile Bitmap lastFrame;

    /**
     * @param width the width of the upright frame the faces are found in.
     */
    public StickerRenderer(Context context, SurfaceView surfaceView, int width, String stickerName) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.width = width;
        // Loading here means a sticker name whose config cannot be parsed fails the constructor
        // with IllegalArgumentException.
        loadSticker(stickerName);
    }

    public void loadSticker(String name) {
        StickerConfig config;
        try {
            // A JSONException from text that is not valid JSON becomes an IllegalArgumentException
            // that names the sticker. In that case the assignment to drawers at the end is never
            // reached, so the previous sticker stays in use.
            config = new StickerConfig(new JSONObject(AppUtils.readTextFile(name + "/config.json", true)), width);
        } catch (JSONException e) {
            throw new IllegalArgumentException("No sticker " + name, e);
        }
        // The order of these checks is the draw order: the background is added first so every
        // later part paints over it, and the static style comes last, on top.
        List<FaceStickerRenderer> parts = new ArrayList<>();
        if (config.getBackground() != null) parts.add(new BackgroundStickerDrawer(context, surfaceView, config));
        if (config.getLandmarkStyle() != null) parts.add(new LandmarkSticker(context, surfaceView, config));
        if (config.getCenterStyle() != null) parts.add(new CenteredSticker(context, surfaceView, config));
        if (config.getUpperStyle() != null) parts.add(new UpperSticker(context, surfaceView, config));
        if (config.getLowerStyle() != null) parts.add(new LowerSticker(context, surfaceView, config));
        if (config.getCenterPoint() != null) parts.add(new CenterPointStickerDrawer(context, surfaceView, config));
        if (config.getChinOffset() != null) parts.add(new ChinOffsetStickerDrawer(context, surfaceView, config));
        if (config.getChin() != null) parts.add(new ChinStickerDrawer(context, surfaceView, config));
        if (config.getHat() != null) parts.add(new HatStickerDrawer(context, surfaceView, config));
        if (config.getJaw() != null) parts.add(new JawStickerDrawer(context, surfaceView, config));
        if (config.getLeftCheek() != null) parts.add(new LeftCheekStickerDrawer(context, surfaceView, config));
        if (config.getMidpoint() != null) parts.add(new MidpointStickerDrawer(context, surfaceView, config));
        if (config.getNosePoint() != null) parts.add(new NosePointStickerDrawer(context, surfaceView, config));
        if (config.getRightCheek() != null) parts.add(new RightCheekStickerDrawer(context, surfaceView, config));
        if (config.getScaledFaceWidth() != null) parts.add(new ScaledFaceWidthStickerDrawer(context, surfaceView, config));
        if (config.getStaticStyle() != null) parts.add(new StaticSticker(context, surfaceView, config));
        drawers = parts;
    }

    /**
     * No sticker is drawn until the next load.
     */
    public void invalidate() {
        drawers = Collections.emptyList();
    }

    /**
     * Runs after each draw.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Draws the sticker over the frame itself.
     */
    public void draw(FaceInfo[] faces, Bitmap frame) {
        // Wrapping the frame in a Canvas draws straight into its pixels, so the bitmap must be
        // mutable; Canvas rejects an immutable one.
        drawOnCanvas(faces, new Canvas(frame));
        // The frame is stored only after every drawer has run, so a frame returned by getLastFrame
        // already carries this draw's stickers.
        lastFrame = frame;
    }

    /**
     * The frame that draw last drew on, or null before the first.
     */
    public Bitmap getLastFrame() {
        return lastFrame;
    }

    /**
     * Draws the sticker onto a cover within its first width x height pixels, cleared first when
     * clear is set.
     */
    public void drawOn(FaceInfo[] faces, Bitmap cover, int width, int height, boolean clear) {
        Canvas canvas = new Canvas(cover);
        // The clip limits both the clear and every drawer to the top-left width x height region.
        // For example, a 1024x1024 cover with width 720 and height 960 changes only pixels where x
        // < 720 and y < 960.
        canvas.clipRect(0, 0, width, height);
        if (clear) {
            // CLEAR mode zeroes colour and alpha in the clipped region, so the previous draw's
            // stickers are wiped rather than blended under the new ones.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        drawOnCanvas(faces, canvas);
    }

    private void drawOnCanvas(FaceInfo[] faces, Canvas canvas) {
        for (FaceStickerRenderer drawer : drawers) {
            drawer.drawStickers(faces, canvas);
        }
        // The callback runs on whatever thread called draw or drawOn, after the last drawer has
        // finished.
        if (callback != null) {
            callback.run();
        }
    }
}
