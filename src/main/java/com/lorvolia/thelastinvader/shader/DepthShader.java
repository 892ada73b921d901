/*
 * Prepares the shadow-map depth program. It binds the program and looks up position and MVP. When
 * the shader has texture coordinates, it streams them; when it has a sampler, it points that
 * sampler at texture unit 0. supportsFog() returns false, so the factory attaches no point-light
 * code.
 */
package com.lorvolia.thelastinvader.shader;

import android.opengl.GLES20;
import android.util.Log;

public class DepthShader extends NoLightShader {
    private static String tag = "CpGLShaderDepth";

    public DepthShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);

    }

    @Override
    public void fetchLocations() throws ShaderException {
        // Binding comes first because glUniform1i below writes into whichever program is current.
        bind();
        getAttribLocation("aPosition");
        // MVP
        getUniformLocation("uMVPMatrix");
        final int maTextureHandle = getAttribLocation("aTextureCoordinate");
        if (maTextureHandle != -1) {
            // Enable the u,v texture coordinate attribute.
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            // Reads two floats per vertex, starting 12 bytes into each vertexStride-sized record,
            // which is after three 4-byte floats.
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, vertexStride, 12);
        }

        final int msTextureHandle = getUniformLocation("sTexture");

        if (msTextureHandle == -1) {
            Log.w(tag, "Couldn't get STEXTUREID: " + programType + "," + fragmentSource);
        } else {
            GLES20.glUniform1i(msTextureHandle, 0);
        }
    }

    @Override
    public boolean supportsFog() {
        return false;
    }

}
