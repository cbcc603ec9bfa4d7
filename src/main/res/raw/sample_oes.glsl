#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES uTexture;

vec3 pixel(vec2 coord) {
    return texture2D(uTexture, coord).rgb;
}
