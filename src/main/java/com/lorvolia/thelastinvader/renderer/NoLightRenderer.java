/*
 * Draws meshes without lighting. The constructor clears lit, and applyShaderFlags and drawSimple
 * do nothing. drawBatch feeds only position and texture coordinates for each render group in the
 * mesh's vertex buffer.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class NoLightRenderer extends ObjectRenderer
{

    public NoLightRenderer(int renderType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(renderType, shaderProgram, renderState);
        lit = false;
    }

    @Override
    void applyShaderFlags()
    {
    }

    @Override
    public void drawSimple(RenderableMesh meshData, ShadowManager shadowManager, boolean textured)
    {

    }

    @Override
    void drawBatch(RenderableMesh meshData, RenderableMesh mesh2, float blendFactor)
    {
        int numGroups = meshData.renderGroups.size();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshData.vboHandle);

        for (int j = 0; j < numGroups; j++)
        {
            Mesh group = (Mesh) meshData.renderGroups.get(j);
            Material mat = group.material;
            mat.prepare();

            // boundTexture caches the last bound id, so consecutive groups sharing a texture skip
            // the bind.
            if (boundTexture != mat.texture.textureId)
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.texture.textureId);
                boundTexture = mat.texture.textureId;
            }

            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, vertexStride, group.vertexOffset);
            // Texture coordinates start 12 bytes into each vertex, after three 4-byte position
            // floats; the draw starts at 0 because vertexOffset already points at the group's
            // data.
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, vertexStride, group.vertexOffset + 12);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, group.vertexCount);
        }
    }
}
