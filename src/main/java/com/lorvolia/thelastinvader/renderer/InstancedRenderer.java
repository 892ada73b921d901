/*
 * Draws one lit mesh many times, once per live particle, each with its own position and Euler
 * rotation but a shared uniform scale. updateMatrices must run first to store the emitter offset
 * and rebuild the scale matrix. renderParticles then sets opaque state and the light and camera
 * uniforms once, and builds and uploads model and MVP matrices per particle before drawing through
 * the inherited drawBatch.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.Lighting;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.enemy.Particle;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class InstancedRenderer extends ObjectRenderer implements ParticleDrawable
{
    float offsetX, offsetY, offsetZ;

    public InstancedRenderer(int rendererType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(rendererType, shaderProgram, renderState);
    }

    @Override
    public int renderParticles(RenderableMesh meshData, Particle[] particles)
    {
        if (shaderProgram != MainRenderer.currentShader)
            shaderProgram.bind();

        // Blending stays off and depth writes on after this method returns; only culling is turned
        // back on at the end.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);

        // Light colour and camera position
        GLES20.glUniform3f(lightColourLocation, Lighting.currentLightColor[0], Lighting.currentLightColor[1], Lighting.currentLightColor[2]);

        GLES20.glUniform3f(cameraPositionLocation, ObjectRenderer.renderState.eyePosition[0], ObjectRenderer.renderState.eyePosition[1], ObjectRenderer.renderState.eyePosition[2]);

        if (shaderProgram.specularEnabled)
            GLES20.glUniform1f(specularLocation, animationAmount);

        for (int i = 0; i < particles.length; i++)
        {
            // Only a negative life skips a particle, so a life of exactly 0 is still drawn.
            Particle particle = particles[i];

            // Skip dead particles
            if (particle.life < 0.0f)
                continue;

            // Each particle is its own object, so build its matrices here
            translationMatrix[12] = offsetX + particle.x;
            // Indices 12 to 14 are the translation column in OpenGL's column-major layout, and the
            // matrix's other entries keep whatever they held.
            translationMatrix[13] = offsetY + particle.y;
            translationMatrix[14] = offsetZ + particle.z;

            GlUtil.setRotationEuler(rotationMatrix, particle.rotation[0], particle.rotation[1], particle.rotation[2]);

            // multiplyMM(r, a, b) gives a × b, so the result is translation × rotation × scale: a
            // vertex is scaled, then rotated, then moved. viewProjMatrix holds that model matrix
            // here and goes to modelLocation.
            Matrix.multiplyMM(modelMatrix, 0, rotationMatrix, 0, scaleMatrix, 0);
            Matrix.multiplyMM(viewProjMatrix, 0, translationMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, ObjectRenderer.renderState.viewProjectionMatrix, 0, viewProjMatrix, 0);

            GLES20.glUniformMatrix4fv(modelLocation, 1, false, viewProjMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

            drawBatch(meshData, null, -1.0f);
        }

        GLES20.glEnable(GLES20.GL_CULL_FACE);

        return 0;
    }

    @Override
    public void updateMatrices(float offsetX, float offsetY, float offsetZ, float[] rotation)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;

        // Same scale for all particles
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
    }
}
