vec3 colour(vec3 rgb) {
    return vec3(dot(rgb, vec3(0.299, 0.587, 0.114)));
}
