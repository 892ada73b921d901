/*
 * Draws a mesh as a billboard that turns toward the camera about one world axis only, reusing
 * OffsetObject's position and scratch fields. The inherited updateMatrices stores the position.
 * Each draw rebuilds the model matrix from the current eye position, uploads viewProjection ×
 * model as uMVPMatrix and draws the render groups. setMode picks the fixed axis and takes effect
 * on the next draw.
 */
package com.lorvolia.thelastinvader.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

public class AxisConstrainedObject extends OffsetObject {
    /**
     * Selects the dropped component of toCamera: 0 zeroes X, 1 zeroes Y and 2 zeroes Z. Any other
     * value leaves toCamera holding whatever the previous draw wrote.
     */
    int mode = 0;

    public AxisConstrainedObject(int type, ShaderProgram shader, GameCamera cpGLState) {
        super(type, shader, cpGLState);
    }

    @Override
    public void draw(RenderableMesh mesh) {
        shaderProgram.bind();
        // A fresh array on each draw, so the local Y column is always (0, 0, -1) and never the
        // camera's up vector.
        float[] worldUp = new float[]{0, 0, -1};
        float[] eyePos = renderState.eyePosition;

        // Drop the camera direction's component along the constrained axis
        switch (mode) {
            case 0:
                toCamera[0] = 0;
                toCamera[1] = eyePos[1] - offsetY;
                toCamera[2] = eyePos[2] - offsetZ;
                break;

            case 1:
                toCamera[0] = eyePos[0] - offsetX;
                toCamera[1] = 0;
                toCamera[2] = eyePos[2] - offsetZ;
                break;

            // Example: eye (3, 4, 10) and offset (0, 0, 0) give toCamera (3, 4, 0), which
            // normalizes to (0.6, 0.8, 0), so the facing only turns within the XY plane.
            case 2:
                toCamera[0] = eyePos[0] - offsetX;
                toCamera[1] = eyePos[1] - offsetY;
                toCamera[2] = 0;
                break;
        }

        GlUtil.normalize(toCamera);
        GlUtil.normalize(worldUp);
        GlUtil.crossProduct(right, worldUp, toCamera);
        GlUtil.normalize(right);

        // Column-major columns: mesh X maps to right, Y to the fixed up and Z to toCamera, and
        // elements 12–14 place the mesh at the stored offset with no scale.
        billboardMatrix[0] = right[0];
        billboardMatrix[1] = right[1];
        billboardMatrix[2] = right[2];
        billboardMatrix[3] = 0;

        billboardMatrix[4] = worldUp[0];
        billboardMatrix[5] = worldUp[1];
        billboardMatrix[6] = worldUp[2];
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

    public void setMode(int modeOption) {
        mode = modeOption;
    }
}
