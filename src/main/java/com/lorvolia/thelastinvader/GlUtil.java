/*
 * Static OpenGL ES 2.0 helpers that upload a Texture's bitmap with filter and wrap settings, turn
 * screen points into points on a horizontal plane through the camera matrices, and do small vector
 * and matrix math. unprojectPoint and unprojectPointAtDepth cast a ray by calling unproject twice,
 * then intersect it with the plane y = elevation. unproject works through the shared static
 * scratch arrays vecA, vecB and matrixTmp, so calls must come from one thread at a time.
 * checkGlError turns a pending GL error into a ShaderException, which uploadTexture passes on to
 * its caller.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.lorvolia.thelastinvader.shader.ShaderException;

public class GlUtil {
    /**
     * Scratch input vector for unproject, in window and then normalized device coordinates; shared
     * by every call.
     */
    static float[] vecA = new float[4];
    /**
     * Scratch result of the inverse transform, before the divide by w.
     */
    static float[] vecB = new float[4];
    /**
     * Scratch matrix holding projection × view, which is then inverted in place.
     */
    static float[] matrixTmp = new float[16];

    public static final void loadTexture (final Texture texture) throws ShaderException {
        // Always builds mipmaps.
        uploadTexture(texture, true);
    }

    public static final void uploadTexture (final Texture texture, boolean mipMap)
            throws ShaderException {
        /* Make texture the active texture. */
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The glTexParameter and texImage2D calls below act on whatever texture is bound to unit
        // 0's 2D target, so binding has to come first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);

        if (mipMap){
            // Set the minification filter based on config; other values leave it unchanged.
            float minFlt;
            switch(GameConfig.minFilter){
                case GLES20.GL_NEAREST_MIPMAP_NEAREST:
                    minFlt = GLES20.GL_NEAREST_MIPMAP_NEAREST;
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MIN_FILTER, minFlt);
                    break;
                case GLES20.GL_LINEAR_MIPMAP_NEAREST:
                    minFlt = GLES20.GL_LINEAR_MIPMAP_NEAREST;
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MIN_FILTER, minFlt);
                    break;
                case GLES20.GL_LINEAR_MIPMAP_LINEAR:
                    minFlt= GLES20.GL_LINEAR_MIPMAP_LINEAR;
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MIN_FILTER, minFlt);
                    break;
                default:
                    break;
            }
        }else{
            // Without mipmaps a non-mipmap min filter is required; in GL ES a mipmap filter on a
            // texture that has only level 0 leaves it incomplete.
            float minFlt = GLES20.GL_NEAREST;
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, minFlt);
        }

        // Magnification accepts only GL_NEAREST or GL_LINEAR, and the config value is passed
        // through as is.
        float magnFlt = GameConfig.magFilter;
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, magnFlt);

        // REPEAT on both axes tiles UVs outside 0..1; in GL ES 2.0 a repeat-wrapped texture must
        // have power-of-two sides to be complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        /* Use the Android GLUtils to specify a two-dimensional texture image
         * from our bitmap
         */
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
                texture.bitmap, 0);

        // Mipmap levels are built from level 0, so this must follow texImage2D.
        if (mipMap){
            // Generate mipmaps.
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        // This throws on the first pending error, which may have been raised by an earlier GL call
        // made outside this method.
        checkGlError("createGLTexture"); // Check for error after setting texture.

    }


    /**
     * Unprojects a screen point using the game camera onto the plane at the given elevation.
     * @param game
     * @param winX
     * @param winY
     * @param elevation
     * @param tmpPoint - receives x at index 0 and z at index 1
     */
    public static void unprojectPoint(GameManager game, float winX, float winY, float elevation, float[] tmpPoint){
        float[] mv = game.cameraController.viewMatrix;
        float[] pm = game.cameraController.projectionMatrix;
        // The viewport covers the whole surface, starting at the origin.
        int[] viewport = new int[] { 0, 0, game.getWidth(),  game.getHeight() };
        // Must flip Y.
        winY = game.viewHeight - winY;

        // Four elements, although unproject writes only x, y and z; if unproject fails, the point
        // stays all zeros.
        float [] nearPt = new float[4];
        float [] farPt = new float[4];

        // winZ 0 and 1 land on the near and far clip planes, and the segment between the two
        // points is the pick ray in world space.
        unproject(winX, winY, 0, mv, 0, pm, 0, viewport, 0, nearPt, 0);
        unproject(winX, winY, 1.0f, mv, 0, pm, 0, viewport, 0, farPt, 0);

        float[] rayTV=new float[]{farPt[0] - nearPt[0],farPt[1] - nearPt[1],farPt[2] - nearPt[2]};
        // Solves near.y + t·ray.y = elevation for t. Example: near y = 10, far y = -90, elevation
        // 0 gives ray.y = -100 and t = 0.1, so x and z are taken 10% of the way from near to far.
        // A horizontal ray (ray.y = 0) makes t infinite or NaN.
        float diffY = elevation - nearPt[1];
        float rayScalar = diffY / rayTV[1];
        float[] g = tmpPoint;
        // The output is the (x, z) of the hit point: index 1 holds z, not y.
        g[1] = nearPt[2] + rayScalar*rayTV[2];
        g[0] = nearPt[0] + rayScalar*rayTV[0];
    }

    // Same as unprojectPoint, but uses the camera's view matrix for the given pitch.
     public static void unprojectPointAtDepth(GameManager game, float winX, float winY, float elevation, float[] tmpPoint, float pitch){
        // Only the view matrix differs from unprojectPoint; the ray and plane math below is the
        // same.
        float[] mv = game.cameraController.lookDownMatrix(pitch);
        float[] pm = game.cameraController.projectionMatrix;
        int[] viewport = new int[] { 0, 0, game.getWidth(),  game.getHeight() };
            // Must flip Y.
        winY = game.viewHeight - winY;

        float [] nearPt = new float[4];
        float [] farPt = new float[4];

         unproject(winX, winY, 0, mv, 0, pm, 0, viewport, 0, nearPt, 0);
         unproject(winX, winY, 1.0f, mv, 0, pm, 0, viewport, 0, farPt, 0);

        float[] rayTV=new float[]{farPt[0] - nearPt[0],farPt[1] - nearPt[1],farPt[2] - nearPt[2]};
        float diffY = elevation - nearPt[1];
        float rayScalar = diffY / rayTV[1];
        float[] g = tmpPoint;
        g[1] = nearPt[2] + rayScalar*rayTV[2];
        g[0] = nearPt[0] + rayScalar*rayTV[0];
    }

    /**
     * Divides x, y and z by the vector's length in place and leaves any w alone; a zero-length
     * vector becomes NaN.
     */
    public static final void normalize(float[] v){
        final float l = (float) Math.sqrt(v[0] * v[0]  + v[1] * v[1]  + v[2] * v[2]);
        v[0] /= l;
        v[1] /= l;
        v[2] /= l;
    }

    /**
     * Scales an OpenGL matrix in place.
     *
     * @param m the matrix to be scaled
     * @param x scale factor x
     * @param y scale factor y
     * @param z scale factor z
     */
    public static final void scaleMatrix(float[] m, float x, float y, float z) {
        // With OpenGL's column-major layout, columns 0, 1 and 2 sit at indices 0–3, 4–7 and 8–11,
        // so this gives M·diag(x, y, z, 1) and leaves the translation column unchanged.
        for (int i = 0; i < 4; i++) {
            m[i] *= x;
            m[4 + i] *= y;
            m[8 + i] *= z;
        }
    }

    /**
     * vec must not be the same array as v1 or v2, because later components read inputs that
     * earlier writes may already have changed.
     */
    public static final void crossProduct(float[] vec, float[] v1, float[] v2){
        vec[0] = v1[1] * v2[2] - v1[2] * v2[1];
        vec[1] = v1[2] * v2[0] - v1[0] * v2[2];
        vec[2] = v1[0] * v2[1] - v1[1] * v2[0];
    }

    public static final boolean unproject (final float winX, float winY, final float winZ,
                                                  float[] view, int viewOffset, final float[] projection, int projectionOffset,
                                                  final int[] viewport, int viewportOffset, final float[] vec, int vecOffset) {
        // The inverse of P·V maps clip coordinates back to world space; each matrix takes 16
        // floats from its offset.
        Matrix.multiplyMM(matrixTmp, 0, projection, projectionOffset, view, viewOffset);
        final float[] mat = matrixTmp;
        // For a singular matrix this returns false and leaves vec untouched.
        if (!Matrix.invertM(mat, 0, mat, 0)) {
            return false;
        }
        final float[] inVec = vecA;
        inVec[0] = winX;
        inVec[1] = winY;
        inVec[2] = winZ;
        inVec[3] = 1;

        // Converts a window position to 0..1 across the viewport. Example: width 800, winX 600
        // gives 0.75, which the next step maps to 0.5 in NDC.
        inVec[0] = (inVec[0] - viewport[viewportOffset]) / viewport[viewportOffset + 2];
        inVec[1] = (inVec[1] - viewport[viewportOffset+1]) / viewport[viewportOffset + 3];

        inVec[0] = (inVec[0] * 2) - 1;
        inVec[1] = (inVec[1] * 2) - 1;
        // Window depth 0..1 becomes NDC -1..1.
        inVec[2] = (inVec[2] * 2) - 1;

        Matrix.multiplyMV(vecB, 0, mat, 0, inVec, 0);

        final float[] out = vecB;
        // A w of zero means a point at infinity; the method returns false before writing vec.
        if (out[3] == 0)
            return false;

        // Perspective divide back to Cartesian coordinates.
        out[0] /= out[3];
        out[1] /= out[3];
        out[2] /= out[3];
        vec[vecOffset] = out[0];
        vec[vecOffset + 1] = out[1];
        vec[vecOffset + 2] = out[2];
        return true;
    }

    /**
     * Checks for a pending OpenGL error and logs it.
     *
     * @throws ShaderException if an openGl error occurred.
     */
    public static final boolean checkGlError (String op) throws ShaderException {
        int error;
        // The throw inside the loop stops at the first error, so any further queued errors stay
        // pending; the method returns true only when none was found.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(" CpGLUtils", op + ": glError " + error);
            throw new ShaderException(op + ": glError " + error);
        }
        return true;
    }

    static final public void setIdentity(final float[] matrix) {
        // @see android.opengl.Matrix
        for (int i = 0;i < 16;i++)
            matrix[i] = 0;

        // Indices 0, 5, 10 and 15 form the diagonal of a 4×4 matrix.
        for (int i = 0;i < 16;i += 5)
            matrix[i] = 1.0f;
    }

    final static public void setRotationEuler(float[] matrix, float x, float y, float z){
        // Angles are in degrees.
        final float toRadians = 0.01745329F;
        // toRadians is π/180 rounded to float precision.
        float radx = x * toRadians;
        float sx = (float) Math.sin(radx);
        float rady = y * toRadians;
        float sy = (float) Math.sin(rady);
        float radz = z * toRadians;
        float sz = (float) Math.sin(radz);
        float cx = (float) Math.cos(radx);
        float cy = (float) Math.cos(rady);
        float cz = (float) Math.cos(radz);

        float cx_sz = cx * sz;
        float cx_cz = cx * cz;
        float cy_cz = cy * cz;
        float sx_sz = sx * sz;
        float sx_cz = sx * cz;
        float sx_sy = sx * sy;
        float cx_sy = cx * sy;
        float sx_sy_cz = sx_sy * cz;
        float sx_sy_sz = sx_sy * sz;

        // Indices 0–2, 4–6 and 8–10 take the rows of Rx·Ry·Rz in turn; read in OpenGL's
        // column-major order, that is its transpose, which equals the inverse rotation.
        matrix[0] = cy_cz;
        matrix[1] = -cy*sz;
        matrix[2] = sy;
        matrix[3] = 0;

        matrix[4] = sx_sy_cz + cx_sz;
        matrix[5] = -sx_sy_sz + cx_cz;
        matrix[6] = -sx*cy;
        matrix[7] = 0;

        matrix[8] = -cx_sy*cz + sx_sz;
        matrix[9] = cx_sy*sz + sx_cz;
        matrix[10] = cx*cy;
        matrix[11] = 0;

        // Zero translation and w = 1, so the matrix is a pure rotation.
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
    }
}
