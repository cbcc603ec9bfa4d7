package com.velvitra.sticker.config;

/**
 * The canvas edge a sticker part is pinned to; Undefine leaves it on the face.
 */
public enum Anchor {
    /**
     * Declaration order sets each ordinal: Undefine is 0, Top is 1 and Left is 4.
     */
    Undefine, Top, Right, Bottom, Left
}
