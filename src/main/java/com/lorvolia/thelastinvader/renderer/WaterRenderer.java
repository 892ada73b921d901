/*
 * Draws a water mesh. applyShaderFlags sends the light MVP from mvpResult when the shader has
 * shadows, and always sends the wave amplitude. drawBatch binds the mesh's vertex buffer and, for
 * each render group, binds the texture if it changed, then draws triangles from position and
 * texture-coordinate attributes.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class WaterRenderer extends ObjectRenderer
{
    /**
     * Sent as the amplitude uniform on every applyShaderFlags call, so setWaveHeight takes effect
     * on the next such call.
     */
    float waveHeight = 15.0f;

    public WaterRenderer(int rendererType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(rendererType, shaderProgram, renderState);
    }

    @Override
    void applyShaderFlags()
    {
        if (shaderProgram.shadowEnabled)
        {
            GLES20.glUniformMatrix4fv(lightMvpLocation, 1, false, mvpResult, 0);
        }

        GLES20.glUniform1f(shaderProgram.amplitudeLocation, waveHeight);
    }

    @Override
    void drawBatch(RenderableMesh meshData, RenderableMesh mesh2, float blendFactor)
    {
        int numGroups = meshData.renderGroups.size();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshData.vboHandle);

        for (int j = 0; j < numGroups; j++)
        {
            // Unlike NoLightRenderer.drawBatch, this makes no material prepare call; only the
            // texture and the two attributes are set.
            Mesh group = (Mesh) meshData.renderGroups.get(j);

            Material mat = group.material;

            if (boundTexture != mat.texture.textureId)
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.texture.textureId);
                boundTexture = mat.texture.textureId;
            }

            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, vertexStride, group.vertexOffset);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, vertexStride, group.vertexOffset + 12);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, group.vertexCount);
        }
    }

    public void setWaveHeight(float waveHeight)
    {
        this.waveHeight = waveHeight;
    }
}
