/*
 * Holds 20 particles fanned around a circle. It stays dormant in state 201 until activate places
 * it and restarts the particles. Each frame it then queues itself and updates them until none is
 * alive.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.renderer.ParticleDrawable;

public class ParticleSpray extends MovingMapObject{
	Particle particles[];
	int count;
	float angleStep;
	
	public ParticleSpray(int textureId, String objectName) {
		super(textureId, objectName);
		particles = new Particle[20];
		count = particles.length;
		// Integer division: 360/20 gives 18 degrees between particles, starting from a random
		// angle of 0 to 45.
		angleStep = (360/count);
		float startAngle = (float)(Math.random()*45);
		
		// the texture id selects how the particles move
		for(int s=0;s < count;++s){
			Particle p;
			
			if(textureId == 19){
				p = new TimedParticle();
			}
			else{
				p = new Particle();
			}
			
			particles[s] = p;
			
			if(textureId == 14){
					p.spawn(startAngle + s*angleStep, false);
					// Width is set after spawn here, so this spawn's speed still uses the default
					// width.
					p.setWidth(7);
			}
			else if(textureId == 15 || textureId == 19){
				p.spawnWithSpin(startAngle + s*angleStep, true, true);
			}
			else if(textureId == 23){
				p.spawnWithSpin(startAngle + s*angleStep, true, true);
				p.setGravity(0.18f);
			}
			else{
				p.spawn(startAngle + s*angleStep, true);
			}
		}
		
		this.state = 201;
	}
	
	@Override
	public void cullAndQueue(float gamemove, GameCamera g){
		if(state == 201){
			return;
		}
		
		enqueue();
		
		int deadParticles = 0;
		
		for(int s=0;s < particles.length;++s){
			// update returns 1 for each live particle, so this sum counts the ones still alive.
			deadParticles += particles[s].update(gamemove);
		}
		
		if(deadParticles == 0){
			state = 201;
		}
	}

	
	public void activate(float x, float y, float z){
		state = 0;
		posX = x;
		posY = y;
		posZ = z;
		
		for(int s=0;s < particles.length;++s){
			particles[s].reset();
		}
	}
	
	@Override
	public void draw(){
		((ParticleDrawable)renderer).renderParticles((RenderableMesh)meshes.get(0), particles);
	}

}
