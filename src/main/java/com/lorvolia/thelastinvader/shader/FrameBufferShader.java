/*
 * Sets up the program that copies a framebuffer image: position, texture coordinates, MVP, and a
 * sampler fixed to texture unit 0. It extends ShaderProgram directly and reports no fog support.
 */
package com.lorvolia.thelastinvader.shader;

import android.opengl.GLES20;
import android.util.Log;

public class FrameBufferShader extends ShaderProgram {

    public FrameBufferShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);

    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");
        getAttribLocation("aTextureCoordinate");
        getUniformLocation("uMVPMatrix");
        int msTextureHandle = getUniformLocation("sTexture");
        // bind() comes after the lookups but must come before glUniform1i, because the sampler
        // value is stored in the current program.
        bind();

        if (msTextureHandle == -1) {
            Log.e("CpGLFrameBufferShader", "Couldn't get STEXTUREID: " + programType + ","
                    + fragmentSource);
        } else {
            GLES20.glUniform1i(msTextureHandle, 0);
        }

    }

    @Override
    public boolean supportsFog() {
        return false;
    }

}
