package com.lorvolia.thelastinvader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderProgram;
import com.lorvolia.thelastinvader.shader.ShaderType;

import java.util.Iterator;

/**
 * The shadow pass. Each frame, apply() renders the queued shadow casters with the depth program
 * into an off-screen texture, seen orthographically along Lighting.lightVector around the camera.
 * Every renderer keeps light MVP x model from that pass for the lit programs, which compare it
 * with the depth texture on texture unit 2 (sDepthTexture).
 */
public class ShadowManager {
	public float[] lightMvpMatrix = new float[16];
	public int mvpHandle = -1;
	public int positionHandle = -1;
	public int texCoordHandle = -1;

	private final GameManager game;
	private final int[] framebuffer = new int[1];
	private final int[] renderbuffer = new int[1];
	private final int[] depthTexture = new int[1];
	private int width, height;
	private boolean created = false;
	private float originX, aspect, offY, offX;
	private float near, far;
	private final float[] projection = new float[16];
	private final float[] view = new float[16];

	public ShadowManager(GameManager game) {
		this.game = game;
		reset();
	}

	/**
	 * Back to the default light volume, used until the level sets its own.
	 */
	public void reset() {
		setFrustum(-400f, 1f, 0f, 0f);
		setClipPlanes(1f, 2000f);
		Matrix.setIdentityM(lightMvpMatrix, 0);
	}

	/**
	 * originX is the world x of the screen's left edge; offY and offX widen the volume by how far
	 * the light's slant moves shadows along z and x.
	 */
	public void setFrustum(float originX, float aspect, float offY, float offX) {
		this.originX = originX;
		this.aspect = aspect;
		this.offY = offY;
		this.offX = offX;
	}

	public void setClipPlanes(float near, float far) {
		this.near = near;
		this.far = far;
	}

	/**
	 * The colour texture holds the depth the caster pass writes; GL thread.
	 */
	public void createFramebuffer(int width, int height) throws ShaderException {
		this.width = width;
		this.height = height;
		GLES20.glGenFramebuffers(1, framebuffer, 0);
		GLES20.glGenRenderbuffers(1, renderbuffer, 0);
		GLES20.glGenTextures(1, depthTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTexture[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, depthTexture[0], 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer[0]);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GlUtil.checkGlError("createFramebuffer");
		created = true;
	}

	/**
	 * Puts the depth texture on unit 2 and points every shadow-receiving program at it.
	 */
	public void bindShadowTextures() throws ShaderException {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTexture[0]);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		for (Iterator i = ShaderManager.cachedPrograms.values().iterator(); i.hasNext();) {
			ShaderProgram program = (ShaderProgram) i.next();
			if (program.shadowEnabled) {
				program.bind();
				GLES20.glUniform1i(program.getLocation("sDepthTexture"), GameConfig.textureUnit2);
			}
		}
		GlUtil.checkGlError("bindShadowTextures");
	}

	/**
	 * Builds the light's view-projection around the camera and renders the casters (GL thread).
	 */
	public void apply() {
		ShaderProgram depth = ShaderManager.getLoaded(ShaderType.SHADOWDEPTHSHADER);
		if (!created || depth == null || game.stage == null)
			return;
		updateMatrix(game.cameraController.eyePosition);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		GLES20.glViewport(0, 0, width, height);
		GLES20.glDepthMask(true);
		GLES20.glClearColor(1, 1, 1, 1);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		if (game.stage.shadowsEnabled) {
			depth.bind();
			mvpHandle = depth.getLocation("uMVPMatrix");
			positionHandle = depth.getLocation("aPosition");
			texCoordHandle = depth.getLocation("aTextureCoordinate");
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glEnableVertexAttribArray(texCoordHandle);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			for (int i = 0; i < MainRenderer.drawCount; i++)
				MainRenderer.drawables[i].render(this);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	private void updateMatrix(float[] eye) {
		float[] light = Lighting.lightVector;
		float length = Matrix.length(light[0], light[1], light[2]);
		float halfWidth = Math.abs(eye[0] - originX) + Math.abs(offX);
		float halfDepth = halfWidth * Math.max(aspect, 1f / aspect) + Math.abs(offY);
		float distance = (near + far) * 0.5f;
		Matrix.setLookAtM(view, 0,
				eye[0] - light[0] / length * distance, -light[1] / length * distance, eye[2] - light[2] / length * distance,
				eye[0], 0, eye[2], 0, 0, -1);
		Matrix.orthoM(projection, 0, -halfWidth, halfWidth, -halfDepth, halfDepth, near, far);
		Matrix.multiplyMM(lightMvpMatrix, 0, projection, 0, view, 0);
	}
}
