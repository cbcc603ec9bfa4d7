vec3 colour(vec3 rgb) {
    return rgb;
}
