#ifdef GL_FRAGMENT_PRECISION_HIGH
//#PRECISION#
#else
precision mediump float;
#endif
uniform sampler2D sTexture;
varying vec2 vTex;
void main() {
	// Cut-out texels cast no shadow; the rest store their depth.
	if (texture2D(sTexture, vTex).a < 0.5) discard;
	gl_FragColor = vec4(vec3(gl_FragCoord.z), 1.0);
}
