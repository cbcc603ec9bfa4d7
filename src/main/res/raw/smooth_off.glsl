vec3 smoothed(vec2 coord) {
    return pixel(coord);
}
