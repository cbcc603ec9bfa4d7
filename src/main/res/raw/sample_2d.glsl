precision mediump float;
uniform sampler2D uTexture;

vec3 pixel(vec2 coord) {
    return texture2D(uTexture, coord).rgb;
}
