/*
 * Packs the vertex data of every sprite in the list into one shared GL array buffer, and gives
 * each sprite the buffer id and the byte offset of its own vertices. Subclasses fill sprites
 * before calling uploadBuffer().
 */
package com.lorvolia.thelastinvader.screen;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.TexturedQuad;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.shader.ShaderException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class VertexBufferHolder {
	/**
	 * The packing order follows this list, so each sprite's byte offset depends on the sprites
	 * before it.
	 */
	ArrayList sprites = new ArrayList();
	//vertex buffer object
	int vbo = -1;
	//client buffer
	FloatBuffer vertices;
	
	protected void uploadBuffer(boolean allocateNew) throws ShaderException {
		// A vbo of -1 means no buffer yet; with a buffer present and allocateNew false, nothing is
		// uploaded.
		if (vbo == -1 || allocateNew) {
			int[] v = new int[1];
			GLES20.glGenBuffers(1, v, 0);
			vbo = v[0];
		} else return;
		
		// Needs a current GL context on the calling thread.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
		
		// Each sprite's byteOffset receives the byte total before it. For example, sizes 96 and 96
		// give 0 and 96.
		int allocate = 0;
		for (TexturedQuad sprite : (ArrayList<TextObject>) sprites) {
			sprite.vboId = vbo;
			sprite.byteOffset = allocate;
			allocate += sprite.getByteSize();
		}
		
		// allocate counts bytes, so the float view holds allocate/4 floats.
		vertices = ByteBuffer.allocateDirect(allocate)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Float positions advance by floatCount, while the byte offsets above advance by
		// getByteSize(); the two must describe the same data.
		int eachEntry = 0;
		for (TexturedQuad sprite : (ArrayList<TextObject>) sprites) {
			((Buffer) sprite.vertexBuffer).position(0);
			((Buffer) vertices).position(eachEntry);
			vertices.put(sprite.vertexBuffer);
			eachEntry+=sprite.floatCount;
		}
		((Buffer) vertices).position(0);
		
		// Uploads all allocate bytes at once; GL_STATIC_DRAW fits data that is written once and
		// drawn many times.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, allocate, vertices, GLES20.GL_STATIC_DRAW);
		GlUtil.checkGlError("BufferData");
	}
}
