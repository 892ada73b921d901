/*
 * Draws an unlit mesh with an animated glow, an optional zoom pulse and scrolling texture
 * coordinates, reusing NoLightRenderer.drawBatch. locateUniforms must run first: besides finding
 * uGlowAmount and uZoom, it repoints the inherited zDepthLocation and startZLocation at the scroll
 * uniforms. Each draw binds the program and adjusts culling and polygon offset. applyState then
 * steps the animation and sends uniforms, after which draw sends the MVP matrix, draws all groups
 * and undoes the state it changed.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class GlowRenderer2 extends NoLightRenderer
{
    /**
     * Both stay -1 until locateUniforms runs, and OpenGL ES ignores uniform writes to location -1.
     */
    int glowAmountLocation = -1;
    int zoomLocation = -1;

    /**
     * The sine mode reads this as an angle and the square-wave mode as the value it flips, so
     * switching modes carries the current value over.
     */
    float pulseAngle = 0.31415927f;
    float zoomScale = 1.0f;
    boolean zooming = false;

    public GlowRenderer2(int renderType, ShaderProgram shaderProgram, GameCamera renderState)
    {
        super(renderType, shaderProgram, renderState);

        // Sine cycle animation
        animationMode = 1;
        blendMode = BlendMode.BLENDMODE_ADDITIVE;
        amount = 2.0f;
    }

    @Override
    public void draw(RenderableMesh meshData)
    {
        shaderProgram.bind();

        // Disable back face culling when not depth writing
        if (!depthWrite)
            GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Polygon offset keeps the object on top of coplanar geometry
        if (zOffset > 0.0f)
        {
            GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
            // A negative units value pulls depth toward the camera, so the mesh wins the depth
            // test against surfaces at the same depth.
            GLES20.glPolygonOffset(0, -zOffset);
        }

        // Apply blend state and uniforms
        applyState();

        // Combine the camera's view projection with the object's model matrix
        Matrix.multiplyMM(mvpMatrix, 0, renderState.viewProjectionMatrix, 0, viewProjMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderProgram.getLocation("uMVPMatrix"), 1, false, mvpMatrix, 0);

        drawBatch(meshData, null, -1.0f);

        if (!depthWrite)
            GLES20.glEnable(GLES20.GL_CULL_FACE);

        if (zOffset > 0.0f)
            GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
    }

    public void setZooming(boolean zooming)
    {
        this.zooming = zooming;
    }

    @Override
    public void locateUniforms()
    {
        super.locateUniforms();
        glowAmountLocation = shaderProgram.getLocation("uGlowAmount");
        zoomLocation = shaderProgram.getLocation("uZoom");

        // This must come after super.locateUniforms so it overwrites zDepthLocation and
        // startZLocation. applyState then writes uScrollX and uScrollY through those fields.
        zDepthLocation = shaderProgram.getLocation("uScrollX");
        startZLocation = shaderProgram.getLocation("uScrollY");
    }

    void applyState()
    {
        switch (blendMode)
        {
            case BLENDMODE_NONE:
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glDepthMask(true);
                break;
            case BLENDMODE_ADDITIVE:
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                GLES20.glDepthMask(false);
                break;
            case BLENDMODE_BLEND:
            case BLENDMODE_BLEND_NO_DEPTHMASK:
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glDepthMask(false);
                break;
        }

        // Zooming replaces the glow animation. zoomScale drops 0.02 per call and wraps to 1.0 once
        // below 0.2, which is about 40 calls per cycle. The glow sent is zoomScale - 0.4, running
        // from 0.6 down to about -0.2.
        if (zooming)
        {
            zoomScale -= 0.02;
            if (zoomScale < 0.2f) zoomScale = 1.0f;

            GLES20.glUniform1f(zoomLocation, zoomScale);
            GLES20.glUniform1f(glowAmountLocation, zoomScale - 0.4f);
        }
        else
        {
            switch (animationMode)
            {
                case 0: // no animation
                    GLES20.glUniform1f(glowAmountLocation, 1.0f);
                    break;

                case 1: // sine cycle
                    // With amount 2.0 the glow rises from about 0.62 at the start angle to 2.0,
                    // then falls to about 1.41 before the angle wraps; phaseStep sets how fast one
                    // sweep runs.
                    pulseAngle += phaseStep;
                    if (pulseAngle > 2.3561945f)
                    {
                        pulseAngle = 0.31415927f;
                    }

                    GLES20.glUniform1f(glowAmountLocation, (float) (Math.sin(pulseAngle) * amount));
                    break;

                case 2: // square wave
                    // Every animationPeriod calls the value flips to 1 - pulseAngle, so from the
                    // start value the glow alternates between about 0.31 and 0.69.
                    frameCounter++;
                    if (frameCounter % animationPeriod == 0)
                    {
                        pulseAngle = 1.0f - pulseAngle;
                    }
                    GLES20.glUniform1f(glowAmountLocation, pulseAngle);
                    break;
            }

            // Revert zoom, just in case
            GLES20.glUniform1f(zoomLocation, 1.0f);
        }

        // Advance texture offsets (if enabled)
        if (textureOffsetEnabled)
        {
            scrollX += textureOffsetX;
            scrollY += textureOffsetY;

            // Wrap to avoid a never-ending increase
            scrollX %= 1.0f;
            scrollY %= 1.0f;
        }

        // These are sent even when scrolling is off, so the shader keeps receiving the last stored
        // offsets.
        GLES20.glUniform1f(zDepthLocation, scrollX);
        GLES20.glUniform1f(startZLocation, scrollY);

        GLES20.glUniform1f(alphaLocation, alphaValue);
    }
}
