/*
 * Converts pixel touch positions into the clip-space units the sprites use, and builds digit
 * sprites that share one cached numbers texture.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;

import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.TextObject;

public class ScreenCoords {
	/**
	 * Maps 0..screenWidth onto -1..1, so x 250 of width 1000 gives 0.25*2-1 = -0.5.
	 */
	public static float toClipX(float screenX, float screenWidth) {
		return (screenX / screenWidth) * 2f - 1f;
	}

	/**
	 * Y is flipped and spans plus or minus the aspect ratio a: y 0 maps to a, screenHeight to -a,
	 * and the middle row to 0.
	 */
	public static float toClipY(float screenY, float screenHeight) {
		float height = MainRenderer.getAspectRatio();
		return -(2f * height * (screenY / screenHeight) - height);
	}

	public static TextObject createNumberSprite(float x, float y, float w, float h, Context c) {
		TextObject numberText = new TextObject(x, y, w, h, 1f / 16f);
		numberText.addTexture(ImageCache.getImage(c, R.drawable.numbers));
		return numberText;
	}
}
