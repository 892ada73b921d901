//#PRECISION#
attribute vec4 aPosition;
attribute vec2 aTextureCoordinate;
uniform mat4 uMVPMatrix;
varying vec2 vTex;
void main() {
	vTex = aTextureCoordinate;
	gl_Position = uMVPMatrix * aPosition;
}
