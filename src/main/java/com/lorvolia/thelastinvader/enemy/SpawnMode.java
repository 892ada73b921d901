/*
 * Spawn timing modes; toString gives the label that Spawner.findSpawnMode matches against.
 */
package com.lorvolia.thelastinvader.enemy;

enum SpawnMode{
	INTERVAL("INTERVAL"),
	INTERVAL_ONCE_MASTER_CANCREATE("INTERVAL_ONCE_MASTER_CANCREATE");
	private final String label;

	private SpawnMode(String label){
		this.label=label;
	}
	
	@Override
	public String toString(){return label;}
}
