/*
 * Parses a sticker config into a face width and a map from each key under "parts" to its style,
 * using the anchored subtype for staticStyle and background. The getters look parts up by fixed
 * key, so a part the config lacks, or a key spelled differently, comes back null. The reference
 * width comes from the caller and is not read from the JSON.
 */
package com.velvitra.sticker.config;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A sticker as its config.json describes it: the face width its art was made for and one style per
 * part; a part the sticker does not have is null.
 */
public class StickerConfig {
    private final int referenceWidth;
    private final int faceWidth;
    private final Map<String, StickerStyle> parts = new HashMap<>();

    /**
     * @param referenceWidth the width of the frame the faces are found in.
     */
    public StickerConfig(JSONObject json, int referenceWidth) {
        this.referenceWidth = referenceWidth;
        // optInt gives 0 when faceWidth is absent or is not a number.
        faceWidth = json.optInt("faceWidth");
        JSONObject styles = json.optJSONObject("parts");
        // Every key is kept, including keys that no getter reads.
        for (Iterator<String> names = styles.keys(); names.hasNext(); ) {
            String name = names.next();
            // When a part's value is not an object, this gives null, and that null is passed to
            // the style constructor.
            JSONObject style = styles.optJSONObject(name);
            // Only these two exact names become anchored; for example, "hat" becomes a plain
            // StickerStyle.
            boolean anchored = name.equals("staticStyle") || name.equals("background");
            parts.put(name, anchored ? new AnchoredStickerStyle(style) : new StickerStyle(style));
        }
    }

    public int getReferenceWidth() {
        return referenceWidth;
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public StickerStyle getLandmarkStyle() {
        return parts.get("landmarkStyle");
    }

    public StickerStyle getStaticStyle() {
        return parts.get("staticStyle");
    }

    public StickerStyle getCenterStyle() {
        return parts.get("centerStyle");
    }

    public StickerStyle getUpperStyle() {
        return parts.get("upperStyle");
    }

    public StickerStyle getLowerStyle() {
        return parts.get("lowerStyle");
    }

    public StickerStyle getBackground() {
        return parts.get("background");
    }

    public StickerStyle getCenterPoint() {
        return parts.get("centerPoint");
    }

    public StickerStyle getChinOffset() {
        return parts.get("chinOffset");
    }

    public StickerStyle getChin() {
        return parts.get("chin");
    }

    public StickerStyle getHat() {
        return parts.get("hat");
    }

    public StickerStyle getJaw() {
        return parts.get("jaw");
    }

    public StickerStyle getLeftCheek() {
        return parts.get("leftCheek");
    }

    public StickerStyle getMidpoint() {
        return parts.get("midpoint");
    }

    public StickerStyle getNosePoint() {
        return parts.get("nosePoint");
    }

    public StickerStyle getRightCheek() {
        return parts.get("rightCheek");
    }

    public StickerStyle getScaledFaceWidth() {
        return parts.get("scaledFaceWidth");
    }
}
