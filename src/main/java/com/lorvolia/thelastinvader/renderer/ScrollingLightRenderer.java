/*
 * Lit ObjectRenderer that scrolls texture coordinates. Each applyShaderFlags call runs the
 * parent's flags, then advances and wraps scrollX and scrollY. It sends them through
 * zDepthLocation and startZLocation, which locateUniforms repoints at uScrollX and uScrollY after
 * the parent has set them.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class ScrollingLightRenderer extends ObjectRenderer
{

    public ScrollingLightRenderer(int renderType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(renderType, shaderProgram, renderState);

        // Uses the Texture offsets
        textureOffsetEnabled = true;
    }

    @Override
    void applyShaderFlags()
    {
        super.applyShaderFlags();

        // Advance texture offsets (if enabled)
        if (textureOffsetEnabled)
        {
            // The offsets move per call, so with textureOffsetX 0.01, scrollX wraps about every
            // 100 calls.
            scrollX += textureOffsetX;
            scrollY += textureOffsetY;

            // Wrap to avoid a never-ending increase
            scrollX %= 1.0f;
            scrollY %= 1.0f;
        }

        GLES20.glUniform1f(zDepthLocation, scrollX);
        GLES20.glUniform1f(startZLocation, scrollY);
    }

    @Override
    public void locateUniforms()
    {
        super.locateUniforms();
        zDepthLocation = shaderProgram.getLocation("uScrollX");
        startZLocation = shaderProgram.getLocation("uScrollY");
    }


}
