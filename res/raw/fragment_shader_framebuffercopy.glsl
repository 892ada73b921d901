#ifdef GL_FRAGMENT_PRECISION_HIGH
//#PRECISION#
#else
precision mediump float;
#endif
uniform sampler2D sTexture;
varying vec2 vTex;
void main() {
	gl_FragColor = texture2D(sTexture, vTex);
}
