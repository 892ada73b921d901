//#PRECISION#
attribute vec4 aPosition;
attribute vec2 aTextureCoordinate;
attribute vec3 aNormal;
attribute float aVBlend;
varying float vBlend;
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightVector;
uniform vec3 uLightColour;
uniform vec3 uCameraPosition;
uniform float uSpecularLevel;
varying vec2 vTex;
varying vec3 vLight;
varying float vDepth;
//##SHADOW##uniform mat4 uLightMPVmatrix;
//##SHADOW##varying vec4 vShadow;
//##POINTLIGHTS##
void main() {
	vec4 position = aPosition;
	vec4 world = uMMatrix * position;
	vec3 n = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
	vec3 l = -normalize(uLightVector);
	vLight = uLightColour * (0.4 + 0.6 * max(dot(n, l), 0.0)) + pointLight(world.xyz);
	vec3 e = normalize(uCameraPosition - world.xyz);
	vLight += vec3(uSpecularLevel * pow(max(dot(reflect(-l, n), e), 0.0), 8.0));
	vBlend = aVBlend;
	vTex = aTextureCoordinate;
	//##SHADOW##vShadow = uLightMPVmatrix * position;
	gl_Position = uMVPMatrix * position;
	vDepth = gl_Position.w;
}
