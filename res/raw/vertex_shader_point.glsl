//#PRECISION#
attribute vec4 aPosition;
attribute vec4 aStarColour;
uniform float uPointSize;
varying vec4 vColour;
void main() {
	vColour = aStarColour;
	gl_PointSize = uPointSize;
	gl_Position = aPosition;
}
