/*
 * Enemy projectile. It stays in state 201, which makes cullAndQueue return at once, until launch
 * places it, sets its velocity and sound, and moves it to state 0. Each frame cullAndQueue culls
 * it, counts down its lifetime, ticks and moves it on X and Z, queues it and adds it to
 * GameLogic.shots. kill sets state 100, where the main renderer fades, the extra renderer grows
 * and fades, and draw switches to the extra mesh. copyFrom prepares it from a template bullet.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderType;

import java.util.ArrayList;

public class EnemyBullet extends CpEnemy {

	private static String logTag =  " CpEnemyBullet";
	float timeToLive;
	public int hitCount=0;
	float speed;
	SoundId fireSound = SoundId.ENEMYBULLET0;
	
	int burstCount=20;
	boolean filterEnabled=true;
	
	public EnemyBullet(int typeId, String name)
	{
		super(typeId, name);
		// State 201 keeps it idle until launch.
		state=201;
		powerScale=20;
		progress=20;
		// scaleFactor is the size at which the death effect starts fading, and fadeRate is how
		// much alpha it loses per frame after that.
		scaleFactor=1.1f;
		fadeRate=0.1f;
		group=Difficulty.DEFAULT_GROUP;
		collisionMode = CullMode.ALWAYS_IN;
		radius=4.5f;
		angle=90f;
		flipped=true;
		interactive = false;
	}	
	
	@Override
	public boolean canAct() {
		return false;
	}

	public void launch(float angleDegrees,float startX,float startY,float startZ, float initialSpeed)
	{
		moveTo(startX,startY,startZ);
		delay=-1;
		pos[1]=angleDegrees;
		speed=initialSpeed;
		// Launch speed adds along Z. For angle 90, radius 4.5 and initialSpeed 1, Z velocity
		// is 5.5 and X is about 0.
		velocity[2]=(float) (initialSpeed+radius*Math.sin(Math.toRadians(angleDegrees)));
		velocity[0]=(float) (radius*Math.cos(Math.toRadians(angleDegrees)));
		// angle is reused as lifetime in time units; HomingBullet sets 750.
		timeToLive=angle;
		state=0;
		extraRenderer.alphaValue=1f;
		renderer.alphaValue=1f;
		extraRenderer.scale=renderer.scale;
		disabled=false;
		// The slot is kept so the sound can be stopped when the bullet is killed or goes
		// offscreen.
		slot = GameManager.soundEngine.playSoundFull(fireSound);
	}
		
	@Override
	public void cullAndQueue(float timeScale,GameCamera cam)
	{
		if(state==201) return;
		
		visible=isVisibleTo(cam);
		
		// An offscreen bullet stops its sound and calls markSurfaceReady without moving further.
		if(!visible)
		{
			GameManager.soundEngine.stopSound(fireSound, slot);
			markSurfaceReady();
			return;
		}
										
		if(state==100) 
		{
			// The main alpha drops by timeStep per frame, not by timeScale.
			renderer.alphaValue-=timeStep;
			if(renderer.alphaValue<=0){
				markSurfaceReady();				
			}else
			{
				//grow the death effect, fading once it passes scaleFactor
				if(extraRenderer.scale>scaleFactor)
				{
					extraRenderer.alphaValue-=fadeRate;
					extraRenderer.scale=(float)(extraRenderer.scale+(double)0.1f);
				}else
				{
					extraRenderer.scale+=0.2f;
				}
				
				MainRenderer.drawables[MainRenderer.drawCount++] = this;
			}
			return;
		}
		
        timeToLive-=timeScale;
        // An expired bullet is killed with 2 and is neither queued nor listed this frame.
        if(timeToLive<0){
        	kill(2);
        	return;
        }   
		
        // A disabled bullet skips ticking and movement but is still queued and listed. Y velocity
        // is never applied.
        if(!disabled){        
	        onTick(cam,timeScale);
			translate(velocity[0]*timeScale, 0, velocity[2]*timeScale);
        }		
        
        // The controller is updated only while time advances.
        if(timeScale>0) updateController();
        enqueue();     
        
        //add to shots list
        GameLogic.shots[GameLogic.shotCount++]=this;
	}
		
	@Override
	public void render(ShadowManager shadowManager)
	{
		// filterEnabled is cleared in onPositionChanged for any blend mode other than NONE, which
		// skips super.render.
		if(filterEnabled) super.render(shadowManager);		
	}	
	
	public void copyFrom(EnemyBullet carousel){
		ArrayList<Polygon> zenPolys = new ArrayList<Polygon>();
		// Only the template's first polygon is used, through a new Polygon built from it.
		zenPolys.add(new Polygon((Polygon)carousel.polygons.get(0)));	
		
		setPolygons(zenPolys);
		
		setScale(carousel.getRenderer().scale);
		setRadius(carousel.getRadius());
		setAngle(carousel.getAngle());
		// Bounds are computed after the polygons and scale are set, so they match the new size.
		computeBounds();
		drawAt();

		// A missing sound is logged but still assigned.
		if(carousel.fireSound==null) Log.e(logTag,"template.mFireSoundEffect=null, "+carousel.objectName+", template.type="+carousel.typeId);
		setFireSound(carousel.fireSound);

	     float animationAmount = carousel.getRenderer().getAnimationAmount();
	     
	     getRenderer().setAnimationAmount(animationAmount);
	     // An animated bullet that uses LIGHTNOSPECULAR is switched to the cached LIGHT program.
	     if(animationAmount>0 && getRenderer().getShaderProgram().getProgramType() == ShaderType.LIGHTNOSPECULAR){
	    	 getRenderer().setShaderProgram(ShaderManager.getOrCreateCached(ShaderType.LIGHT));
	     }
		setController(carousel.controller);
	}
	
	@Override		
	public void onPositionChanged(float[]old,float[]newPos){
		super.onPositionChanged(old, newPos);
		
		if(renderer.blendMode!=BlendMode.BLENDMODE_NONE) filterEnabled=false;
    }	
	
	/**
	 * Needed for launch
	 */
	public void setFireSound(SoundId sound) {
		fireSound=sound;
		
		if(fireSound==null)
		{
			Log.e(logTag,"mFireSoundEffect==null, "+objectName);
		}
	}
	
	@Override
	public void kill(int dmg)
	{
		// kill does not remove the bullet. State 100 starts the fade run by cullAndQueue and draw.
		state=100;
		progress=0f;
		hitCount=50;
		GameManager.soundEngine.stopSound(fireSound, slot);
	}
	
	@Override
	public void draw()
	{
		ObjectRenderer renderer;
		RenderableMesh mesh;
		if(state==100)
		{
			// The extra renderer is moved to the current position before the death mesh is drawn,
			// while live bullets draw meshes.get(0).
			extraRenderer.updateMatrices(posX,posY,posZ,pos);
			renderer=extraRenderer;
			mesh=this.mesh;
		}else
		{
			renderer=this.renderer;
			mesh=(RenderableMesh)meshes.get(0);
		}
		
		renderer.draw(mesh);
	}

	@Override
	void onCollide(){		
		// The bullet is killed only when the ship's onCollide returns a positive value.
		if(GameManager.ship.onCollide(this)>0){
			kill(1);
		}
	}
}
