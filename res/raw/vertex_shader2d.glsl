//#PRECISION#
attribute vec4 aPosition;
attribute vec2 aTextureCoordinate;
uniform mat4 uMVPMatrix;
uniform float uTextureXOffset;
uniform float uTextureYOffset;
varying vec2 vTex;
void main() {
	vTex = aTextureCoordinate + vec2(uTextureXOffset, uTextureYOffset);
	gl_Position = uMVPMatrix * aPosition;
}
