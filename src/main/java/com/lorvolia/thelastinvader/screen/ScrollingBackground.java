/*
 * Draws a two-layer scrolling backdrop as two full-width textured quads that share one vertex
 * buffer. load() creates the quads, and attachProgram() binds their shader, packs their vertices
 * into the buffer and caches the uTextureYOffset uniform; draw() does nothing until then, because
 * it waits on ready. Each tick scroll() advances two wrapped texture offsets, which draw() and
 * drawForeground() pass to the shader per layer. layerMode decides whether layer 1 is drawn in
 * draw() behind the 3D scene or in drawForeground() in front of it. setImages() swaps both layers'
 * textures, reset() hides the backdrop and show() reveals it.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.mapload.ResourceLoader;
import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

public class ScrollingBackground extends VertexBufferHolder {
	private static String TAG = " Cp2DBackGround";

	/** How the two background layers are combined with the 3D game. */
	BackgroundLayerMode layerMode = BackgroundLayerMode.BOTH_BEHIND_3D;
	/**
	 * Set by uploadPending(); draw() and drawForeground() return early until it is true.
	 */
	boolean ready = false;

	public ScrollingBackground() {
	}
	
	/**
	 * Built in draw() and reused by drawForeground(), so drawForeground() relies on draw() having
	 * run first in the frame.
	 */
	float[] transform = new float[16];
	
	private Context context;
	/**
	 * Uniform location looked up in attachProgram(); each layer draw sets it to that layer's
	 * offset and then resets it to 0.
	 */
	private int yOffsetLocation;
	String backgroundName = "";
	/**
	 * When true, the next uploadPending() rebinds the shader on every sprite; load(), setImages()
	 * and clearLayers() set it.
	 */
	private boolean needsUpload = true;
	/**
	 * Marks that setImages() appended new textures, so the next ensureImages() drops the old first
	 * texture of each layer.
	 */
	boolean imagesDirty = false;

	int pendingFrames = 0;

	ShaderProgram program;
	int texture;
	/**
	 * Matches by toString() label; an unknown label returns null, which draws only layer 0 because
	 * neither mode check in draw() or drawForeground() passes.
	 */
	private static BackgroundLayerMode parseLayerMode(String label) {
		for (BackgroundLayerMode mode : EnumSet.allOf(BackgroundLayerMode.class)) {
			if (mode.toString().equals(label)) {
				return mode;
			}
		}
		return null;
	}


	/**
	 * With newbg false, uploadPending() skips the rebinding but still marks the background ready.
	 */
	private void reupload(boolean newbg) throws ShaderException {
		needsUpload = newbg;
		this.uploadPending();
	}

	/**
	 * Only hides the background; the offsets, textures and layer mode are kept.
	 */
	public void reset() {
		hidden = true;
	}
	
	/** Per-tick scroll rate of the second layer's texture offset. */
	float scrollSpeedY = -0.0003f;
	
	/**
	 * Per-tick scroll rate of the first layer's texture offset.
	 */
	float scrollSpeedX = -0.0002f; 
	
	/** Texture offsets of the two layers, wrapped back above 0. */
	float offsetA = 1f;
	/**
	 * Starting value for the second layer's offset.
	 */
	float offsetB = 1;

	/** Extra per-tick offset added to the second layer's scroll. */
	float scrollBias = 0;

	/**
	 * Starts true, so nothing is drawn until show() or ensureImages() runs.
	 */
	boolean hidden = true;

	/**
	 * Both offsets fall with the default negative speeds; offsetB also gets scrollBias added each
	 * call, whatever delta is.
	 */
	public void scroll(float delta) {
		offsetA += delta * scrollSpeedX;
		offsetB += delta * scrollSpeedY + scrollBias;
		// One wrap per call: with offsetB 0.0001, delta 1 and speed -0.0003, the sum is -0.0002,
		// which wraps to 0.9998.
		if (offsetA < 0) offsetA += 1;
		if (offsetB < 0) offsetB += 1;
	}

	/**
	 * Must run before attachProgram(), because the later shader binding and buffer packing walk
	 * the sprites added here.
	 */
	public void load(Context c) {
		// The quads span x -1..1 and y from -worldHeight to +worldHeight; draw() then scales y by
		// 1/MainRenderer.aspectRatio.
		float worldHeight = MainRenderer.getAspectRatio();

		this.context = c;
		backgroundName = "stars2";
		// Decoded directly rather than through ImageCache, so these textures are owned by this
		// background alone.
		Texture t1 = new Texture(ResourceLoader.decodeBitmap(c, R.drawable.stars2));
		Texture t2 = new Texture(ResourceLoader.decodeBitmap(c, R.drawable.clouds2));

		float w = worldHeight / (t1.bitmap.getHeight() / t1.bitmap.getWidth());
		
		// Index 0 in sprites is the bottom layer and index 1 the top layer; every later method
		// reaches the layers by those indices.
		TextObject bottomLayer = new TextObject(-1f, -worldHeight, 2f, 2 * worldHeight, w, 0);
		bottomLayer.addTexture(t1);
		sprites.add(bottomLayer);

		TextObject topLayer = new TextObject(-1f, -worldHeight, 2f, 2 * worldHeight, w, 0);
		topLayer.addTexture(t2);
		sprites.add(topLayer);

		this.needsUpload = true;
	}
	
	/**
	 * The steps run in order: bind each sprite's shader and mark the background ready, allocate a
	 * fresh buffer holding both quads' vertices, then bind the program and cache the offset
	 * uniform.
	 */
	public void attachProgram(ShaderProgram s) throws ShaderException {
		this.program = s;
		this.reupload(true);
		this.uploadBuffer(true);
		
		program.bind();
		yOffsetLocation = program.getLocation("uTextureYOffset");
	}

	/**
	 * Sets the layer mode from its name.
	 */
	public void setLayerMode(String mode) {
		// A label that matches no mode stores null.
		this.layerMode = parseLayerMode(mode);
	}
	
	/**
	 * Reads image[0] for layer 0 and image[2] for layer 1, so the array needs at least three
	 * entries; image[1] is not read.
	 */
	public void setImages(String[] image) {
		// The bias is cleared even when the early return below keeps the current images.
		scrollBias = 0;
		// Asking again for the image already on layer 0 keeps the current textures and layer mode.
		if (backgroundName.equals(image[0])) return;
		backgroundName = image[0];
		try {
			Texture b1 = ResourceLoader.loadTexture(image[0], context);
			Texture b2 = ResourceLoader.loadTexture(image[2], context);

			// If a previous swap left layer 0 with two textures, ensureImages() first removes the
			// older one; note that it also unhides the background.
			if (((TextObject) sprites.get(0)).textures.size() > 1) ensureImages();
			((TextObject) sprites.get(0)).addTexture(b1, false);
			((TextObject) sprites.get(1)).addTexture(b2, false);
			// The new textures are appended with addTexture(..., false), so the old ones stay
			// until ensureImages() clears them.
			imagesDirty = true;
		} catch (IOException e) {
			// On a load failure the layer mode and upload flag are left unchanged.
			Log.e(TAG, "Can't load background images: " + e);
			return;
		}
		// New images reset the layer mode.
		this.layerMode = BackgroundLayerMode.BOTH_BEHIND_3D;

		needsUpload = true;
	}

	public void uploadPending() throws ShaderException {
		if (needsUpload) {
			for (TextObject p : (ArrayList<TextObject>) sprites)
				p.bindShader(program);
			needsUpload = false;
		}
		// Sets ready even when nothing needed binding.
		ready = true;
	}

	public void setScrollBias(float b) {
		scrollBias = b;
	}

	public void draw() {
		if (!ready || hidden) return;

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vbo);
		// Only the y axis is scaled; x keeps the quad's -1..1 span.
		Matrix.setIdentityM(transform, 0);
		Matrix.scaleM(transform, 0, 1, 1f/MainRenderer.aspectRatio, 1);

		// Background pass behind the 3D game. Layer 0 uses offsetA, layer 1
		// uses offsetB.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// Depth testing and face culling are turned off so the quads neither hide nor get hidden
		// by depth values left from other draws.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		program.bind();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// Blending is off for layer 0 so it overwrites the frame opaquely.
		GLES20.glDisable(GLES20.GL_BLEND);

		// Layer 0 always draws opaque, behind the 3D game, at offsetA.
		TextObject bottomLayer = (TextObject) sprites.get(0);
		GLES20.glUniform1f(yOffsetLocation, offsetA);
		bottomLayer.draw(transform);

		// Layer 1 is drawn here only in BOTH_BEHIND_3D mode; in
		// FOREGROUND_IN_FRONT_OF_3D mode drawForeground() draws it.
		if (layerMode == BackgroundLayerMode.BOTH_BEHIND_3D) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			TextObject topLayer = (TextObject) sprites.get(1);
			GLES20.glUniform1f(yOffsetLocation, offsetB);
			topLayer.draw(transform);
		}

		// Reset so later draws that use this program read a zero offset.
		GLES20.glUniform1f(yOffsetLocation, 0);
	}

	public void setScrollSpeedY(float s) {
		scrollSpeedY = s;
	}

	public void setScrollSpeedX(float s) {
		scrollSpeedX = s;
	}

	/**
	 * Draw layer 1 of the background on top of the 3D game with alpha.
	 * Only used in FOREGROUND_IN_FRONT_OF_3D mode.
	 */
	public void drawForeground() {
		if (!ready || hidden) return;
		// Any other mode, including null, leaves layer 1 to draw() or skips it.
		if (layerMode != BackgroundLayerMode.FOREGROUND_IN_FRONT_OF_3D) return;

		// Rebinds the buffer and program because the 3D pass drawn between draw() and this call
		// may have changed them.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vbo);
		program.bind();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		TextObject topLayer = (TextObject) sprites.get(1);
		GLES20.glUniform1f(yOffsetLocation, offsetB);
		topLayer.draw(transform);

		GLES20.glUniform1f(yOffsetLocation, 0);
	}

	public void show() {
		hidden = false;
	}

	public void ensureImages() {
		if (imagesDirty) {
			clearLayers();
			imagesDirty = false;
		}
		// Shows the background whether or not any textures were cleared.
		this.show();
	}

	/**
	 * After each layer's first texture is removed, selecting index 0 makes the texture appended by
	 * setImages() the current one.
	 */
	void clearLayers() {
		((TextObject) sprites.get(0)).removeTexture(0);
		((TextObject) sprites.get(0)).selectTexture(0);
		((TextObject) sprites.get(1)).removeTexture(0);
		((TextObject) sprites.get(1)).selectTexture(0);
		// Forces the shader to be rebound on the next uploadPending().
		needsUpload = true;
	}
}
