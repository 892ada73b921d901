/*
 * Sets up the 2D textured program. It binds the program and looks up position, texture
 * coordinates, MVP, sampler, texture X/Y offsets, alpha and highlight. It then sets the sampler to
 * unit 0 and both offsets to 0, and enables the position and texture-coordinate attribute arrays.
 * Fog support is off.
 */
package com.lorvolia.thelastinvader.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.lorvolia.thelastinvader.GlUtil;

public class TwoDimensionShader extends ShaderProgram {

    public TwoDimensionShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        // Must come before the glUniform calls, which write into the currently bound program.
        bind();
        final int maPositionHandle = getAttribLocation("aPosition");
        final int maTextureHandle = getAttribLocation("aTextureCoordinate");
        getUniformLocation("uMVPMatrix");
        final int msTextureHandle = getUniformLocation("sTexture");

        if (msTextureHandle == -1) {
            Log.w("CpGL2DShader", "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        } else {
            GLES20.glUniform1i(msTextureHandle, 0);
        }

        int muXOffset = getUniformLocation("uTextureXOffset");
        int muYOffset = getUniformLocation("uTextureYOffset");

        // Both offsets start at 0; if either location is -1, GL ignores the write without error.
        GLES20.glUniform1f(muXOffset, 0f);
        GLES20.glUniform1f(muYOffset, 0f);
        // Reports any GL error from the two offset writes before the remaining lookups run.
        GlUtil.checkGlError("glUniform1f() 2D Shader");
        getUniformLocation("uAlpha");
        getUniformLocation("uHighlight");

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        // Enable the "aTextureCoordinate" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureHandle);
        GlUtil.checkGlError("initialise() 2D Shader");
    }

    @Override
    public boolean supportsFog() {
        return false;
    }
}
