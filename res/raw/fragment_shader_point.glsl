#ifdef GL_FRAGMENT_PRECISION_HIGH
//#PRECISION#
#else
precision mediump float;
#endif
varying vec4 vColour;
void main() {
	gl_FragColor = vColour;
}
