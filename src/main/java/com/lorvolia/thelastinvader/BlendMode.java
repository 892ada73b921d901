/*
 * Blending choices; GameConfig.blendMode holds the current one, BLENDMODE_NONE by default.
 */
package com.lorvolia.thelastinvader;

public enum BlendMode
{
	BLENDMODE_NONE,
	BLENDMODE_ADDITIVE,
	BLENDMODE_BLEND,
	BLENDMODE_BLEND_NO_DEPTHMASK;	
}
