/*
 * Stages of a Spawner cycle, from waiting through two creation steps to finished.
 */
package com.lorvolia.thelastinvader.enemy;

enum SpawnState{
	WAITING, CREATING1, CREATING2, FINISHED
}
