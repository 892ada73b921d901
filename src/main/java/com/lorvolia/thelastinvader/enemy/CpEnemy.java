/*
 * An enemy on the map with hit points, optional cloaking, aimed shots from a shared bullet pool,
 * and a death sequence that can spread to linked objects. Each frame, cullAndQueue skips the enemy
 * if it is pooled (state 201) or off camera, then branches on state: 100 runs the death fade and
 * grow, 202 runs a fall, and any other state ticks firing, the controller and collisions. It then
 * adds velocity to the position and prevPos to the rotation angles in pos, where pos[1] is the
 * heading in degrees, and queues the enemy for drawing. kill moves the enemy to state 100, may
 * award score, and passes the death to children through their handleDeathMode. onLoad restores the
 * snapshot state for a replay, and applyShootCondition must run after the map has set
 * shootCondition.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

import java.util.ArrayList;
import java.util.EnumSet;

public class CpEnemy extends MovingMapObject{
	/**
	 * Shared by every enemy and set once through setPool, before any enemy fires. Each fireMode
	 * owns ten consecutive slots, and a bullet in state 201 counts as free.
	 */
	static ArrayList<EnemyBullet> pool;
	private static String TAG2="CpEnemy";
	Material scene;
	/**
	 * inSight starts false, so a shot also needs setInSight(true) or a passing IN_FRONT_OF check
	 * in updateTargeting.
	 */
	boolean inSight=false,canAttack,canTarget=true;
	public float angle;
	int slot;
	UpdateDispatcher controller;
	ArrayList deathHooks;
	SoundId hitEffect;
	float depthOffset;
	boolean receiveSolidNotification;

	float moveSpeed = 4.0f;
	float baseSpeed = moveSpeed;
	float aimOffset;
	/**
	 * Random spin rates for the x and y angles, redrawn on every position change. applyDirection
	 * copies them into prevPos when the enemy dies.
	 */
	float[] randomOffset = new float[3];
	boolean alerted, fellToDeath;
	float timeStep, dropSpeed, gravity, spread;
	float scaleFactor;
	float shotTimer;
	int fireMode;
	float fireChance,fireInterval,fadeRate;
	boolean bounces;
	/**
	 * 0 visible, 1 fading out, 2 cloaked, 3 fading in. Only state 0 counts as uncloaked for
	 * isInSight.
	 */
	int cloakState;
	float cloakChance,uncloakChance;
	boolean chasing, tracking;
	int cloakTimer;
	float fallAccel,fallLimit,invulnTimer;
	
	ObjectRenderer tailMesh;
	
	RendererMode renderMode;
	
	float lifeTimer;
	
	TransitionPhase fadeMode;

	SoundId deathEffect, spawnEffect;

	MovementPattern moveMode;
	
	public ActivationCondition2 shootCondition;

	ScorePickup deathHandler;

	boolean animate;
	
	/**
	 * Score added to the ship for a kill of type 0 or 5, taken from progress when the object is
	 * built. applyBonus raises it.
	 */
	int displayHeight = (int) progress;

	float powerScale;

	/**
	 * Lean: pos[2] follows velocity[0] times this. -1 leaves the z angle alone.
	 */
	float tiltFactor = -1f;

	float radius;

	boolean moveWithPolygons;

	boolean conditionalFire;
	
	/**
	 * Starts disabled, so it does nothing until enable or a parent's behaviour activates it.
	 */
	public CpEnemy(int id, String name) {
		super(id, name);
		spread=1.5f;

		collisionMode = CullMode.ALWAYS_IN;
		canAttack = true;
		interactive = true;

		hitEffect = SoundId.HITENEMY;
		fireMode = 0;
		scaleFactor = 1.2f;
		shotTimer=-1;
		fireChance = 0.03f;
		fireInterval = 50;
		fadeRate = 0.04f;
		cloakChance=0.99f;
		uncloakChance=0.86f;
		cloakTimer = 0;
		fallAccel = 0.1f;
		fallLimit = 50;
		invulnTimer=-1f;
		renderMode = RendererMode.MULTI_RENDERER;
		lifeTimer = 160;
		fadeMode = TransitionPhase.FADE_OUT;
		deathEffect = SoundId.EXPLODE;
		spawnEffect = SoundId.DOOR;
		timeStep=1f/60f;
		dropSpeed = 1f;
		gravity = -0.2f;

		moveMode=MovementPattern.RANDOM;
		shootCondition = ActivationCondition2.ANYTIME;
		powerScale = 1.0f;

		enabled = false;
	}
	private void randomizeOffset() {
		// Each component falls in [-spread/2, spread/2). With the default spread of 1.5 that range
		// is [-0.75, 0.75).
		randomOffset[0]=-spread*0.5f+(float)Math.random()*spread;
		randomOffset[1]=-spread*0.5f+(float)Math.random()*spread;
	}
	public static final void setPool(ArrayList s) {
		pool=s;
	}
	
	/**
	 * Matches on toString. An unknown name returns null, and the setters store that null as it is.
	 */
	static ActivationCondition2 parseTiming(String s){
		for(ActivationCondition2 value:EnumSet.allOf(ActivationCondition2.class)){
			if(value.toString().equals(s)){
				return value;
			}
		}
		return null;
	}

	private static MovementPattern parseMoveMode(String s){
		for(MovementPattern value:EnumSet.allOf(MovementPattern.class)){
			if(value.toString().equals(s)){
				return value;
			}
		}
		return null;
	}

	public void setSpread(float c){
		spread=c;
	}
	
	public void setLifeTimer(float c){
		lifeTimer=c;
		if(lifeTimer>0){
			fadeMode = TransitionPhase.COUNT;
		}
	}
	public void setDropSpeed(float c){
		dropSpeed=c;
	}
	public void setTimeStep(float c){
		timeStep=c;
	}
	
	public void setFallAccel(float a){
		fallAccel=a;
	}
	public void setFallLimit(float a){
		fallLimit=a;
	}
	
	@Override
	public void onLoad(){
		pos[0]=snapshot[0];
		pos[1]=snapshot[1];
		pos[2]=snapshot[2];
		velocity[0]=baseVelocity[0];
 		velocity[1]=baseVelocity[1];
 		velocity[2]=baseVelocity[2];
 		prevPos[0]=lastPos[0];
 		prevPos[1]=lastPos[1];
 		prevPos[2]=lastPos[2];
 		progress=maxProgress;
 		renderer.alphaValue=1;
 		renderer.blendMode = renderer.lastBlendMode;
 		extraRenderer.alphaValue=1;
 		extraRenderer.scale=1;
 		frozen=false;
 		if(fellToDeath){
 			timeStep/=4;
 			fellToDeath=false;
 		}
 		scaleByView();
 		if(behaviour!=null){
 			hasBehavior=true;	
 		}
 		if(!keepAlive){
 			markSurfaceReady();
 		}
 		// kill may have swapped in pivot; this restores the first mesh, so meshes must not be
 		// empty.
 		primaryMesh = (RenderableMesh) meshes.get(0);
	}
	public void setFireChance(float ch){
		fireChance=ch;
	}
	public void setFireInterval(float i){
		fireInterval=i;
	}
	
	
	@Override
	public void resetState(){
		super.resetState();
		if(behaviour!=null){
			behaviour.resetSlaves();
		}
	}
	
	public void setAngle(float a){
		 angle=a;
	}
	/**
	 * Example: 270 gives 270 - floor(450/360)*360 = -90, and -190 gives -190 + 360 = 170.
	 */
	float normalizeAngle(float a){// wraps the angle into [-180,180]
		if(Math.abs(a)>180){
			a = a-(float)Math.floor((a+180)*(1f/360f))*360f;
		}
		
		return a;
	}
	void notifyChildren(){
		if(children!=null){
			for(int i=0;i<children.size();i++){
				((MovingMapObject)children.get(i)).enable();
			}
		}
	}
	boolean isInSight(){
		return inSight&&isUncloaked()&&isInRange();
	}
	/**
	 * A disabled enemy whose parent has a behaviour registers as that behaviour's slave. An enemy
	 * with its own behaviour updates it. Otherwise, once ready, it runs the ship and bullet
	 * collision checks.
	 */
	public void updateController(){
		if(disabled&&parent.hasBehavior){
			MasterBehaviour mb=parent.behaviour;
			mb.onSlaveAdded(this);
		}else if(hasBehavior){
			behaviour.update();
		}else if(ready){
			onCollide();
		}
	}
	public boolean canAct(){
		return isInRange();
	}
	/**
	 * progress turns into the fall clock, counted down from 0 in cullAndQueue. The random x and z
	 * spin rates in [-2, 2) make the body tumble.
	 */
	public void startFall(){
		state=202;
		prevPos[0]=-2+(float)Math.random()*4;
		prevPos[2]=-2+(float)Math.random()*4;
		velocity[1]=-0.2f;
		velocity[2]*=0.5f;
		if(hasBehavior){
			behaviour.tickSlaves();
		}
		progress=0;
	}
	/**
	 * Goes straight to the cloaked state and skips the fade. The 30-unit timer must run out before
	 * updateCloak can uncloak.
	 */
	public void hide(){
		renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
		renderer.alphaValue=0;
		cloakState=2;
		cloakTimer=30;
		renderer.materialOverride = scene;
	}
	
	public float getMoveSpeed() {
		return moveSpeed;
	}

	
	public ObjectRenderer getAttachedMesh() {
		return attachedMesh;
	}
	
	public UpdateDispatcher getController() {
		return controller;
	}
	
	public float getAngle() {
		return angle;
	}
	public float getRadius(){
		return radius;
	}
	public void setRadius(float r){
		radius=r;
	}
	public void setRotateCollisionShapes(boolean b){
		moveWithPolygons=b;
	}

	public void killIfEmpty(){
		if(state==0){
			kill(0);
		}
	}
	boolean isUncloaked(){
		return cloakState==0;
	}
	void applyMeshOffsets(){
		for(int i=0;i<meshes.size();i++){
			renderer.draw((RenderableMesh) meshes.get(i));
		}
	}
	/**
	 * Dimensions averaging 40 give a factor of 1. For example, width 80 and height 40 give a
	 * factor of 1.5 and a scaleFactor of 1.8. extraRenderer.scale is multiplied, not set, so onLoad
	 * sets it to 1 before calling this.
	 */
	public void scaleByView(){
		float a=(width+height)*0.5f;
		float factor = a / 40f;
		extraRenderer.scale *= factor;
		
		scaleFactor = 1.2f;
		scaleFactor *= factor;
	}
	
	/**
	 * velocity[2] is set to gravity first, and only STILL clears it again. Other move modes leave
	 * the x and y velocity as they were.
	 */
	void applyDirection(){
		float r = (float)Math.random();
		velocity[2]=gravity;
		switch (moveMode) {
			case STILL:
				prevPos[1]=0;
				velocity[0] = velocity[1] = velocity[2] = 0;
				break;
			case RANDOM:
				// r also picks the vertical direction. For example, r = 0.3 gives x drift -0.2 and
				// a downward drop, and r = 0.8 gives drift 0.3 and an upward rise.
				velocity[0] = r*1 - 0.5f;
				if(r < 0.5) {
					velocity[1] = -dropSpeed;
				} else {
					velocity[1] = dropSpeed;
				}
				prevPos[0] = randomOffset[0];
				prevPos[1] = randomOffset[1];
				break;
			case DOWN_RANDOM:
				velocity[0] = r*1 - 0.5f;
				velocity[1] = -dropSpeed;
				prevPos[0] = randomOffset[0];
				prevPos[1] = randomOffset[1];
				break;
			case UP_RANDOM:
				velocity[0] = r*1 - 0.5f;
				velocity[1] = dropSpeed;
				prevPos[0] = randomOffset[0];
				prevPos[1] = randomOffset[1];
				break;
			case DOWN:
				velocity[1] = -dropSpeed;
				velocity[0] = 0;
				prevPos[0] = randomOffset[0];
				prevPos[1] = randomOffset[1];
				break;
			default:
				break;
		}
	}
	EnemyBullet acquireFromPool(final float angle, final float speed,final int target){
		return acquireFromPool(angle, speed, target,posY+depthOffset);
	}
	/**
	 * Example: target 2 searches slots 20 to 29 and launches the first free bullet from this
	 * enemy's x and z at the given height. It returns null when all ten are in flight.
	 */
	EnemyBullet acquireFromPool(final float angle, final float speed,final int target, final float offset){
		// each bullet type owns a block of 10 pool slots
		int l=10*target;
		for(int i=l;i<l+10;i++){
			EnemyBullet bul=(EnemyBullet) pool.get(i);

			if(bul.state==201){
				bul.launch(angle, posX, offset, posZ, speed);
				return bul;
			}
		}
		return null;
	}
	void aimAtPlayer(float percentage, float limit){
		MapObject ship=GameManager.ship;
		turnToward(ship.posX, ship.posZ,percentage,limit);
	}
	/**
	 * Sets the turn rate prevPos[1] toward the target's bearing, capped at limit. Example: bearing
	 * 90, heading 0, limit 10 and percentage 0.5 give prevPos[1] = 10, and the polygons turn by 5.
	 */
	void turnToward(float targetX, float targetZ, float percentage, float limit){
		if(percentage==0)return;
	    float deltaX = targetX - posX;
		float angle = (float) Math.toDegrees(Math.atan2(targetZ - posZ, deltaX));
		float currentAngle=normalizeAngle(angle-pos[1]);
		
	    float d = Math.min(Math.abs(currentAngle),limit);

	    float a = 0;
	    if (currentAngle > 0){
	    	a = d *1;
	    	// When one scaled step would pass the bearing, the rate is divided by percentage. For
	    	// example, a gap of 4 with percentage 2 gives a rate of 2.
	    	if(pos[1]+a*percentage>angle){
	    		a/=percentage;
	    	}
	    } else{
	    	a = d *-1;
	    	if(pos[1]+a*percentage<angle){
	    		a/=percentage;
	    	}
	    }
	    
	   prevPos[1]=a;
	   if(moveWithPolygons){
		   rotatePolygons(posX, posZ,a*percentage);
	   }
	}
	@Override
	public void hit(float factor,int effect){
		progress -= factor;

		  if(!hidden){
			  if (delay <0)
				  GameManager.soundEngine.playSound(hitEffect);
			delay =10;
			if(progress<=0){
				kill(effect);
			}
		  }else if(invulnTimer<0){
			  GameManager.soundEngine.playSound(SoundId.HITENEMY_INDESTRUCTIBLE);
			  invulnTimer =100;
		  }
	}
	@Override
	public void cullAndQueue(float time, GameCamera gc){
		if(state==201){
			return;
		}
		visible = isVisibleTo(gc);
		if(!visible){
			return;
		}
		if(!alerted){
			if(alertSound!=null){
				GameManager.soundEngine.playSound(alertSound);
			}
			alerted=true;
		}
		GameLogic.comboCount++;
		switch(state){
			case 100:
				updateFade(time);
				growMesh(time);
				break;
			case 202:
				// After fallLimit units of falling (50 by default) the enemy moves to the dying
				// state. Until then it gains fallAccel downward speed each tick, and its x and z
				// speeds decay by 1% per tick.
				progress-=time;
				if(progress<-fallLimit){
					state=100;
					renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
					// Quadruples the FADE_OUT rate for the death after a fall. At the default 1/60
					// the renderer fades out in 15 time units instead of 60. onLoad undoes it.
					timeStep*=4;
					fellToDeath=true;
					return;
				}else{
					velocity[1]-=fallAccel;
					velocity[0]*=0.99f;
					velocity[2]*=0.99f;
				}
				break;
			default:
				if(!frozen){
					onTick(gc,time);
				}
				if(tracking){
					GameLogic.obstacles[GameLogic.obstacleCount++]=this;
				}
				// Collisions and behaviour run only while time moves, so a paused frame, with time
				// 0, cannot deal damage.
				if(time>0){
					updateController();
				}
				if(delay >0){
					delay -=time;
					renderer.textured=true;
				}else{
						renderer.textured=false;
				}
				invulnTimer-=time;
				if(receiveSolidNotification){
					GameLogic.shots[GameLogic.shotCount++]=this;
				}
				break;
		}
		
		if(!frozen){
			if(!disabled){
				// Frozen enemies neither move nor turn. Disabled ones turn only when
				// rotationLocked is set.
				stepX=time*velocity[0];
				stepY=time*velocity[1];
				stepZ=time*velocity[2];
				translate(stepX, stepY, stepZ);
				pos[0]+=prevPos[0]*time;
				pos[1]+=prevPos[1]*time;
				// Java's % keeps the sign, so the heading stays within (-360, 360), not [0, 360).
				pos[1]%=360f;
				pos[2]+=prevPos[2]*time;
				if(hasBehavior){
					behaviour.updateSlaves(time,gc);
				}
			}else if(rotationLocked){
				pos[0]+=prevPos[0]*time;
				pos[1]+=prevPos[1]*time;
				pos[1]%=360f;
				pos[2]+=prevPos[2]*time;
			}
		}
		
		if(animate){
			GameLogic.enemies[GameLogic.enemyCount++]=this;
		}
		enqueue();
	}
	// ignoreInterval forces cloaking and blocks uncloaking, ignoreChance does the opposite
	void updateCloak(float lt,boolean ignoreInterval,boolean ignoreChance){
		float r=0;
		cloakTimer=(int) (cloakTimer-lt);
		
		switch(cloakState){
			case 0:
				r = (float)Math.random();
				// With cloakChance 0.99, a visible enemy whose timer has expired cloaks with about
				// 1% chance per tick. If it was hit recently (delay above zero), it cloaks on
				// that tick.
				if(!ignoreChance&&(ignoreInterval||(cloakTimer<0&&(r>cloakChance||delay >0)))){
					cloakState=1;
					renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
					GameManager.soundEngine.playSound(SoundId.CLOAK);
				}
				break;
			case 1:
				// At 0.05 per unit, alpha goes from 1 to 0.2 in 16 time units. The scene material
				// then takes over.
				renderer.alphaValue-=lt*0.05f;
				if(renderer.alphaValue<=0.2f){
					cloakState=2;
					cloakTimer=30;
					renderer.materialOverride = scene;
				}
				break;
			case 2:
				// After the 30-unit timer, a cloaked enemy uncloaks with about a 14% chance per
				// tick when uncloakChance is 0.86.
				if(!ignoreInterval&&(ignoreChance||(cloakTimer<0&&Math.random()>uncloakChance))){
					cloakState=3;
					GameManager.soundEngine.playSound(SoundId.UNCLOAK);
				}
				break;
			case 3:
				renderer.alphaValue+=lt*0.05f;
				if(renderer.alphaValue>=1){
					renderer.alphaValue=1;
					renderer.blendMode = BlendMode.BLENDMODE_NONE;
					cloakState=0;
					// The enemy cannot cloak again by chance for 50 units after it becomes fully
					// visible.
					cloakTimer=50;
					renderer.materialOverride=null;
				}
				break;
		}
	}
	
	
	public void setRenderer(Material r) {
		this.scene = r;
	}
	
	@Override
	public void addRenderer(ObjectRenderer r) {
		super.addRenderer(r);
		// Renderers of type 7 are also kept as tailMesh, and a later one replaces an earlier one.
		if(r.getType() == 7){
			tailMesh = r;
		}
	}

	public void setController(UpdateDispatcher controller) {
		this.controller = controller;
	}
	
	public void setBehavior(MasterBehaviour behaviour){
		this.behaviour=behaviour;
		hasBehavior=true;
	}
	
	@Override
	public void attachChild(MovingMapObject o) {
		super.attachChild(o);
		if(behaviour!=null){
			behaviour.releaseSlave(o);
		}
	}

	@Override
	public void collideWith(final Bullet b) {
		b.state=1;
		b.countdown=8;
		hit(b.spawnX,0);
	}
	
	/**
	 * The hooks run in order at the death position, and only for kills of type 0 or 5.
	 */
	public void addDeathHook(Upgrade u){
		if(deathHooks==null){
			deathHooks = new ArrayList<Upgrade>();
		}
		deathHooks.add(u);
	}
	void setRenderMode(RendererMode m){
		renderMode = m;
	}
	void setMoveMode(MovementPattern m){
		moveMode = m;
	}
	
	public void setDeathHandler(ScorePickup deathHandler) {
		this.deathHandler = deathHandler;
	}
	@Override
	void onTick(GameCamera gc, float time){
		if(conditionalFire){
			updateTargeting(time);
		}else{
			tryFire(time);
		}
	}
	/**
	 * Runs once the map has set every attribute: an enemy with a shoot condition other than
	 * ANYTIME checks it (updateTargeting) before each shot instead of firing at will.
	 */
	public void applyShootCondition(){
		conditionalFire = shootCondition != ActivationCondition2.ANYTIME;
	}
	
	@Override
	public void checkCameraDepth(final GameManager g,final int effect) {
		super.checkCameraDepth(g,effect);
		applyBonus(effect);
	}
	void applyToChildren(final ShadowManager su){
		for(int i=0;i<meshes.size();i++){
			renderer.drawSimple((RenderableMesh) meshes.get(i),su,interactive);
		}
	}
	
	public void setSpawnEffect(SoundId m){
		spawnEffect = m;
	}
	public void setHitEffect(SoundId m){
		this.hitEffect = m;
	}
	public ObjectRenderer attachedMesh;
	public void attachMesh(ObjectRenderer m){
		attachedMesh=m;
		// Gives the attached mesh a random yaw from 0 to 360 degrees at the current position.
		float coords[] = new float[]{0,(float) (Math.random() * 360),0};
		attachedMesh.updateMatrices(posX, posY, posZ, coords);
	}
	
	/**
	 * Links both ways, and each side is told of the other. Linking the same pair twice adds each
	 * one twice.
	 */
	public void linkWith(MovingMapObject other){
		if(children==null){
			children = new ArrayList<>();
		}
		children.add(other);
		onLinked(other);
		if(other.children==null){
			other.children = new ArrayList<>();
		}
		other.children.add(this);
		other.onLinked(this);
	}
	@Override
	public void onPositionChanged(float[] position, float[] rotation) {
		super.onPositionChanged(position, rotation);
		randomizeOffset();
		if(behaviour!=null){
			behaviour.checkSlaves();
		}
	}
	public void setDeathEffect(SoundId d){
		deathEffect = d;
	}
	@Override
	public boolean isCollidable(){
		return canTarget&&isInRange();
	}
	@Override
	public void markSurfaceReady() {
		super.markSurfaceReady();
		if(behaviour!=null){
			behaviour.deactivateSlaves();
		}
	}
	@Override
	public void handleDeathMode(int eid){
		switch (activationCondition) {
			case ACTIVATE:
				break;
			case ACTIVATE_IF_INACTIVE:
				if(state==201&&progress>0){
					state=0;
					break;
				}
				return;
			case KILL_ME:
				kill(eid);
				return;
			case KILL_ME_IF_STILL_SLAVED:
				if(disabled){
					kill(eid);
				}
				return;
			case KILL_ME_LINKED:
				// Kill type 3 makes onDeath skip this enemy's parent, which is already dying. Type
				// 4 skips all of this enemy's children.
				kill(3);
				return;
			case KILL_ME_LINKED_NO_SLAVE_ACTIVATE:
				kill(4);
				return;
			case DEACTIVATE:
				markSurfaceReady();
				disabled=false;
				return;
			case FALL:
				disabled=false;
				startFall();
				return;
			default:
				return;
		}
		enable();
	}
	public boolean canTargetOther(final GameCamera camera){
		return canAttack&&isVisibleTo(camera);
	}
	@Override
	public void scaleCore(float s) {
		super.scaleCore(s);
		if(attachedMesh!=null){
			attachedMesh.scale=s;
		}
	}
	
	public void setMoveModeByName(String m){
		moveMode = parseMoveMode(m);
	}
	public void setActivationByName(String m){
		shootCondition = parseTiming(m);
	}
	/**
	 * Example: with effect 2, an enemy with progress 100 ends up with 100 * scaleLevel2 + 40 hit
	 * points and is worth 50 more score. Any other effect value changes nothing.
	 */
	void applyBonus(int effect){
		switch (effect) {
			case 0:
				break;
			case 1:
				progress *= Difficulty.scaleLevel1;
				progress += 25;
				displayHeight+=20;
			break;
		case 2:
			progress *= Difficulty.scaleLevel2;
			progress += 40;
			displayHeight+=50;
			break;
			
		case 3:
			progress *= Difficulty.scaleLevel3;
			progress += 50;
			displayHeight+=60;
			break;
		}
	}
	protected void onDeath(int eid){
		// 4 leaves the children alone, 3 spares the master that is dying with us
		if(children!=null&&eid!=4){
			for(int i=0;i<children.size();i++){
				MovingMapObject mo = (MovingMapObject) children.get(i);
				if(eid!=3||mo!=parent){
					mo.handleDeathMode(eid);
				}
			}
		}
		// A controller takes the place of the death handler, so the handler runs only when no
		// controller is set.
		if(controller!=null){
			controller.end(this,eid);
		}else if(deathHandler!=null){
			deathHandler.spawnFrom(this);
		}
		
		if (eventMap!=null){
			Event e=(Event) eventMap.get(DespawnCondition.ONDEATH);
			if(e!=null){
				e.run(GameManager.getInstance());
				// Removing the event after it runs makes it fire once, even after a reload.
				eventMap.remove(DespawnCondition.ONDEATH);
			}
		}
	}

	/**
	 * Sets state 100, which cullAndQueue then drives through updateFade and growMesh. With an
	 * attached mesh, that mesh becomes the renderer. Otherwise the blend mode is switched so the
	 * alpha fade shows.
	 */
	public void kill(int eid){
		disabled=false;
		state=100;
		frozen=false;
		GameManager.soundEngine.playSound(deathEffect);
		
		if(attachedMesh!=null){
			renderer = attachedMesh;
		}else if(timeStep>0){
			renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
		}
		renderer.textured=false;
		delay =0;
		if(pivot!=null){
			// onLoad sets the first mesh back as primary, which undoes this swap.
			primaryMesh = pivot;
		}
		if(super.slot!=-1){
			updateLinkedChild();
		}
		renderer.setTextureOffset(0,0);
		applyDirection();
		// only these kill types award the score and run the death hooks
		if(eid==0||eid==5){
			GameManager.ship.addScore(displayHeight);
			if(deathHooks!=null){
				for(int i = 0; i < deathHooks.size(); i ++){
					((Upgrade) deathHooks.get(i)).onHitAt(posX,posY, posZ);
				}
			}
		}
		onDeath(eid);
	}
	public void setFireMode(int fireMode) {
		this.fireMode = fireMode;
	}
	/**
	 * Values other than 1 and 2 are logged and leave moveMode unchanged.
	 */
	public void setDieDirection(int angle){
		MovementPattern m;
		switch (angle) {
			case 1:
				m=MovementPattern.DOWN_RANDOM;
			break;
			
			case 2:
				m=MovementPattern.UP_RANDOM;
				break;
			default:
				Log.e(TAG2, "Invalid die direction:"+angle);
				return;
		}
		setMoveMode(m);
	}
	/**
	 * maxProgress is what reset (onLoad) restores.
	 */
	public void setHp(int h){
		progress=h;
		maxProgress = (int) progress;
	}
	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
	
	
	@Override
	public void updateRenderers() {
		super.updateRenderers();
		if(attachedMesh!=null){
			attachedMesh.locateUniforms();
		}
	}
	public void setAnimateMeshes(boolean animate) {
		Log.w(TAG2, "setAnimateMeshes legacy called: "+animate);
		if(animate){
			setRenderMode(RendererMode.ANIMATED);
		}else{
			Log.e(TAG2, "setAnimateMeshes: "+animate);
		}
	}
	public void setInSight(boolean inSight) {
		this.inSight = inSight;
	}
	/**
	 * COUNT waits out lifeTimer, and FADE_OUT lowers alpha by timeStep per unit, which takes 60
	 * units at 1/60. Both finish by returning the enemy to the pool state 201.
	 */
	void updateFade(float time){
		switch (fadeMode) {
		
			case COUNT:
				lifeTimer-=time;
				if(lifeTimer<0){
					state=201;
				}
				break;
	
			case FADE_OUT:
				renderer.alphaValue-=timeStep*time;
				if(renderer.alphaValue<=0){
					state=201;
				}
				break;
			default:
				break;
		}
	}
	public void setChasing(boolean chasing) {
		this.chasing = chasing;
	}
	/**
	 * The burst grows by 0.2 per unit until it passes scaleFactor. It then grows by 0.1 per unit
	 * while alpha drops by fadeRate, which at 0.04 means 25 units to vanish. Example: starting at
	 * scale 1 with scaleFactor 1.2, fading begins on the third step.
	 */
	void growMesh(float time){
		if(extraRenderer.scale>scaleFactor){
			extraRenderer.alphaValue-=fadeRate*time;
	    	extraRenderer.scale=(float)(extraRenderer.scale+(double)time*0.1f);
    	}else{
    		extraRenderer.scale+=0.2f*time;
    	}
	}
	/**
	 * Turning it on also registers the enemy in the enemies list each frame. Turning it off leaves
	 * animate as it was.
	 */
	public void setInvulnerable(boolean b) {
		hidden=b;
		if(b){
			setAnimate(true);
		}
	}
	
	/**
	 * With the defaults, a shot happens on about 3% of in-sight ticks once the timer has passed
	 * zero. The 50-unit interval restarts even when no pool slot was free.
	 */
	void tryFire(float time){
		if(time==0)return;
		shotTimer-=time;
		if(isInSight()){
			if(shotTimer<0&&Math.random()<fireChance){
				float angle=pos[1]+aimOffset;
				acquireFromPool(angle, velocity[2],fireMode);
				shotTimer=fireInterval;
			}
		}
	}
	public void setBounces(boolean bounces) {
		this.bounces = bounces;
	}
	public void setLean(float lean) {
		tiltFactor = lean;
	}
	
	void updateCloakTimer(float t){
		if(chasing&&t!=0){
			updateCloak(t, false, false);
		}
	}
	public void setReceiveSolidNotification(boolean receiveSolidNotification) {
		this.receiveSolidNotification = receiveSolidNotification;
	}
	
	void updateTargeting(float time){
		switch (shootCondition) {
		case ANYTIME:
			break;
		case IN_FRONT_OF_AND_PARENT_MOVING:
			float[] velocity=parent.velocity;
			// When the parent is moving, this case falls through to the IN_FRONT_OF check. When it
			// is not moving horizontally, the enemy holds fire.
			if(velocity[0]==0&&velocity[2]==0){
				return;
			}
		case IN_FRONT_OF:
			// only fire while the player is in front of the facing direction
			float _x,_z;
			double angle=(float)Math.toRadians(pos[1]+aimOffset);
			_x=(float) Math.cos(angle);
			_z=(float) Math.sin(angle);
			MapObject ship=GameManager.ship;
			// A positive dot product means the ship is less than 90 degrees from the aim
			// direction. Example: with heading 0 and the ship at a larger x, the enemy fires.
			float dot=
				_x*(ship.posX-posX)+
				_z*(ship.posZ-posZ);
			if(dot >0){
				inSight=true;
			}else {
				inSight=false;
				return;
			}
			break;
		default:
			break;
		}
		tryFire(time);
	}
	
	
	public void setStill(boolean still) {
		setMoveMode(still?MovementPattern.STILL:MovementPattern.RANDOM);
	}
	@Override
	public void draw(){
		if(state!=100){
			renderer.draw(primaryMesh);
		}else{
			
			renderer.draw(primaryMesh);
			if(extraRenderer.alphaValue>0){
				extraRenderer.updateMatrices(posX, posY, posZ, pos);
				extraRenderer.draw(mesh);
			}
		}
	}
	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}
	public void setMoveSpeed(float c){
		this.moveSpeed = c;
		this.baseSpeed = moveSpeed;
	}
	public void setAimOffset(float c){
		aimOffset = c;
	}
	/**
	 * A positive overlap with the ship damages the enemy by that amount. Otherwise, an in-range
	 * enemy checks each live bullet and stops once a hit has changed its state from 0, for example
	 * on a kill.
	 */
	@Override
	void onCollide() {
		float distance=GameManager.ship.onCollide(this);
		if(distance>0){
			hit(distance, 1);
		}else if(!canAct()){
			return;
		}else{
			for(int i=0;i<GameManager.ship.activeBulletCount;i++){
				Bullet b= GameManager.ship.activeBullets[i];
				if(b.state==0){
					if(collides(b)){
						collideWith(b);
						if(state!=0){
							return ;
						}
					}
				}
			}	
		}
	}
	public void setDamageScale(final float damage) {
		powerScale = damage;
	}
	@Override
	public void enable() {
		switch (slaveAction) {
			case UNSLAVE:
				break;
			case ACTIVATE:
				state=0;
				break;
			case KILL_ME:
				kill(0);
				return;
			case KILL_ME_IF_STILL_SLAVED:
				if(disabled)kill(0);
				return;
			case DEACTIVATE:
				markSurfaceReady();
				return;
			default:
				return;
		}
		disabled=false;
	}
	public void setPhaseOffset(float offset) {
		depthOffset=offset;
	}
}
