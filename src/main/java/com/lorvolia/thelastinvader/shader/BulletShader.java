/*
 * Looks up the inputs of a bullet program: position, MVP matrix, texture coordinates, a glow
 * amount, the custom colour uniform named by ShaderProgram and the sampler. It inherits
 * NoLightShader's construction and its supportsFog() of false. A missing sampler is only logged,
 * never thrown.
 */
package com.lorvolia.thelastinvader.shader;

import android.util.Log;

public class BulletShader extends NoLightShader {
    private static String tag = "CpGLShaderBullet";

    public BulletShader(final String vertexShader, final String fragmentShader, final ShaderType shaderType) {
        super(vertexShader, fragmentShader, shaderType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");
        // MVP
        getUniformLocation("uMVPMatrix");
        getAttribLocation("aTextureCoordinate");
        getUniformLocation("uGlowAmount");

        getUniformLocation(ShaderProgram.customColourUniform);

        final int msTextureHandle = getUniformLocation("sTexture");

        // A sampler handle of -1 means the linked program exposes no "sTexture". The fragment
        // source is logged so the shader text that lacks it can be seen.
        if (msTextureHandle == -1) {
            Log.e(tag, "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        }
    }

}
