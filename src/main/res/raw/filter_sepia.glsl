vec3 colour(vec3 rgb) {
    return clamp(vec3(dot(rgb, vec3(0.393, 0.769, 0.189)), dot(rgb, vec3(0.349, 0.686, 0.168)),
            dot(rgb, vec3(0.272, 0.534, 0.131))), 0.0, 1.0);
}
