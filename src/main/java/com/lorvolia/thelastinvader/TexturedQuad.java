package com.lorvolia.thelastinvader;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A 2-D quad drawn as a 4-vertex triangle strip of (x, y, u, v) floats, stride 16. u runs from 0
 * to the horizontal texture extent (1 by default, a glyph's width for glyph strips) and v from 1
 * at the bottom to 0 at the top. A shim appends copies of the last vertex (2 for true), which the
 * draw call never reads.
 */
public class TexturedQuad {
	public ShaderProgram shader;
	public int mvpHandle = -1;
	public int positionHandle = -1;
	public int texCoordHandle = -1;
	public int textureId = -1;
	public int vboId = -1;
	/**
	 * Byte offset of this quad's vertices within the bound VBO.
	 */
	public int byteOffset = 0;
	public FloatBuffer vertexBuffer;
	public int floatCount;
	public float width;
	public Point2 minCorner;
	public Point2 maxCorner;

	public TexturedQuad(float x, float y, float w, float h, boolean addshim) {
		initQuad(x, y, w, h, 1f, addshim);
	}

	public TexturedQuad(float x, float y, float w, float h, float z, boolean addshim) {
		initQuad(x, y, w, h, z, addshim);
	}

	public TexturedQuad(float x, float y, float w, float h, float z, int addshim) {
		initQuad(x, y, w, h, z, addshim);
	}

	public void initQuad(float x, float y, float w, float h, float z, boolean addshim) {
		initQuad(x, y, w, h, z, addshim ? 2 : 0);
	}

	private void initQuad(float x, float y, float w, float h, float z, int shim) {
		width = w;
		minCorner = new Point2(x, y, 0);
		maxCorner = new Point2(x + w, y + h, 0);
		float[] strip = { x, y, 0, 1, x + w, y, z, 1, x, y + h, 0, 0, x + w, y + h, z, 0 };
		floatCount = 16 + 4 * shim;
		vertexBuffer = ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(strip);
		for (int i = 0; i < shim; i++)
			vertexBuffer.put(strip, 12, 4);
		vertexBuffer.position(0);
	}

	public int getByteSize() {
		return floatCount * 4;
	}

	public void bindShader(ShaderProgram shader) throws ShaderException {
		this.shader = shader;
		mvpHandle = shader.getLocation("uMVPMatrix");
		positionHandle = shader.getLocation("aPosition");
		texCoordHandle = shader.getLocation("aTextureCoordinate");
	}

	/**
	 * Gives the quad a VBO of its own, at offset 0.
	 */
	public void uploadVbo() throws ShaderException {
		int[] ids = new int[1];
		GLES20.glGenBuffers(1, ids, 0);
		vboId = ids[0];
		byteOffset = 0;
		vertexBuffer.position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, getByteSize(), vertexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GlUtil.checkGlError("uploadVbo");
	}

	/**
	 * Draws with the bound program, from this quad's VBO and texture.
	 */
	public void draw(float[] mvp) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, byteOffset);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, byteOffset + 8);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		TextObject.lastTexture = textureId;
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
