vec3 colour(vec3 rgb) {
    return clamp(rgb * vec3(1.1, 1.0, 0.85), 0.0, 1.0);
}
