precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D videoTex_y;
uniform sampler2D videoTex_u;
uniform sampler2D videoTex_v;
void main() {
    float y = texture2D(videoTex_y, vTextureCoord).r;
    float u = texture2D(videoTex_u, vTextureCoord).r - 0.5;
    float v = texture2D(videoTex_v, vTextureCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
