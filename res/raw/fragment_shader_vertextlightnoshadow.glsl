#ifdef GL_FRAGMENT_PRECISION_HIGH
//#PRECISION#
#else
precision mediump float;
#endif
uniform sampler2D sTexture;
uniform vec3 uSelfIllumination;
uniform float uIlluminationMultiplier;
uniform float uAlpha;
uniform int uTakingHits;
varying vec2 vTex;
varying vec3 vLight;
varying float vDepth;
//##FOG##uniform vec4 uFogColour;
//##FOG##uniform float uFogMaxDepth;
//##FOG##uniform float uFogMinDepth;
void main() {
	vec3 light = vLight;
	vec4 c = texture2D(sTexture, vTex);
	vec3 rgb = c.rgb * (light + uSelfIllumination * uIlluminationMultiplier);
	if (uTakingHits == 1) rgb = mix(rgb, vec3(1.0, 0.3, 0.3), 0.5);
	//##FOG##rgb = mix(rgb, uFogColour.rgb, clamp((vDepth - uFogMinDepth) / (uFogMaxDepth - uFogMinDepth), 0.0, 1.0));
	gl_FragColor = vec4(rgb, c.a * uAlpha);
}
