/*
 * Two fixed choices, smoothing on or off, each carrying the compiled raw shader id that getShader
 * returns.
 */
package com.velvitra.filter.type;

import com.camera.hairstyle.R;

/**
 * Whether the camera image is drawn with skin smoothing: the shader part each uses.
 */
public enum FilterType {
    BEAUTY(R.raw.smooth_on),
    NONE(R.raw.smooth_off);

    private final int shader;

    FilterType(int shader) {
        this.shader = shader;
    }

    public int getShader() {
        return shader;
    }
}
