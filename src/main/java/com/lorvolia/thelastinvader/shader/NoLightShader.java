/*
 * Base for unlit textured programs. fetchLocations() looks up position, MVP, texture coordinates,
 * alpha and the sampler, and supportsFog() returns false. The bullet, glow and particle shaders
 * inherit that false. A missing sampler is logged with the fragment source and does not throw.
 */
package com.lorvolia.thelastinvader.shader;

import android.util.Log;

public class NoLightShader extends ShaderProgram {

    public NoLightShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");

        getUniformLocation("uMVPMatrix");

        getAttribLocation("aTextureCoordinate");

        getUniformLocation("uAlpha");

        int msTextureHandle = getUniformLocation("sTexture");

        if (msTextureHandle == -1) {
            Log.e("CpGLShaderNoLight", "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        }
    }

    @Override
    public boolean supportsFog() {
        return false;
    }
}
