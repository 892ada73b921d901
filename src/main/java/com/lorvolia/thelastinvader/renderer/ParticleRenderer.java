/*
 * Draws additive, camera-facing particles. updateMatrices computes one billboard rotation from the
 * camera's eye position and world up toward the emitter offset, and stores it in billboardMatrix.
 * renderParticles reuses that rotation for every live particle, writing only its translation,
 * uploading the MVP and the particle's wave as the glow amount, and drawing the mesh.
 * updateMatrices must therefore run before renderParticles whenever the offset or camera moves.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.enemy.Particle;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class ParticleRenderer extends OffsetObject implements ParticleDrawable
{
    int particleGlowAmountLocation = -1;
    float glowPhase = 0.31415927f;

    public ParticleRenderer(int renderType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(renderType, shaderProgram, renderState);
        blendMode = BlendMode.BLENDMODE_ADDITIVE;
    }

    @Override
    public int renderParticles(RenderableMesh meshData, Particle[] particles)
    {
        shaderProgram.bind();

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        // Blending stays additive and depth writes stay off after return, because nothing here
        // restores them.
        GLES20.glDepthMask(false);

        for (int i = 0; i < particles.length; i++)
        {
            Particle particle = particles[i];

            // Skip dead particles
            if (particle.life < 0.0f)
                continue;

            // Every particle shares the rotation computed at the offset point, so particles far
            // from it face the camera slightly off-axis.
            billboardMatrix[12] = offsetX + particle.x;
            billboardMatrix[13] = offsetY + particle.y;
            billboardMatrix[14] = offsetZ + particle.z;

            Matrix.multiplyMM(mvpMatrix, 0, renderState.viewProjectionMatrix, 0, billboardMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

            GLES20.glUniform1f(particleGlowAmountLocation, particle.wave);

            // Finally, draw the mesh batch
            drawBatch(meshData, null, -1.0f);
        }

        return 1;
    }

    @Override
    public void locateUniforms()
    {
        // Only these five locations are set and super.locateUniforms is not called, so other
        // inherited locations keep their prior values.
        positionLocation = shaderProgram.getLocation("aPosition");
        texCoordLocation = shaderProgram.getLocation("aTextureCoordinate");

        modelLocation = shaderProgram.getLocation("uMMatrix");
        mvpLocation = shaderProgram.getLocation("uMVPMatrix");

        particleGlowAmountLocation = shaderProgram.getLocation("uGlowAmount");
    }


    @Override
    public void updateMatrices(float offsetX, float offsetY, float offsetZ, float[] rotation)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;

        // Camera basis: world up and eye position
        float[] worldUp = renderState.worldUp;
        float[] eyePos = renderState.eyePosition;

        // Direction from the particle to the camera (toCamera reused to avoid creating a new array)
        // toCamera is normalized in place and serves both as the look direction and as the
        // billboard's Z axis.
        toCamera[0] = eyePos[0] - offsetX;
        toCamera[1] = eyePos[1] - offsetY;
        toCamera[2] = eyePos[2] - offsetZ;

        GlUtil.normalize(toCamera);
        GlUtil.normalize(worldUp);

        // Local right: worldUp x toCamera
        GlUtil.crossProduct(right, worldUp, toCamera);
        // This needs toCamera not parallel to worldUp; when they are parallel, the cross product
        // is the zero vector.
        GlUtil.normalize(right);

        // Local up: toCamera x right
        GlUtil.crossProduct(up, toCamera, right);

        // Build the billboard rotation from the basis vectors
        billboardMatrix[0] = right[0];
        billboardMatrix[1] = right[1];
        billboardMatrix[2] = right[2];
        billboardMatrix[3] = 0.0f;

        billboardMatrix[4] = up[0];
        billboardMatrix[5] = up[1];
        billboardMatrix[6] = up[2];
        billboardMatrix[7] = 0.0f;

        billboardMatrix[8] = toCamera[0];
        billboardMatrix[9] = toCamera[1];
        billboardMatrix[10] = toCamera[2];
        billboardMatrix[11] = 0.0f;

        billboardMatrix[15] = 1.0f;
    }
}
