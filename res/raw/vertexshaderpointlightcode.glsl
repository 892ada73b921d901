// Point lights: uPointLights holds a position then a colour per light; uPointLightsDataSize counts the vec3s.
uniform vec3 uPointLights[16];
uniform int uPointLightsDataSize;
vec3 pointLight(vec3 pos) {
	vec3 sum = vec3(0.0);
	for (int i = 0; i < 16; i += 2) {
		if (i >= uPointLightsDataSize) break;
		sum += uPointLights[i + 1] * max(0.0, 1.0 - length(uPointLights[i] - pos) / 200.0);
	}
	return sum;
}
