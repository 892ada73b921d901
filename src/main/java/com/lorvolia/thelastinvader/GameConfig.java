/*
 * Global render settings, read and changed from other classes, with their starting values.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;

public class GameConfig
{
	public static BlendMode blendMode = BlendMode.BLENDMODE_NONE;
	public static BatchMode batchMode = BatchMode.INDIVIDUAL;
	/**
	 * 8 floats of 4 bytes, so 32 bytes per vertex.
	 */
	public static final int vertexStride = VertexFormat.XYZ_NXNYNZ_TXTY.getComponentCount() * 4;
	public static int minFilter = GLES20.GL_LINEAR_MIPMAP_NEAREST;
	public static Quality quality = Quality.HIGH;
	public static boolean mipmapsEnabled = true;
	/**
	 * Unit indices 0, 1 and 2, the form sampler uniforms take, not the GL_TEXTUREn enums.
	 */
	public static int textureUnit0 = GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0;
	public static int textureUnit1 = GLES20.GL_TEXTURE1 - GLES20.GL_TEXTURE0;
	public static int textureUnit2 = GLES20.GL_TEXTURE2 - GLES20.GL_TEXTURE0;
	public static float magFilter = GLES20.GL_LINEAR;
}
