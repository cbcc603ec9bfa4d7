/*
 * Reads one sticker part's settings from a JSON object once, in the constructor, and exposes them
 * through getters. Every field is final, so a style never changes after it is parsed. Missing
 * numeric keys fall back to zero, except scale, which falls back to 1 so an unscaled part keeps
 * its art's size.
 */
package com.velvitra.sticker.config;

import org.json.JSONObject;

/**
 * One part of a sticker: its art (an asset path, where a %d numbers the frames of an animation)
 * and where and how large it is drawn.
 */
public class StickerStyle {
    private final String path;
    private final float offsetX;
    private final float offsetY;
    private final float scale;
    private final Anchor anchor;
    private final float moveOffset;
    private final float marginX;
    private final float marginY;

    public StickerStyle(JSONObject json) {
        path = json.optString("path");
        offsetX = (float) json.optDouble("offsetX", 0);
        offsetY = (float) json.optDouble("offsetY", 0);
        scale = (float) json.optDouble("scale", 1);
        // valueOf throws IllegalArgumentException when the text names no Anchor constant, so a
        // misspelt anchor fails the whole parse; a missing key picks Undefine instead.
        anchor = Anchor.valueOf(json.optString("anchor", Anchor.Undefine.name()));
        moveOffset = (float) json.optDouble("moveOffset", 0);
        marginX = (float) json.optDouble("marginX", 0);
        marginY = (float) json.optDouble("marginY", 0);
    }

    public String getPath() {
        return path;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public float getMoveOffset() {
        return moveOffset;
    }

    public float getMarginX() {
        return marginX;
    }

    public float getMarginY() {
        return marginY;
    }
}
