/*
 * Draws each frame for the GLSurfaceView on the GL thread. onSurfaceChanged records the view size
 * and aspect ratio, sets the camera zoom, marks the surface ready and starts GL loading.
 * onDrawFrame blocks until that flag is set, then picks what to draw from game.state. drawFrame
 * renders the scene either directly to the screen or into an offscreen framebuffer, draws every
 * queued drawable, copies the framebuffer to the screen when one was used, and then draws the HUD.
 * The static time value advanced by the logic thread feeds shader uniforms here.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderProgram;
import com.lorvolia.thelastinvader.shader.ShaderType;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer {

	private static String logTag = " CpMainRenderer";

	/**
	 * The draw queue. The first drawCount entries are drawn in drawFrame, and the count is then
	 * reset to 0.
	 */
	public static MapObject[] drawables;
	public static int drawCount;

	public static BlendMode blendMode = BlendMode.BLENDMODE_NONE;
	public static ShaderProgram currentShader = null;

	public static float time = 0.0f;
	/**
	 * Height over width; for example, a 1920 by 1080 view gives 0.5625.
	 */
	public static float aspectRatio = 1;

	public static float getAspectRatio() {
		return aspectRatio;
	}

	public static void resetDrawCount() {
		drawCount = 0;
	}

	long frameCount = 0;
	public GameManager game;// reference to game object..
	long lastFrame = 0;
	long drawCounter = 0;
	float[] projMatrix = new float[16];
	static float[] clearColor = { 0.0f, 0.0f, 0.0f, 0.0f };
	private FrameBuffer currentFramebuffer;

	/**
	 * Copies the offscreen framebuffer to the default framebuffer. The identity matrix's second
	 * column (indices 4 to 7) is scaled by 1 / aspectRatio, so y is stretched by width over height
	 * (about 1.78 for 0.5625). Culling and depth testing are turned off for the copy.
	 */
	void drawToScreen() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, game.viewWidth, game.viewHeight);

		Matrix.setIdentityM(projMatrix, 0);
		final float inverse = 1 / aspectRatio;
		for (int idx = 4; idx < 8; idx++) {
			projMatrix[idx] *= inverse;
		}

		ShaderManager.getLoaded(ShaderType.SIMPLEFROMFRAMEBUFFER).bind();
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		currentFramebuffer.draw(projMatrix);
	}

	public MainRenderer(GameManager game) {
		this.game = game;
		drawables = new MapObject[300];
		resetDrawCount();
	}

	final void drawFrame() {
		int frameBufferNumber = game.resolutionMode;

		GameManager.shadowManager.apply();

		int width;
		int height;

		// In resolution mode 2, drawing goes straight to the screen. Any other mode
		// renders into that framebuffer and is copied to the screen afterwards.
		if (frameBufferNumber == 2) {
			width = game.viewWidth;
			height = game.viewHeight;
		} else {
			this.currentFramebuffer = (FrameBuffer) game.frameBuffers.get(frameBufferNumber);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
					currentFramebuffer.framebuffer[0]);
			width = this.currentFramebuffer.size[0];
			height = this.currentFramebuffer.size[1];
		}

		GLES20.glViewport(0, 0, width, height);

		// The depth mask must be on, or glClear would leave the depth buffer untouched.
		GLES20.glDepthMask(true);

		/* SET BACKGROUND COLOR */
		GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2],
				clearColor[3]);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

		if (game.stage.backgroundEnabled)
			game.sceneRenderer.draw();

		// Each shader in game.lights gets this frame's point lights. It also gets the time
		// uniform, unless GL reported that uniform as absent (location -1).
		for (int idx = 0; idx < game.lights.length; idx++) {
			ShaderProgram shader = game.lights[idx];

			shader.bind();
			PointLights.applyPointLights(shader);

			if (shader.timeLocation != -1)
				GLES20.glUniform1f(shader.timeLocation, time);
		}

		// RENDER !
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		/* Force First */
		ObjectRenderer.boundTexture = -1;

		for (int objectIndex = 0; objectIndex < drawCount; objectIndex++) {
			drawables[objectIndex].draw();
		}
		drawCount = 0;

		if (game.stage.backgroundEnabled)
			game.sceneRenderer.drawForeground();

		GLES20.glDisable(GLES20.GL_BLEND);

		if (frameBufferNumber != 2)
			drawToScreen();

		game.hudRenderer.update(); // Main Draw Call

		// Reports the frame count that game.waitUntil paces the logic thread against.
		game.setFrameTime(frameCount);
	}

	// Blocks render callback thread until set
	volatile boolean surfaceReady;

	synchronized void markSurfaceReady() {
		surfaceReady = true;
	}

	// blocks the glRenderThread until the surface is ready.
	@Override
	public void onDrawFrame(GL10 gl) {

		while (!surfaceReady) {

			try {
				synchronized (this) {
					wait(50);
				}
			} catch (InterruptedException e) {

			}
			Log.w(logTag, "waitForGLInitialisation()");
		}

		synchronized (this) {
			frameCount++;
		}

		// States 0 and 15 share a simple clear plus scene and HUD draw once GL is ready. State 1
		// and unlisted states draw the full frame, state 2 draws nothing, and states 10 and 3
		// clear to white.
		switch (game.state) {

		case 0:

		case 15:

			GLES20.glViewport(0, 0, game.viewWidth, game.viewHeight);
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);

			if (game.glReady) {
				game.sceneRenderer.draw();
				game.hudRenderer.update(); // Main Draw Call
				game.setFrameTime(frameCount);
			}

			break;
		case 1:

			drawFrame();

			break;

		case 2:
			break;
		case 10:
			/**
			 * Clear to white...
			 */
			GLES20.glClearColor(1, 1, 1, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);
			break;

		case 3:
			/**
			 * Clear to white...
			 */
			GLES20.glClearColor(1, 1, 1, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);
			Log.e(logTag,
					"GAME_STATE_RESUMING shouldn't happen on render thread...");
			break;
		default:

			drawFrame();
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Once a view size is stored, later surface changes keep that size and ignore the new
		// dimensions.
		if (game.viewWidth != -1) {
			height = game.viewHeight;
			width = game.viewWidth;
		}

		aspectRatio = (float) height / width;

		game.setSize(width, height);
		game.cameraController.setZoom(-1.0f, 1.0f, -MainRenderer.aspectRatio,
				MainRenderer.aspectRatio);

		GLES20.glViewport(0, 0, width, height);

		GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2],
				clearColor[3]);

		markSurfaceReady();

		// If both the map and GL items are loaded nothing more is done. Otherwise a ready game
		// renders a frame, and a game without GL items starts loading them.
		if (game.mapGlReady && game.glReady) {
			// everything is loaded.
		} else if (game.isReady()) {
			game.renderFrame();
		} else if (!game.glReady) {
			game.initGlItems();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

}
