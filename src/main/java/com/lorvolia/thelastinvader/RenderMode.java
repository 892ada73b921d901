package com.lorvolia.thelastinvader;

/**
 * How a TextObject draws its textures: every visible one, or only the current one.
 */
public enum RenderMode
{
	RENDER_ALL,
	RENDER_CURRENT_ONLY;
}
