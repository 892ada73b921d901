/*
 * Draws a mesh as an additive, pulsing glow. updateMatrices folds the camera's current
 * viewProjectionMatrix straight into mvpMatrix, so the camera must be updated before it is called.
 * drawWithBlend then switches to additive blending, advances the pulse and uploads the colour and
 * the stored MVP. drawMesh issues one draw for the first render group. locateUniforms must run
 * against the program before drawing so the glow and colour locations are valid.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class GlowRenderer extends NoLightRenderer {
    int colourLocation = -1;
    int glowAmountLocation = -1;
    int extraLocation = -1;
    /**
     * Pulse angle in radians. drawWithBlend lowers it by 0.05 per call between 0.31415927 and
     * 2.3561945 and sends its sine as uGlowAmount.
     */
    float glowPhase = 0.31415927f;

    public GlowRenderer(int type, ShaderProgram shader, GameCamera cpGLState) {
        super(type, shader, cpGLState);
        // Set after super so they replace the base constructor's defaults: animation mode 1 and a
        // white self-illumination colour.
        animationMode = 1;
        selfIlluminationColour = new float[]{1, 1, 1};
    }

    @Override
    public void updateMatrices(float x, float y, float z, float[] rotation) {
        // Rotation is ignored. The matrix holds only a uniform scale plus the translation written
        // into elements 12–14.
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
        scaleMatrix[12] = x;
        scaleMatrix[13] = y;
        scaleMatrix[14] = z;
        Matrix.multiplyMM(mvpMatrix, 0, renderState.viewProjectionMatrix, 0, scaleMatrix, 0);
    }

    @Override
    public void drawWithBlend(RenderableMesh mesh, RenderableMesh mesh2, float blendFactor) {
        shaderProgram.bind();
        // Additive blending with depth writes off lets overlapping glows brighten each other; both
        // settings stay in effect after this call.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        // Starting from 2.3561945 (sine about 0.71), the phase passes the sine's peak of 1 and
        // falls to about 0.31. Once it drops below the lower bound it jumps back up, so the pulse
        // restarts about every 41 calls.
        glowPhase -= 0.05f;
        if (glowPhase < 0.31415927f) {
            glowPhase = 2.3561945f;
        }
        GLES20.glUniform1f(glowAmountLocation, (float) Math.sin(glowPhase));
        GLES20.glUniform3f(colourLocation, selfIlluminationColour[0], selfIlluminationColour[1], selfIlluminationColour[2]);
        GLES20.glUniformMatrix4fv(shaderProgram.getLocation("uMVPMatrix"), 1, false, mvpMatrix, 0);
        // mesh2 and blendFactor are ignored; only mesh is drawn.
        drawMesh(mesh);
    }

    /**
     * Only render group 0 is drawn. Positions are 3 floats at the group's vertexOffset and texture
     * coordinates are 2 floats 12 bytes later, both using vertexStride.
     */
    void drawMesh(RenderableMesh mesh) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vboHandle);
        Mesh rg = (Mesh) mesh.renderGroups.get(0);
        Material mat = rg.material;
        int pos = rg.vertexOffset;
        // boundTexture is a static cache of the id on GL_TEXTURE_2D, so the bind is skipped when
        // that id is already current.
        if (boundTexture != mat.texture.textureId) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat.texture.textureId);
            boundTexture = mat.texture.textureId;
        }
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, vertexStride, pos);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, vertexStride, pos + 12);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, rg.vertexCount);
    }

    @Override
    public void locateUniforms() {
        super.locateUniforms();
        glowAmountLocation = shaderProgram.getLocation("uGlowAmount");
        colourLocation = shaderProgram.getLocation(ShaderProgram.customColourUniform);
    }
}
