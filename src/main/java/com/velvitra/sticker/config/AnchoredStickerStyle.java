/*
 * Adds no fields or behaviour to StickerStyle; StickerConfig uses this subtype to mark the
 * staticStyle and background parts.
 */
package com.velvitra.sticker.config;

import org.json.JSONObject;

/**
 * A part drawn over the whole canvas (the static and background parts), whose anchor pins it to an
 * edge.
 */
public class AnchoredStickerStyle extends StickerStyle {
    public AnchoredStickerStyle(JSONObject json) {
        super(json);
    }
}
