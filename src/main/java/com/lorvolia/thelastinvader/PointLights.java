/*
 * Collects up to seven point lights in a flat float array and uploads them to a shader. Each light
 * takes six floats, position then rate; reset empties the list.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.enemy.FlashingEnemy;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class PointLights
{
	public static float[] pointLightData = new float[48];
	static int pointLightCount = 0;

	public static void reset()
	{
		pointLightCount = 0;
	}

	public static void addPointLight(FlashingEnemy light)
	{
		if (pointLightCount == 7) return;
		// E.g. the third light, with count 2, starts at index 12.
		int ptr = pointLightCount * 3 * 2;
		pointLightData[ptr] = light.posX;
		pointLightData[ptr + 1] = light.posY;
		pointLightData[ptr + 2] = light.posZ;
		pointLightData[ptr + 3] = light.rateX;
		pointLightData[ptr + 4] = light.rateY;
		pointLightData[ptr + 5] = light.rateZ;
		pointLightCount++;
	}

	public static void applyPointLights(ShaderProgram shader)
	{
		int location = shader.getLocation("uPointLightsDataSize");
		// The size counts vec3s, two per light, so three lights give 6; the upload always sends
		// all 16 vec3s.
		GLES20.glUniform1i(location, pointLightCount * 2);

		if (pointLightCount > 0)
		{
			location = shader.getLocation("uPointLights");
			GLES20.glUniform3fv(location, 16, pointLightData, 0);
		}
	}
}
