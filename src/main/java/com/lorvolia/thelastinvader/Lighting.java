/*
 * Holds the static directional light and uploads it to shader programs. applyLighting binds a
 * shader, sets its light vector, zeroes the specular level on shaders that have one, and flags the
 * shader for rebinding. The setters keep the caller's array itself, not a copy, so the reset
 * methods then write into that array.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class Lighting
{
	private static final float[] warmLightColor = { 1.3f, 1.2f, 1.1f};
	private static final float[] keyLightVector = { 0.7f, -0.6f, 0.6f };

	private static final float[] fillLightVector = { 0.2f, 0.2f, 0.3f };
	private static final float[] rimLightVector = { 0.3f, -0.6f, 0.2f };
	protected static float[] lightMatrix = new float[16];
	public static float[] currentLightColor = new float[3];
	public static float[] ambientColor = new float[]{ 0.2f, 0.2f, 0.2f};
	/**
	 * Starts as the keyLightVector array itself, so the first resetLightVector normalizes that
	 * constant's contents in place.
	 */
	public static float[] lightVector = keyLightVector;

	public static void resetLightColor()
	{
		currentLightColor[0] = warmLightColor[0];
		currentLightColor[1] = warmLightColor[1];
		currentLightColor[2] = warmLightColor[2];
	}

	public static void setLightColor(float[] lightColor)
	{
		currentLightColor = lightColor;
	}

	public static void applyLighting(ShaderProgram shader) throws ShaderException
	{
		shader.bind();

		int location = shader.getLocation("uLightVector");
		GLES20.glUniform3f(location, lightVector[0], lightVector[1], lightVector[2]);

		if (shader.specularEnabled)
		{
			location = shader.getLocation("uSpecularLevel");
			GLES20.glUniform1f(location, 0);
		}

		GlUtil.checkGlError("setupLight");
		shader.markRebindNeeded();
	}

	public static void resetLightVector()
	{
		lightVector[0] = keyLightVector[0];
		lightVector[1] = keyLightVector[1];
		lightVector[2] = keyLightVector[2];
		GlUtil.normalize(lightVector);
	}

	public static void setLightVector(float[] lightVector)
	{
		Lighting.lightVector = lightVector;
	}
}
