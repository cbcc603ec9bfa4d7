varying vec2 vTexCoord;

void main() {
    gl_FragColor = vec4(colour(smoothed(vTexCoord)), 1.0);
}
