/*
 * Looks up the glow program's inputs: the NoLightShader set plus glow amount, zoom and X/Y scroll
 * uniforms. It only fetches locations and sets no values. A missing sampler is logged, and fog
 * stays off through the supportsFog() inherited from NoLightShader.
 */
package com.lorvolia.thelastinvader.shader;

import android.util.Log;

public class GlowShader extends NoLightShader {
    private static String tag = "CpGLShaderGlow";

    public GlowShader(final String vertexShader, final String fragmentShader, final ShaderType shaderType) {
        super(vertexShader, fragmentShader, shaderType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");
        // MVP
        getUniformLocation("uMVPMatrix");
        getAttribLocation("aTextureCoordinate");
        getUniformLocation("uGlowAmount");

        getUniformLocation("uAlpha");
        getUniformLocation("uZoom");
        getUniformLocation("uScrollX");
        getUniformLocation("uScrollY");

        final int msTextureHandle = getUniformLocation("sTexture");

        if (msTextureHandle == -1) {
            Log.e(tag, "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        }
    }
}
