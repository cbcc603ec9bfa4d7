precision mediump float;
// Luma in uTexture; chroma in uChroma, V as luminance and U as alpha (NV21 keeps V first).
uniform sampler2D uTexture;
uniform sampler2D uChroma;

vec3 pixel(vec2 coord) {
    float y = 1.164 * (texture2D(uTexture, coord).r - 0.0625);
    vec4 vu = texture2D(uChroma, coord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    return clamp(vec3(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u), 0.0, 1.0);
}
