/*
 * Simulates one particle. spawn sets an outward speed from an angle, an upward speed and a
 * lifetime. update moves it each frame, applying gravity to y and either spin or a pulse wave
 * until life runs out. reset restarts it at the origin with fresh life but keeps its horizontal
 * velocity.
 */
package com.lorvolia.thelastinvader.enemy;

public class Particle{
	public float x = 0;
	public float y = 0;
	public float z = 0;

	float width;
	float height;
	float halfWidth;
	float size;
	
	float gravity = 0.3f;
	float velocity[] = new float[3];

	boolean vertical = true;
	
	float spinRange = 8.5f;
	float spinSpeed[] = new float[3];
	
	public Particle(){
		
		setWidth(2);
		setHeight(8);
		
		rotation[0] = 0;
		rotation[1] = 0;
		rotation[2] = 0;
	}
	
	public float[] rotation = new float[3];
	protected boolean spinning = false;

	// sine of the pulse phase
	public float wave;
	
	public float life = 110f;

	public void reset(){

		this.x = 0;
		this.y = 0;
		this.z = 0;

		// Life ranges from 55 to 110, plus 40 for non-vertical particles.
		life = 55 + 55*(float)Math.random();

		if(vertical){
			velocity[1] = (float)(Math.random()*height);
		}
		else{
			life+=40;
		}
		
	}
	
	public void setGravity(float grav){
		this.gravity = grav;
	}
	
	public void spawn(float activationAngle, boolean allowVertical){
		this.vertical = allowVertical;
		
		float lifetime = (float)Math.random();
		
		// Speed lies between size and width: the default width 2 gives 1 to 2.
		float speed = (float)(width - size*Math.random());
		
		velocity[0] = (float)Math.cos(Math.toRadians(activationAngle))*speed;
		velocity[2] = (float)Math.sin(Math.toRadians(activationAngle))*speed;

		phase = 2.984513f * lifetime;
		
		life = 55 + 55*lifetime;

		
		if(vertical){
			// halfWidth is height minus 2, so the default height 8 gives an upward speed of 2 to
			// 8.
			velocity[1] = (float)(Math.random()*halfWidth) + 2;
		}
		else{
			life+=40;
		}
	}

	public void spawnWithSpin(float activationAngle, boolean alowVertical, boolean spin){
		if(spin){
			spinning = true;
			
			
			float spinRate = (float)Math.random();
			// Falls between minus and plus half of spinRange, that is -4.25 to 4.25 by default.
			spinSpeed[0] = -spinRange*0.5f + (spinRange)*spinRate;
			
			if(spinRate < 0.6){
				spinRate = (float)Math.random();
				spinSpeed[1] = -spinRange*0.5f + (spinRange)*spinRate;
			}
			
			spinRate = (float)Math.random();
			float check = (float)Math.random();
			if(spinRate > 0.5){
				rotation[0] = 90.0f*check;
				if(check < 0.5f){
					rotation[2] = 90.0f*spinRate;
				}
			}
		}
		
		spawn(activationAngle, alowVertical);
	}
	
	void setHeight(float height){
		this.height = height;
		this.halfWidth = this.height-2;
	}
	
	public void setWidth(float width) {
		this.width = width;
		size = width/2;
	}

	public int update(float gamemove){

		life -= gamemove;
		
		// Returns 0 when dead and 1 when alive, so callers can sum live particles.
		if(life < 0){
			return 0;
		}
		
		
		
		
		
		x += velocity[0]*gamemove;
		z += velocity[2]*gamemove;
		
		if(spinning){
			rotation[0] += spinSpeed[0]*gamemove;
			rotation[1] += spinSpeed[1]*gamemove;
			
		}
		else{
			// Phase steps by 0.1 per call whatever gamemove is, and wraps back to its top value.
			phase -= 0.1f;
			if(phase < 0.031415924f){
				phase = 2.984513f;
			}
			wave = (float)Math.sin(phase);
		}
		
		if(vertical){
			y += velocity[1]*gamemove;
			
			// gravity affects y only
			if(velocity[1] > -20){
				// Stops adding downward speed once velocity reaches -20, capping the fall rate.
				velocity[1] -= gravity*gamemove;
			}
		}
		

		return 1;
	}

	public float phase;
	
}
