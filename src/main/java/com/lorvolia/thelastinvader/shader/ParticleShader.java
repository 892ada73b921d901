/*
 * Looks up the particle program's inputs: position, MVP, texture coordinates, glow amount and
 * sampler, without NoLightShader's uAlpha. Fog stays off through the inherited supportsFog(), and
 * a missing sampler is only logged.
 */
package com.lorvolia.thelastinvader.shader;

import android.util.Log;

public class ParticleShader extends NoLightShader {

    public ParticleShader(final String vertexShader, final String fragmentShader, final ShaderType shaderType) {
        super(vertexShader, fragmentShader, shaderType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");
        getUniformLocation("uMVPMatrix");
        getAttribLocation("aTextureCoordinate");
        getUniformLocation("uGlowAmount");

        final int msTextureHandle = getUniformLocation("sTexture");

        if (msTextureHandle == -1) {
            Log.e("CpGLParticleShader", "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        }
    }

}
