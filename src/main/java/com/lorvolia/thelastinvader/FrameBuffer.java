/*
 * Builds an offscreen render target and draws it back as a textured quad. The constructor only
 * records the size. create, on the GL thread, makes a framebuffer from an RGB 5-6-5 colour texture
 * and a 16-bit depth renderbuffer, then wraps the texture in a quad using the
 * SIMPLEFROMFRAMEBUFFER shader. draw and destroy both use that quad, so create must run before
 * either.
 */
package com.lorvolia.thelastinvader;

import static android.opengl.GLES20.*;

import android.util.Log;

import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderType;

public class FrameBuffer
{
	TexturedQuad screenQuad;
	/**
	 * One-element arrays, because glGen and glDelete fill or read int arrays.
	 */
	int[] framebuffer;
	int[] size;
	int[] renderbuffer;

	/**
	 * Only records the size; no GL objects exist until create() runs on the GL thread.
	 */
	public FrameBuffer(int width, int height)
	{
		framebuffer = new int[1];
		size = new int[2];
		this.size[0] = width;
		this.size[1] = height;
		this.renderbuffer = new int[1];
	}

	public void create() throws ShaderException
	{
		int[] texture = new int[1];

		glGenFramebuffers(1, this.framebuffer, 0);
		glGenRenderbuffers(1, this.renderbuffer, 0);
		glGenTextures(1, texture, 0);
		glBindTexture(GL_TEXTURE_2D, texture[0]);
		// A null data pointer allocates storage without uploading pixels; rendering into the
		// framebuffer fills it.
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, this.size[0], this.size[1], 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, null);

		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		// Screen sizes are seldom powers of two, and OpenGL ES 2 samples such a texture only
		// without mipmaps.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

		glBindRenderbuffer(GL_RENDERBUFFER, this.renderbuffer[0]);
		glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, this.size[0], this.size[1]);

		glBindFramebuffer(GL_FRAMEBUFFER, this.framebuffer[0]);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture[0], 0);
		glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, this.renderbuffer[0]);

		// check FBO status
		int FBOstatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
		// An incomplete framebuffer is only logged; create carries on and returns normally.
		if (FBOstatus != GL_FRAMEBUFFER_COMPLETE) {
			Log.e ("CpGLFrameBuffer", "Error: glCheckFramebufferStatus:" + FBOstatus);
		}
		// Restores the default framebuffer, so drawing goes to the screen until this one is bound
		// again.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
		GlUtil.checkGlError("create()");


		float aspect = MainRenderer.getAspectRatio();
		// The quad's arguments scale with the aspect ratio; at 0.5625 they are -1, -0.5625, 2 and
		// 1.125.
		this.screenQuad = new TexturedQuad(-1, -aspect, 2, aspect * 2, true);
		this.screenQuad.textureId = texture[0];
		this.screenQuad.bindShader(ShaderManager.getLoaded(ShaderType.SIMPLEFROMFRAMEBUFFER));
		this.screenQuad.uploadVbo(); 
	}

	public void draw(float[] mvpMatrix)
	{
		this.screenQuad.draw(mvpMatrix);
	}

	public void destroy()
	{
		glDeleteFramebuffers(1, this.framebuffer, 0);
		glDeleteRenderbuffers(1, this.renderbuffer, 0);
		glDeleteTextures(1, new int[] {this.screenQuad.textureId}, 0);
	}
	
}
