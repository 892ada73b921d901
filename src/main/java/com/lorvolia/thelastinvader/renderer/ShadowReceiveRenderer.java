/*
 * Lit ObjectRenderer whose applyShaderFlags only sets the takingHits integer uniform: 1 when
 * textured is true and 0 otherwise. It skips the write when the shader lacks that uniform
 * (location -1).
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class ShadowReceiveRenderer extends ObjectRenderer
{
    public ShadowReceiveRenderer(int rendererType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(rendererType, shaderProgram, renderState);
    }

    @Override
    void applyShaderFlags()
    {
        if (takingHitsLocation != -1)
        {
            int takingHits = textured ? 1 : 0;
            GLES20.glUniform1i(takingHitsLocation, takingHits);
        }
    }
}
