/*
 * Holds one object's transform, blend state, illumination animation and shader locations, and
 * issues its GL draws. updateMatrices builds the model matrix into viewProjMatrix. drawWithBlend
 * multiplies the shared camera's viewProjectionMatrix by that matrix, sets blending, lighting and
 * illumination uniforms, and passes to drawBatch, which points attributes at each render group in
 * the mesh's buffer and draws it. drawSimple is a shadow pass that fills mvpResult, which
 * applyShaderFlags later uploads when shadows are enabled. locateUniforms must run against the
 * current program before any draw.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameConfig;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.Lighting;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.VertexFormat;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

/**
 * OpenGL object renderer with flexible transformation and animation support.
 * Handles matrix transformations, illumination animation, lighting, blending, and batched rendering.
 */
public class ObjectRenderer {
    private static String tag = "CpGLDefaultObjectRenderer";
    /**
     * Static and shared by every renderer. Each constructor overwrites it with its own camera, so
     * all instances draw with the camera passed to the most recent constructor.
     */
    static GameCamera renderState;
    /**
     * Id last bound to GL_TEXTURE_2D by these draw methods. Draws skip glBindTexture when the id
     * matches, so the value goes stale if other code binds a texture without resetting it.
     */
    public static int boundTexture = -1;

    ShaderProgram shaderProgram;
    public BlendMode blendMode;
    public BlendMode lastBlendMode;
    boolean lit;
    /**
     * Holds the model matrix (translation × rotation × scale) built by updateMatrices. It is sent
     * as uMMatrix and multiplied into mvpMatrix at draw time.
     */
    public float[] viewProjMatrix;
    protected float[] mvpMatrix;
    protected float[] rotationMatrix;
    protected float[] translationMatrix;
    float[] scaleMatrix;
    public float scale;
    float[] modelMatrix;
    public boolean textured;
    /**
     * Bytes between consecutive vertices. The offsets used with it place position at 0, texture
     * coordinates at 12, the normal at 20 and the second-texture blend weight at 32.
     */
    int vertexStride;
    int modelLocation;
    int mvpLocation;
    int unusedLocation;
    int positionLocation;
    int texCoordLocation;
    int textureLocation;
    int normalLocation;
    /**
     * Chooses how uIlluminationMultiplier is driven: 0 sends amount unchanged, 1 sends a sine
     * pulse and 2 toggles animationPhase between a value and one minus it. Any other value sends
     * nothing, so the program keeps its previous multiplier.
     */
    public int animationMode;
    public int animationPeriod;
    public float animationPhase;
    public int frameCounter;
    /**
     * Equals π / animationPeriod, so mode 1 covers half a sine wave in animationPeriod draws. With
     * the default period of 60, each draw adds about 0.0524.
     */
    float phaseStep;
    int selfIlluminationLocation;
    int illuminationMultiplierLocation;
    int alphaLocation;
    int takingHitsLocation;
    int lightColourLocation;
    int lightVectorLocation;
    int cameraPositionLocation;
    /**
     * A red value of -1 means no override, and drawWithBlend then uses Lighting.currentLightColor.
     */
    public float[] selfIlluminationColour;
    int specularLocation;
    float amount;
    /**
     * Sent as uSpecularLevel when the program has specular enabled.
     */
    float animationAmount;
    boolean depthWrite;
    public float alphaValue;
    public boolean textureOffsetEnabled;
    public float textureOffsetX;
    public float textureOffsetY;
    float scrollX;
    float scrollY;
    private int type;
    int positionLocation2;
    int animAmountLocation;
    int normal2Location;
    int texture2Location;
    int zDepthLocation;
    int startZLocation;
    int blendLocation;
    /**
     * Set by setDepthOfObject to the current Z translation minus half of depthOfObject.
     */
    float depthOfObject;
    float startZ;
    float zOffset;
    protected float[] originMatrix;
    protected float[] originTransform;
    int lightMvpLocation;
    /**
     * Set only by setOrigin, which also allocates originMatrix and originTransform. Those arrays
     * are null until then and are read only while this flag is true.
     */
    boolean hasOrigin;
    float originX;
    float originY;
    float originZ;
    float[] eulerMatrix;
    float[] axisMatrix;
    TransformMode rotationMode;
    /**
     * When not null, drawBatch uses this material for every render group in place of each group's
     * own material.
     */
    public Material materialOverride;

    public ObjectRenderer(int type, ShaderProgram shader, GameCamera cpGLState) {
        this.vertexStride = GameConfig.vertexStride;
        this.blendMode = BlendMode.BLENDMODE_NONE;
        this.lastBlendMode = this.blendMode;
        this.lit = true;
        this.animationMode = 0;
        this.animationPeriod = 60;
        this.animationPhase = 1.0f;
        this.frameCounter = 0;
        // phaseStep must follow animationPeriod, and setAnimationPeriod recomputes it the same
        // way.
        this.phaseStep = (float)(3.141592653589793 / this.animationPeriod);
        this.textured = false;
        this.viewProjMatrix = new float[16];
        this.mvpMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.translationMatrix = new float[16];
        this.scaleMatrix = new float[16];
        this.modelMatrix = new float[16];
        this.modelLocation = -1;
        this.mvpLocation = -1;
        this.unusedLocation = -1;
        this.positionLocation = -1;
        this.texCoordLocation = -1;
        this.textureLocation = -1;
        this.normalLocation = -1;
        this.selfIlluminationLocation = -1;
        this.illuminationMultiplierLocation = -1;
        this.alphaLocation = -1;
        this.takingHitsLocation = -1;
        this.lightColourLocation = -1;
        this.lightVectorLocation = -1;
        this.cameraPositionLocation = -1;
        this.selfIlluminationColour = new float[3];
        this.specularLocation = -1;
        this.animationAmount = 0.0f;
        this.depthWrite = true;
        this.textureOffsetEnabled = false;
        this.textureOffsetX = 0.0f;
        this.textureOffsetY = 0.0f;
        this.scrollX = 0.0f;
        this.scrollY = 0.0f;
        this.positionLocation2 = -1;
        this.animAmountLocation = -1;
        this.normal2Location = -1;
        this.texture2Location = -1;
        this.zDepthLocation = -1;
        this.startZLocation = -1;
        this.blendLocation = -1;
        this.hasOrigin = false;
        this.originX = 0.0f;
        this.originY = 0.0f;
        this.originZ = 0.0f;
        this.eulerMatrix = new float[16];
        this.axisMatrix = new float[16];
        this.rotationMode = TransformMode.NORMAL;
        this.alphaValue = 1.0f;
        this.scale = 1.0f;
        this.zOffset = 0.0f;
        this.amount = 1.0f;
        this.mvpResult = new float[16];
        this.type = type;
        this.shaderProgram = shader;
        // Replaces the static camera for every renderer, not just this one.
        renderState = cpGLState;
        GlUtil.setIdentity(this.rotationMatrix);
        GlUtil.setIdentity(this.viewProjMatrix);
        GlUtil.setIdentity(this.modelMatrix);
        GlUtil.setIdentity(this.scaleMatrix);
        GlUtil.setIdentity(this.translationMatrix);
        // The -1 sentinel leaves the light colour without an override; drawWithBlend checks it.
        this.selfIlluminationColour[0] = -1.0f;
        this.selfIlluminationColour[1] = 0.0f;
        this.selfIlluminationColour[2] = 0.0f;
    }

    /**
     * Forces the next draw to rebind its texture. It is needed whenever GL_TEXTURE_2D was changed
     * outside these methods.
     */
    public static void resetBoundTexture() {
        boundTexture = -1;
    }

    /**
     * Light-space MVP, equal to the shadow manager's lightMvpMatrix × the model matrix. drawSimple
     * writes it and applyShaderFlags uploads it, so the shadow pass must run before drawWithBlend
     * for it to match the current transform.
     */
    float[] mvpResult;

    /**
     * Uploads the light MVP when the program has shadows. When the program declares uTakingHits,
     * it also sends 1 or 0 according to textured.
     */
    void applyShaderFlags() {
        if (shaderProgram.shadowEnabled) {
            GLES20.glUniformMatrix4fv(lightMvpLocation, 1, false, this.mvpResult, 0);
        }
        if (this.takingHitsLocation != -1) {
            if (textured) {
                GLES20.glUniform1i(this.takingHitsLocation, 1);
            } else {
                GLES20.glUniform1i(this.takingHitsLocation, 0);
            }
        }
    }

    public void setAmount(float val) {
        this.amount = val;
    }

    public void setTextureOffset(float x, float y) {
        this.textureOffsetX = x;
        this.textureOffsetY = y;
        this.textureOffsetEnabled = true;
    }

    public void setSelfIllumination(float r, float g, float b) {
        this.selfIlluminationColour[0] = r;
        this.selfIlluminationColour[1] = g;
        this.selfIlluminationColour[2] = b;
    }

    /**
     * Builds the model matrix as translation × rotation × scale. When an origin is set, the origin
     * offset goes between scale and rotation, and rotationMode decides how the angles are
     * combined.
     */
    public void updateMatrices(float x, float y, float z, float[] rotation) {
        GlUtil.setIdentity(this.scaleMatrix);
        GlUtil.scaleMatrix(this.scaleMatrix, this.scale, this.scale, this.scale);
        switch (this.rotationMode) {
            case NORMAL:
                GlUtil.setRotationEuler(this.rotationMatrix, rotation[0], rotation[1], rotation[2]);
                break;
            case ZFIRST:
                GlUtil.setRotationEuler(this.eulerMatrix, rotation[0], rotation[1], 0.0f);
                Matrix.setIdentityM(this.axisMatrix, 0);
                // rotateM takes degrees. Rotating about -Z makes a positive rotation[2] turn the
                // opposite way to a rotation about +Z.
                Matrix.rotateM(this.axisMatrix, 0, rotation[2], 0.0f, 0.0f, -1.0f);
                // eulerMatrix × axisMatrix applies this rotation to vertices before the Euler
                // one.
                Matrix.multiplyMM(this.rotationMatrix, 0, this.eulerMatrix, 0, this.axisMatrix, 0);
                break;
            // Removes the X angle from the Euler call and applies it about +X before the remaining
            // Y and Z rotation, mirroring ZFIRST.
            case XFIRST:
                GlUtil.setRotationEuler(this.eulerMatrix, 0.0f, rotation[1], rotation[2]);
                Matrix.setIdentityM(this.axisMatrix, 0);
                Matrix.rotateM(this.axisMatrix, 0, rotation[0], 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(this.rotationMatrix, 0, this.eulerMatrix, 0, this.axisMatrix, 0);
                break;
        }
        // Vertices are scaled, shifted by the origin, rotated, then moved by the position minus
        // the origin. Example: origin (0, 2, 0), position (5, 0, 0) and no rotation shift +2 then
        // -2 in Y, so the mesh ends at (5, 0, 0). The origin only moves the point the rotation
        // turns about.
        if (this.hasOrigin) {
            Matrix.multiplyMM(this.originTransform, 0, this.originMatrix, 0, this.scaleMatrix, 0);
            x -= this.originX;
            y -= this.originY;
            z -= this.originZ;
            Matrix.multiplyMM(this.modelMatrix, 0, this.rotationMatrix, 0, this.originTransform, 0);
        } else {
            Matrix.multiplyMM(this.modelMatrix, 0, this.rotationMatrix, 0, this.scaleMatrix, 0);
        }
        // translationMatrix stays identity apart from elements 12–14, so overwriting them on each
        // call is enough.
        this.translationMatrix[12] = x;
        this.translationMatrix[13] = y;
        this.translationMatrix[14] = z;
        Matrix.multiplyMM(this.viewProjMatrix, 0, this.translationMatrix, 0, this.modelMatrix, 0);
    }

    /**
     * With val 0 the float division gives an infinite step, and the modulo in animation mode 2
     * would throw ArithmeticException.
     */
    public void setAnimationPeriod(int val) {
        this.animationPeriod = val;
        this.phaseStep = (float)(3.141592653589793 / this.animationPeriod);
    }

    public void setRotationMode(TransformMode mode) {
        this.rotationMode = mode;
    }

    /**
     * Draws without a morph target. The -1 blend factor is never sent, because drawBatch reads it
     * only when a second mesh is given.
     */
    public void draw(RenderableMesh mesh) {
        drawWithBlend(mesh, null, -1.0f);
    }

    /**
     * Shadow-pass draw. mvpResult is updated even for untextured objects so applyShaderFlags has a
     * current light matrix. Only textured meshes are drawn here, only their first render group,
     * and with the shadow manager's own handles.
     */
    public void drawSimple(RenderableMesh mesh, ShadowManager shadowManager, boolean textured) {
        Matrix.multiplyMM(this.mvpResult, 0, shadowManager.lightMvpMatrix, 0, this.viewProjMatrix, 0);
        if (!textured) {
            return;
        }
        Mesh renderGroup = (Mesh)mesh.renderGroups.get(0);
        Material material = renderGroup.material;
        int vertexOffset = renderGroup.vertexOffset;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vboHandle);
        if (boundTexture != material.texture.textureId) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.texture.textureId);
            boundTexture = material.texture.textureId;
        }
        GLES20.glVertexAttribPointer(shadowManager.texCoordHandle, 2, GLES20.GL_FLOAT, true, this.vertexStride, vertexOffset + 12);
        GLES20.glUniformMatrix4fv(shadowManager.mvpHandle, 1, false, this.mvpResult, 0);
        GLES20.glVertexAttribPointer(shadowManager.positionHandle, 3, GLES20.GL_FLOAT, false, this.vertexStride, vertexOffset);
        // The vertex count comes from mesh.totalStride, starting at the group's attribute
        // pointers.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.totalStride);
    }

    /**
     * Final MVP is camera viewProjectionMatrix × model matrix, followed by blend state, lighting
     * and illumination uniforms, then drawBatch. mesh2 and blendFactor morph vertices toward a
     * second mesh whose render groups line up with mesh1's.
     */
    public void drawWithBlend(RenderableMesh mesh1, RenderableMesh mesh2, float blendFactor) {
        // The bind is skipped when this program is already the current one.
        if (this.shaderProgram != MainRenderer.currentShader) {
            this.shaderProgram.bind();
        }
        Matrix.multiplyMM(this.mvpMatrix, 0, renderState.viewProjectionMatrix, 0, this.viewProjMatrix, 0);
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, this.mvpMatrix, 0);
        // NONE is opaque with depth writes. ADDITIVE adds colour without depth writes. BLEND uses
        // source alpha with depth writes. BLEND_NO_DEPTHMASK uses the same alpha blend without
        // depth writes.
        switch (this.blendMode) {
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
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glDepthMask(true);
                break;
            case BLENDMODE_BLEND_NO_DEPTHMASK:
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glDepthMask(false);
                break;
        }
        // These uniforms are sent only for lit renderers, matching locateUniforms, which looks up
        // their locations only when lit.
        if (this.lit) {
            GLES20.glUniformMatrix4fv(this.modelLocation, 1, false, this.viewProjMatrix, 0);
            if (this.selfIlluminationColour[0] != -1.0f) {
                GLES20.glUniform3f(this.lightColourLocation, this.selfIlluminationColour[0], this.selfIlluminationColour[1], this.selfIlluminationColour[2]);
            } else {
                GLES20.glUniform3f(this.lightColourLocation, Lighting.currentLightColor[0], Lighting.currentLightColor[1], Lighting.currentLightColor[2]);
            }
            GLES20.glUniform3f(this.cameraPositionLocation, renderState.eyePosition[0], renderState.eyePosition[1], renderState.eyePosition[2]);
            if (this.shaderProgram.specularEnabled) {
                GLES20.glUniform1f(this.specularLocation, this.animationAmount);
            }
        }
        switch (this.animationMode) {
            case 0:
                GLES20.glUniform1f(this.illuminationMultiplierLocation, this.amount);
                break;
            case 1:
                // Example with period 60: the phase starts at 1.0, so the first draw sends about
                // 0.87 × amount. Once the phase passes π it restarts at 0, so the pulse repeats
                // about every 60 draws.
                this.animationPhase += this.phaseStep;
                if (this.animationPhase > 3.1415927f) {
                    this.animationPhase = 0.0f;
                }
                GLES20.glUniform1f(this.illuminationMultiplierLocation, (float)(this.amount * Math.sin(this.animationPhase)));
                break;
            case 2:
                this.frameCounter++;
                // frameCounter rises before the test. With period 60 and phase 1.0, draws 1–59
                // send 1, draws 60–119 send 0 and draw 120 sends 1 again. If mode 1 left a
                // fractional phase p, the value alternates between p and 1 − p.
                if (this.frameCounter % this.animationPeriod == 0) {
                    this.animationPhase = 1.0f - this.animationPhase;
                }
                GLES20.glUniform1f(this.illuminationMultiplierLocation, this.animationPhase);
                break;
        }
        GLES20.glUniform1f(this.alphaLocation, this.alphaValue);
        applyShaderFlags();
        drawBatch(mesh1, mesh2, blendFactor);
    }

    public void setShaderProgram(ShaderProgram program) {
        this.shaderProgram = program;
    }

    public void setBlendMode(BlendMode mode) {
        this.blendMode = mode;
        this.lastBlendMode = mode;
    }

    public void setDepthWrite(boolean enabled) {
        this.depthWrite = enabled;
    }

    public ShaderProgram getShaderProgram() {
        return this.shaderProgram;
    }

    public void setTextureOffsetEnabled(boolean enabled) {
        this.textureOffsetEnabled = enabled;
    }

    /**
     * Reads the Z translation from the last updateMatrices call, so call it after positioning.
     * Example: Z 10 and depth 4 give startZ 8. Each call also logs both values at error level.
     */
    public void setDepthOfObject(float depth) {
        this.depthOfObject = depth;
        this.startZ = this.translationMatrix[14] - this.depthOfObject * 0.5f;
        Log.e(tag, "mZDepthOfObject=" + this.depthOfObject + ", mStartZ=" + this.startZ);
    }

    /**
     * Each call allocates fresh arrays and sets hasOrigin, and every later updateMatrices call
     * applies the offset.
     */
    public void setOrigin(float x, float y, float z) {
        this.originMatrix = new float[16];
        this.originTransform = new float[16];
        this.hasOrigin = true;
        Matrix.setIdentityM(this.originMatrix, 0);
        Matrix.translateM(this.originMatrix, 0, x, y, z);
        this.originX = x;
        this.originY = y;
        this.originZ = z;
    }

    public void setAnimationMode(int mode) {
        this.animationMode = mode;
    }

    /**
     * The stride changes only for vertex-colour meshes, and a renderer keeps that stride for any
     * later mesh.
     */
    public void setVertexFormat(RenderableMesh mesh) {
        if (mesh.hasVertexColor) {
            this.vertexStride = VertexFormat.XYZ_NXNYNZ_TXTY_VC.getByteStride();
        }
    }

    /**
     * For each render group in turn: picks the material, binds textures, points attributes at the
     * group's bytes in mesh1's buffer and draws. An empty group list binds the buffer and draws
     * nothing.
     */
    void drawBatch(RenderableMesh mesh1, RenderableMesh mesh2, float blendFactor) {
        int groupCount = mesh1.renderGroups.size();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh1.vboHandle);
        for (int i = 0; i < groupCount; i++) {
            Mesh renderGroup = (Mesh)mesh1.renderGroups.get(i);
            Material material = this.materialOverride != null ? this.materialOverride : renderGroup.material;
            // Second-texture materials bind textures[1] on unit 1 and then return to unit 0, so
            // the primary bind and boundTexture below refer to unit 0. The per-vertex blend weight
            // is read from byte 32.
            if (material.useSecondTexture) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ((Texture)material.textures.get(1)).textureId);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glVertexAttribPointer(this.blendLocation, 1, GLES20.GL_FLOAT, false, this.vertexStride, renderGroup.vertexOffset + 32);
            } else {
                material.prepare();
            }
            GLES20.glUniform3f(
                this.selfIlluminationLocation,
                material.selfIllumination[0],
                material.selfIllumination[1],
                material.selfIllumination[2]
            );
            // boundTexture tracks unit 0 only.
            if (boundTexture != material.texture.textureId) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.texture.textureId);
                boundTexture = material.texture.textureId;
            }
            GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, this.vertexStride, renderGroup.vertexOffset);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, this.vertexStride, renderGroup.vertexOffset + 12);
            GLES20.glVertexAttribPointer(this.normalLocation, 3, GLES20.GL_FLOAT, false, this.vertexStride, renderGroup.vertexOffset + 20);
            // Group i of mesh2 is read by index, so mesh2 needs at least as many groups as mesh1.
            // Attribute pointers capture the buffer bound when they are set, so mesh2's buffer is
            // bound only for its two pointers and mesh1's buffer is restored for the next group.
            if (mesh2 != null) {
                int vertexOffset = ((Mesh)mesh2.renderGroups.get(i)).vertexOffset;
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh2.vboHandle);
                GLES20.glVertexAttribPointer(this.positionLocation2, 3, GLES20.GL_FLOAT, false, this.vertexStride, vertexOffset);
                GLES20.glVertexAttribPointer(this.normal2Location, 3, GLES20.GL_FLOAT, false, this.vertexStride, vertexOffset + 20);
                GLES20.glUniform1f(this.animAmountLocation, blendFactor);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh1.vboHandle);
            }
            // The first index is 0 because each group's byte offset is already part of the
            // attribute pointers.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, renderGroup.vertexCount);
        }
    }

    public float getAnimationAmount() {
        return this.animationAmount;
    }

    public void setStartZ(float z) {
        this.zOffset = z;
    }

    public int getType() {
        return this.type;
    }

    public void setAnimationAmount(float val) {
        this.animationAmount = val;
    }

    /**
     * Caches locations from shaderProgram. setShaderProgram does not call this method, so it must
     * be called again after switching programs. The lighting locations keep their initial -1 while
     * lit is false.
     */
    public void locateUniforms() {
        this.positionLocation = this.shaderProgram.getLocation("aPosition");
        this.positionLocation2 = this.shaderProgram.getLocation("aPosition2");
        this.animAmountLocation = this.shaderProgram.getLocation("uAnimAmount");
        this.normal2Location = this.shaderProgram.getLocation("aNormal2");
        this.texCoordLocation = this.shaderProgram.getLocation("aTextureCoordinate");
        this.textureLocation = this.shaderProgram.getLocation("sTexture");
        this.texture2Location = this.shaderProgram.getLocation("sTexture2");
        this.zDepthLocation = this.shaderProgram.getLocation("uZDepth");
        this.startZLocation = this.shaderProgram.getLocation("uStartZ");
        this.blendLocation = this.shaderProgram.getLocation("aVBlend");
        this.normalLocation = this.shaderProgram.getLocation("aNormal");
        this.selfIlluminationLocation = this.shaderProgram.getLocation("uSelfIllumination");
        this.alphaLocation = this.shaderProgram.getLocation("uAlpha");
        this.takingHitsLocation = this.shaderProgram.getLocation("uTakingHits");
        this.illuminationMultiplierLocation = this.shaderProgram.getLocation("uIlluminationMultiplier");
        this.modelLocation = this.shaderProgram.getLocation("uMMatrix");
        this.mvpLocation = this.shaderProgram.getLocation("uMVPMatrix");
        if (this.lit) {
            this.lightColourLocation = this.shaderProgram.getLocation("uLightColour");
            this.lightVectorLocation = this.shaderProgram.getLocation("uLightVector");
            this.cameraPositionLocation = this.shaderProgram.getLocation("uCameraPosition");
            this.specularLocation = this.shaderProgram.getLocation("uSpecularLevel");
            if (this.shaderProgram.shadowEnabled) {
                // lightMvpLocation is set only here, when the renderer is lit and the program has
                // shadows enabled.
                this.lightMvpLocation = this.shaderProgram.getLocation(ShaderProgram.lightMvpMatrixUniform);
            }
        }
    }
}
