package com.lorvolia.thelastinvader.screen;

enum BackgroundLayerMode {
	/**
	 * Both layers are drawn behind the 3D game, with layer 1 alpha-blended
	 * over layer 0.
	 */
	BOTH_BEHIND_3D("BOTH_BEHIND_3D"),
	/**
	 * Layer 0 is drawn behind the 3D game. Layer 1 is alpha-blended in front
	 * of the 3D game.
	 */
	FOREGROUND_IN_FRONT_OF_3D("FOREGROUND_IN_FRONT_OF_3D"),
	/**
	 * Only the first background layer is drawn.
	 */
	BACKGROUND_1_ONLY("BACKGROUND_1_ONLY");

	/**
	 * The label equals the constant's name; parseLayerMode matches incoming mode strings against
	 * it exactly, case included.
	 */
	private String label;

	private BackgroundLayerMode(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
