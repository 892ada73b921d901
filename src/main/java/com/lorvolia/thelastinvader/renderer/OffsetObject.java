/*
 * Draws a mesh as a full billboard that faces the camera from a stored position. updateMatrices
 * only records the position and ignores rotation and scale. draw derives toCamera from that
 * position to the eye, builds right and up from the camera's worldUp, writes them with the
 * position into billboardMatrix, and uploads viewProjection × billboardMatrix as uMVPMatrix before
 * drawing. Its vector and matrix fields are scratch space reused on every draw and by
 * AxisConstrainedObject.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class OffsetObject extends GlowRenderer2 {
    /**
     * Position recorded by updateMatrices. It serves as the billboard's translation and the
     * starting point of toCamera.
     */
    float offsetX;
    float offsetY;
    float offsetZ;
    float[] right = new float[3];
    float[] up = new float[3];
    float[] billboardMatrix = new float[16];
    float[] toCamera = new float[3];

    public OffsetObject(int type, ShaderProgram shader, GameCamera cpGLState) {
        super(type, shader, cpGLState);
    }

    @Override
    public void updateMatrices(float x, float y, float z, float[] rotation) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    @Override
    public void draw(RenderableMesh mesh) {
        shaderProgram.bind();
        float[] worldUp = renderState.worldUp;
        float[] eyePos = renderState.eyePosition;
        // Build a basis that faces the camera
        toCamera[0] = eyePos[0] - offsetX;
        toCamera[1] = eyePos[1] - offsetY;
        toCamera[2] = eyePos[2] - offsetZ;
        GlUtil.normalize(toCamera);
        GlUtil.normalize(worldUp);
        GlUtil.crossProduct(right, worldUp, toCamera);
        GlUtil.normalize(right);
        // up is rebuilt from toCamera and right instead of taken from worldUp, so the up column
        // stays at right angles to the facing even when the camera looks down on the object.
        GlUtil.crossProduct(up, toCamera, right);
        // Column-major columns: local X goes to right, Y to up and Z toward the camera, and
        // elements 12–14 translate to the stored position with no scale.
        billboardMatrix[0] = right[0];
        billboardMatrix[1] = right[1];
        billboardMatrix[2] = right[2];
        billboardMatrix[3] = 0;
        billboardMatrix[4] = up[0];
        billboardMatrix[5] = up[1];
        billboardMatrix[6] = up[2];
        billboardMatrix[7] = 0;
        billboardMatrix[8] = toCamera[0];
        billboardMatrix[9] = toCamera[1];
        billboardMatrix[10] = toCamera[2];
        billboardMatrix[11] = 0;
        billboardMatrix[12] = offsetX;
        billboardMatrix[13] = offsetY;
        billboardMatrix[14] = offsetZ;
        billboardMatrix[15] = 1;
        Matrix.multiplyMM(mvpMatrix, 0, renderState.viewProjectionMatrix, 0, billboardMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderProgram.getLocation("uMVPMatrix"), 1, false, mvpMatrix, 0);
        applyState();
        drawBatch(mesh, null, -1);
    }
}
