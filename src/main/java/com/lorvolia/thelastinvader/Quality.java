/*
 * Three quality levels; GameConfig.quality holds the current one, HIGH by default.
 */
package com.lorvolia.thelastinvader;

public enum Quality
{
	LOW,
	MEDIUM,
	HIGH
}
