/*
 * Blink modes for lights. toString returns the label, which is spelled the same as the constant
 * name.
 */
package com.lorvolia.thelastinvader.enemy;

enum BlinkMode{
	ALWAYS_ON("ALWAYS_ON"),
	FLASH("FLASH");
	
	String label;
	private BlinkMode(String label){
		this.label=label;
	}
	
	public String toString(){
		return label;
	}
	
}
