/*
 * Two batching choices; GameConfig.batchMode holds the current one, INDIVIDUAL by default.
 */
package com.lorvolia.thelastinvader;

public enum BatchMode
{
	INDIVIDUAL,
	ONE_BIG_ONE;
}
