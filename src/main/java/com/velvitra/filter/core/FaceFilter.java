/*
 * Holds the raw resource id of one filter shader; only code in this package, such as
 * FilterFactory, can create one.
 */
package com.velvitra.filter.core;

/**
 * A colour filter: the shader part (res/raw) that the camera image is drawn through.
 */
public class FaceFilter {
    private final int shader;

    FaceFilter(int shader) {
        this.shader = shader;
    }

    public int getShader() {
        return shader;
    }
}
