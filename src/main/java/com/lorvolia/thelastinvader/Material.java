package com.lorvolia.thelastinvader;

import java.util.ArrayList;

/**
 * A named surface: its textures, colour and self-illumination. A blended material mixes its
 * first two textures by vertex weight; otherwise several textures are the frames of an
 * animation, shown in turn for animationFrequency draws each.
 */
public class Material {
	public String name;
	public Texture texture;
	public ArrayList textures = new ArrayList();
	public boolean useSecondTexture = false;
	public float[] color = new float[] { 1, 1, 1 };
	public float[] selfIllumination = new float[] { 0, 0, 0 };
	private Material base;
	private int animationFrequency = 0;
	/**
	 * How many times the animation runs before it stays on its last frame; 0 runs it forever.
	 */
	private int repeats = 0;
	private int frame = 0;
	private int frameTicks = 0;
	private int runs = 0;

	public Material(String name) {
		this.name = name;
	}

	/**
	 * A custom copy: same name, textures and settings, but it starts without the base's
	 * self-illumination unless retainSelfIllumination is called.
	 */
	public Material(Material base) {
		this.base = base;
		this.name = base.name;
		this.textures.addAll(base.textures);
		this.texture = base.texture;
		this.useSecondTexture = base.useSecondTexture;
		this.color = base.color.clone();
		this.animationFrequency = base.animationFrequency;
		this.repeats = base.repeats;
	}

	public void retainSelfIllumination() {
		if (base != null)
			this.selfIllumination = base.selfIllumination.clone();
	}

	public void setTexture(Texture t) {
		clearTextures();
		addTexture(t);
	}

	public void addTexture(Texture t) {
		textures.add(t);
		if (texture == null)
			texture = t;
	}

	public void clearTextures() {
		textures.clear();
		texture = null;
		reload();
	}

	public void setBlended(boolean blended) {
		this.useSecondTexture = blended;
	}

	public void setAnimationFrequency(int frequency) {
		this.animationFrequency = frequency;
	}

	public void setRepeats(int repeats) {
		this.repeats = repeats;
	}

	public int getFrameCount() {
		return textures.size();
	}

	/**
	 * The index of the frame now shown.
	 */
	public int getFrame() {
		return frame;
	}

	/**
	 * Restarts the animation on its first frame.
	 */
	public void reload() {
		frame = 0;
		frameTicks = 0;
		runs = 0;
		if (!textures.isEmpty())
			texture = (Texture) textures.get(0);
	}

	/**
	 * Called once per draw: advances the animation and makes the current frame the main texture.
	 */
	public void prepare() {
		int count = textures.size();
		if (useSecondTexture || animationFrequency <= 0 || count < 2)
			return;
		if (repeats > 0 && runs >= repeats)
			return;
		if (++frameTicks >= animationFrequency) {
			frameTicks = 0;
			if (++frame == count) {
				runs++;
				frame = (repeats > 0 && runs >= repeats) ? count - 1 : 0;
			}
			texture = (Texture) textures.get(frame);
		}
	}
}
