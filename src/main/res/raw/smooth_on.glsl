// Skin smoothing: where a neighbour is close in colour it is averaged in, so edges stay sharp.
uniform vec2 uStep;

vec3 smoothed(vec2 coord) {
    vec3 centre = pixel(coord);
    vec3 sum = centre;
    float weight = 1.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec3 near = pixel(coord + vec2(float(i), float(j)) * uStep * 2.0);
            float w = 1.0 - smoothstep(0.0, 0.15, distance(near, centre));
            sum += near * w;
            weight += w;
        }
    }
    return mix(centre, sum / weight, 0.8);
}
