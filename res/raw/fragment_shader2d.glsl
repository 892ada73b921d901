#ifdef GL_FRAGMENT_PRECISION_HIGH
//#PRECISION#
#else
precision mediump float;
#endif
uniform sampler2D sTexture;
uniform float uAlpha;
uniform float uHighlight;
varying vec2 vTex;
void main() {
	vec4 c = texture2D(sTexture, vTex);
	gl_FragColor = vec4(c.rgb * uHighlight, c.a * uAlpha);
}
