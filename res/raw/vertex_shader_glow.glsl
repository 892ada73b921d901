//#PRECISION#
attribute vec4 aPosition;
attribute vec2 aTextureCoordinate;
uniform mat4 uMVPMatrix;
uniform float uZoom;
uniform float uScrollX;
uniform float uScrollY;
varying vec2 vTex;
void main() {
	vTex = (aTextureCoordinate - 0.5) * uZoom + 0.5 + vec2(uScrollX, uScrollY);
	gl_Position = uMVPMatrix * aPosition;
}
