/*
 * Movement kinds; ALONGZ is the only one.
 */
package com.lorvolia.thelastinvader.enemy;

enum MoveType{
	ALONGZ
}
