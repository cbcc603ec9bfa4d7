vec3 colour(vec3 rgb) {
    return clamp(rgb * vec3(0.85, 1.0, 1.15), 0.0, 1.0);
}
