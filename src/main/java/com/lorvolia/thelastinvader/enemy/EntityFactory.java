/*
 * Builds a game map object from a numeric type id and readies it for drawing. The switch in create
 * picks the concrete class and, for many ids, attaches a renderer from RendererFactory built with
 * the game manager's camera controller, then sets blend mode, draw group and renderer settings.
 * Some ids also build a companion light by calling create again with id 16, link it to the new
 * object and add it to gameManager.stage, so the stage must exist for those ids. Several branches
 * take a mesh from the target entity, which must be set beforehand. The helpers initSprite,
 * addGlow and addLight hold setup that several ids share.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.renderer.GlowRenderer2;
import com.lorvolia.thelastinvader.renderer.RendererFactory;

/**
 * This factory is responsible for returning various types of map objects and enemies.
 * Each object requires a set of renderers and those are also set here.
 *
 */
public class EntityFactory {
	
	//This is a bit of a mess...
	public static MapObject create(int phase, int id, String name, GameManager gameManager) {	
		// Each branch assigns e. The shared tail below then writes the phase onto whatever object
		// was built.
		MapObject e;
		// Holds the companion light built by the recursive create call in the branches for 103,
		// 274 and 1003.
		FlashingEnemy light;
		// Ids fall into separate numeric ranges: below 100, 100 to 109, 200 to 281, 700, and 1000
		// to 1016. Ids that share a class are grouped as stacked case labels. Any id without a
		// label reaches the default branch.
		switch (id) {
			// The GlowRenderer2 cast depends on renderer type 2 from RendererFactory producing a
			// GlowRenderer2. Every cast of that kind below follows a type 2 renderer.
			case 1: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((GlowRenderer2)e.renderer).setTextureOffset(0, 0.002f);
				e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				e.group = 900;
				break;	
			case 2: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				e.group = 1900;
				break;	
			case 3: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((GlowRenderer2)e.renderer).setZooming(true);
				e.group = 900;
				break;	
			case 4: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				e.renderer.blendMode = BlendMode.BLENDMODE_BLEND;
				break;
			case 5: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				e.group = 900;
				// Here depth writing is turned off on the renderer, instead of choosing a blend
				// mode as the neighbouring branches do.
				e.renderer.setDepthWrite(false);
				break;								
			case 6: e = new RangeCheckedSprite(id, name);					
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;	
			case 7: e = new TargetingEnemy(id, name);					
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;	
			case 8: e = new CompositeEnemy(id, name);					
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;
			case 9: e = new WindTrigger(id, name);					
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;
			case 10: e = new MovingMapObject(id, name); e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));					
				break;		
			case 11: e = new MapObject(id, name); e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				e.renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				break;
			// Ids 12, 13 and 14 build identical objects: a ParticleSpray with renderer type 9 in
			// group 100000.
			case 12: case 13: case 14: e = new ParticleSpray(id, name); e.addRenderer(RendererFactory.createRenderer(9, gameManager.getCameraController()));
				e.group = 100000;
				break;
			// These three ids also build ParticleSpray but use renderer type 16 and leave the
			// group unchanged.
			case 15: case 19: case 23: 
				e = new ParticleSpray(id, name); e.addRenderer(RendererFactory.createRenderer(16, gameManager.getCameraController()));							
				break;		
			// The light branches and addLight call create with id 16. Their casts to FlashingEnemy
			// hold only because this branch builds a FlashingEnemy.
			case 16: e = new FlashingEnemy(id, name); e.addRenderer(RendererFactory.createRenderer(3, gameManager.getCameraController()));
				e.group = 100005;		
				e.getRenderer().setAnimationMode(0);
				break;		
			// The name argument is ignored here and replaced by "tr". No renderer is attached in
			// this branch.
			case 17: case 22: e = new Killable(id, "tr");
					break;
			case 18: e = new RenderedMapObject(id, name); e.addRenderer(RendererFactory.createRenderer(11, gameManager.getCameraController()));
				break;
			case 20: e = new DropBehaviour(id, name);
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;
			// Drone gets no renderer from this method. The same holds for the many enemy branches
			// below that only call a constructor.
			case 21: e = new Drone(id, name);
				break;
			case 100: { //player ship	
				// The player ship is the only object here whose constructor takes the difficulty
				// level. It gets a main renderer of type 15 and a second, additive renderer of
				// type 1.
				PlayerShip p = new PlayerShip(id, name, gameManager.getDifficultyLevel());		
				p.addRenderer(RendererFactory.createRenderer(15, gameManager.getCameraController()));
				p.setExtraRenderer(RendererFactory.createRenderer(1, gameManager.getCameraController()));
				p.extraRenderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				p.group = Difficulty.GROUP_PLAYERSHIP; 			
				// Requires gameManager.getTargetEntity() to return an entity with a mesh when this
				// id is created. Ids 207, 214, 215, 218, 219, 221, 237, 270 and 274 also rely on a
				// mesh in this way.
				p.setMesh(gameManager.getTargetEntity().getFirstMesh());
				e = p; 
				break;
				}
			case 101: e = new Bullet(id, name);					
				e.addRenderer(RendererFactory.createRenderer(8, gameManager.getCameraController()));
				break;	
			case 102: e = new MovableSprite(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((GlowRenderer2)e.renderer).setTextureOffset(0.1f, 0);
				e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				e.group = 1002;
				break;	
			case 103: e = new NukeMissile(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
					 ((GlowRenderer2)e.renderer).setZooming(true);
					 ((GlowRenderer2)e.renderer).setAnimationPeriod(3);	
					 ((GlowRenderer2)e.renderer).setAnimationMode(2);
					 e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;	
					e.group = 100005;		
					// The light is created with the phase shifted by 100000, so phase 3 gives the
					// light phase 100003. Its renderer is then moved by the given offsets, and the
					// light is attached to the missile.
					light = (FlashingEnemy) create(phase + 100000, 16, "_LIGHT_", gameManager);
					light.moveRenderer(100, 100, 100);
					((NukeMissile) e).attachBody(light);	
					// Only the light is added to the stage here. The missile itself is returned to
					// the caller, so the light is on the stage before the missile is.
					gameManager.stage.addObject(light);
					break;	
			case 104: e = new Bullet(id, name);	e.addRenderer(RendererFactory.createRenderer(1, gameManager.getCameraController()));	
				e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				e.group = 1002;
				break;
			case 105: e = new MovableSprite(id, name);					
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;	
			case 106: e = new MovingMapObject(id, name);	e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));				
				((GlowRenderer2)e.renderer).setTextureOffset(0.1f, 0);
				((GlowRenderer2)e.renderer).setAnimationPeriod(15);	
				((GlowRenderer2)e.renderer).setAnimationMode(1);
				e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				e.group = 100000;			
				break;		
			case 107: e = new RegisteredSprite(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((GlowRenderer2)e.renderer).setTextureOffset(0.1f, 0);
				e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				e.group = 1000002;
				break;	
			case 108: e = new MovableSprite(id, name); e.addRenderer(RendererFactory.createRenderer(15, gameManager.getCameraController()));	
				break;	
			case 109: e = new MovingMapObject(id, name);	e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));			
				((GlowRenderer2)e.renderer).setAnimationPeriod(65);	
				((GlowRenderer2)e.renderer).setAnimationMode(1);
				e.renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;								
				e.group = 100000;
				break;		
			// CpEnemy is built bare. Its renderers, if any, come from outside this method.
			case 200: e = new CpEnemy(id, name); 			
				break;					
			case 201: case 202: case 226: case 227: e = new ChaseBehaviour(id, name);					
				break;	
			case 203: e = new OrbitingShooter(id, name);					
				break;	
			case 204: e = new WaypointEnemy(id, name);					
				break;	
			case 205: e = new FormationEnemy(id, name);					
				break;	
			case 206: e = new AnimatedSprite(id, name);					
				break;	
			case 207: e = new EnemyBullet(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				 ((MovingMapObject)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				 ((MovingMapObject)e).renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;	 
				 ((EnemyBullet)e).setMesh(gameManager.stage.getObject(401).getFirstMesh());  
				break;	
			case 208: e = new RandomShooter(id, name);					
				break;	
			case 209: e = new Rock(id, name);					
				break;
			case 210: e = new DumbbellEnemy(id, name);					
				break;
			case 211: case 212: e = new WanderBehaviour(id, name);					
				break;
			case 213: e = new PatrolPath(id, name);					
				break;
			// Shares the player ship's group constant and gets a type 1 extra renderer with the
			// no-depth-mask blend.
			case 214: e = new SaucerTopEnemy(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				e.renderer.blendMode = BlendMode.BLENDMODE_BLEND;
				((MovingMapObject)e).setExtraRenderer(RendererFactory.createRenderer(1, gameManager.getCameraController()));				
				((MovingMapObject)e).extraRenderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				e.group = Difficulty.GROUP_PLAYERSHIP;					
				((MovingMapObject)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				break;
			case 215: e = new EnemyBullet(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				 ((EnemyBullet)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				 e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;	 			
				 ((EnemyBullet)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				((EnemyBullet)e).setFireSound(SoundId.ENEMYBULLET1);
				break;												
			case 217: e = new TurretEnemy(id, name);					
				break;	
			case 218: e = new Orbiter(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				 e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				 ((EnemyBullet)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				((EnemyBullet)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				((EnemyBullet)e).setFireSound(SoundId.ENEMYBULLET2);				
				break;
			case 219: e = new BallEnemy(id, name); e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				e.renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				((MovingMapObject)e).setExtraRenderer(RendererFactory.createRenderer(1, gameManager.getCameraController()));				
				((MovingMapObject)e).extraRenderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				e.group = 1103;					
				((MovingMapObject)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				break;	
			case 220: e = new ChekyMover(id, name);					
				break;	
			// Ids 221 and 270 share this setup: two type 2 renderers, the target entity's mesh,
			// and an additive blend on the main renderer.
			case 221: e = new HomingBullet(id, name); ((EnemyBullet)e).addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				 ((EnemyBullet)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				((EnemyBullet)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				 e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				break;
			case 222: e = new WanderingEnemy(id, name);					
				break;	
			case 223: e = new AimingTurret(id, name);					
				break;	
			case 224: e = new WanderingEnemy(id, name);					
				((WanderingEnemy)e).setActive(false);
				break;
			case 225: case 251: e = new WobbleEntity(id, name);					
				break;	
			case 228: case 229: e = new SwoopBehaviour(id, name);					
				break;	
			case 230: case 243: case 246: e = new BouncingEntity(id, name);					
				break;	
			case 231: e = new SlidingEnemy(id, name);					
				e.group = 1000;
				break;
			case 232: e = new SwoopEnemy2(id, name);					
				break;	
			case 233: case 235: e = new EnemySlidingDoor(id, name);					
				break;
			case 234: e = new StillEnemy(id, name);					
				break;							
			case 236: e = new TimedShooter(id, name);					
				break;	
			case 237: e = new EnemyBullet(id, name);					
				// initSprite supplies the renderers, mesh and group. Its renderer must exist
				// before getRenderer() is used on the next lines.
				initSprite(e, gameManager);
				e.setSolid(true);
				e.getRenderer().setAnimationAmount(10);
				((EnemyBullet)e).setAngle(140);
				((EnemyBullet)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				((EnemyBullet)e).setFireSound(SoundId.ENEMYBULLET3);
				break;	
			case 238: e = new Orbiter(id, name);					
				initSprite(e, gameManager);
				e.setSolid(true);
				e.getRenderer().setAnimationAmount(10);
				((EnemyBullet)e).setFireSound(SoundId.ENEMYBULLET3);
				break;	
			case 239: case 252: e = new OrbitEnemy(id, name);	
				break;
			case 240: e = new MoveableBlock(id, name);	
				break;	
			case 241: case 242: e = new ForcefieldBehaviour(id, name); e.addRenderer(RendererFactory.createRenderer(6, gameManager.getCameraController()));		
				e.group = 1503;	
				// setTextureOffset is called through the base renderer type here, without a
				// GlowRenderer2 cast, on a type 6 renderer.
				e.renderer.setTextureOffset(0.05f, 0);
				break;				
			case 244: case 247: e = new ProximityEnemy(id, name);					
				break;
			case 245: e = new ShotEmitter(id, name);					
				break;
			case 248: case 257: case 259: e = new Door(id, name);					
				break;
			case 249: e = new PatrolEnemy(id, name);					
				break;	
			case 250: e = new AttachedEnemy(id, name);					
				break;
			case 253: e = new SpinningEnemy(id, name);					
				break;						
			case 254: e = new ArcShooter(id, name);					
				break;	
			case 255: e = new GroupMover(id, name);					
				break;
			case 256: e = new Decelerator(id, name);					
				break;
			case 258: e = new DropSpawner(id, name);					
				break;	
			case 260: e = new CarrierEnemy(id, name);					
				break;
			case 261: e = new EnemySpider(id, name);					
				break;	
			case 262: case 278: e = new PathEnemy(id, name);					
				break;		
			case 263: e = new SineEnemy(id, name);					
				break;		
			case 264: e = new DiveSwooper(id, name);					
				break;	
			case 265: e = new SlowdownEnemy(id, name);					
				break;
			case 266: e = new ProjectileEntity(id, name);					
				break;
			case 267: e = new AlongZBehaviour(id, name);					
				break;
			case 268: e = new ChargeEnemy(id, name);					
				break;	
			case 269: case 281: e = new SwoopEnemy(id, name);					
				break;				
			case 270: e = new TrackingSprite(id, name); ((EnemyBullet)e).addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				 ((EnemyBullet)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));	
				((EnemyBullet)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				 e.renderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
				break;				
			case 271: e = new GuardedEnemy(id, name);					
				break;	
			case 272: e = new BounceSprite(id, name);					
				break;	
			case 273: case 277: e = new DivingPathEnemy(id, name);					
				break;
			case 274: e = new CarrierSprite(id, name);			
				e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((CarrierSprite)e).setExtraRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));
				((CarrierSprite)e).setMesh(gameManager.getTargetEntity().getFirstMesh());
				// Same recursive light as in the missile branch, but with different renderer
				// offsets. It is attached as a child rather than as a body.
				light = (FlashingEnemy) create(phase + 100000, 16, "_LIGHT_", gameManager);	
				light.moveRenderer(300, 50, 50);
				 ((CarrierSprite)e).attachChild(light);
				gameManager.stage.addObject(light);
				break;	
			case 275: e = new LatchedSprite(id, name);					
				break;
			case 276: e = new ForceFieldEnemy(id, name);		
				break;
			case 279: e = new DelayedDropper(id, name);		
				break;	
			case 280: e = new RingEnemy(id, name);		
				break;	
			//powerups
			case 1000: case 1001: e = new ExtraLifePowerup(id, name);					
				addGlow(e, gameManager);
				break;	
			case 1002: e = new SlowMotionPowerup(id, name); 
				addGlow(e, gameManager);
				break;	
			case 1003: e = new CrystalShieldPowerup(id, name); 								
				// When gameManager.stage is null this powerup gets no renderer and no light. The
				// light branch needs the stage to add the light to.
				if (gameManager.stage != null) {
					e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));			
					e.getRenderer().setBlendMode(BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK);
					// The renderer is drawn at 0.8 alpha with the no-depth-mask blend.
					e.getRenderer().alphaValue = 0.8f;
					e.group = 1103;
					light = (FlashingEnemy) create(phase + 100000, 16, "_LIGHT_", gameManager);	
					light.moveRenderer(0, 250, 0);
					((CrystalShieldPowerup)e).setSpawner(light);
					gameManager.stage.addObject(light);
				}
				break;
			case 1004: e = new NukePowerup(id, name);   
				addGlow(e, gameManager);
				break;						
			case 1005: e = null; 
				break;	
			case 1006: e = new ShotSpeedUpgrade(id, name);   
				addGlow(e, gameManager);
				break;	
			// Ids 1007 and 1011 differ only in the third constructor argument, 1 here and 5 there.
			// Both get their renderer and light through addLight.
			case 1007: e = new CoinPowerup(id, name, 1); 
				addLight(e, gameManager, phase);
				break;	
			case 1008: e = new ShieldPowerup(id, name);
				addGlow(e, gameManager);
				break;						
			// Id 700 sits among the powerup ids and gets the same glow setup as them.
			case 700: e = new ScorePickup(id, name); 
				addGlow(e, gameManager);
				break;
			case 1009: e = new DamageUpgrade(id, name); 
				addGlow(e, gameManager);
				break;
			case 1010: e = new SpeedUpgrade(id, name); 
				addGlow(e, gameManager);	
				break;	
			case 1011: e = new CoinPowerup(id, name, 5); 
				addLight(e, gameManager, phase);
				break;				
			case 1012: e = new LightningPowerup(id, name); 
				addGlow(e, gameManager);	
				break;	
			case 1013: e = new FreezePowerup(id, name); 
				addGlow(e, gameManager);	
				break;				
			case 1014: e = new FireRateUpgrade(id, name); 
				addGlow(e, gameManager);	
				break;								
			case 1015: e = new PowerupSpeedBoost(id, name); 
				addGlow(e, gameManager);	
				break;		
			case 1016: e = new ExtraBulletPowerup(id, name); 
				addGlow(e, gameManager);
				break;
			// Unknown ids still yield an object: a plain MapObject with a type 0 renderer.
			default:
				e = new MapObject(id, name);	
				e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));
				break;
		}
		
		// The phase is set after the switch. A recursively built light therefore ends up with its
		// own phase plus 100000, not the caller's phase.
		e.phase = phase;
		return e;
	}

	/**
	 * The renderer type depends on the enabled flag: 0 when enabled, 15 when not. The casts
	 * require e to be usable as both a MovingMapObject and a CpEnemy. The extra renderer must be
	 * set before its blend mode is changed.
	 */
	public static void initSprite(MapObject e, GameManager gameManager) {
		e.addRenderer(RendererFactory.createRenderer((e.enabled ? 0 : 15), gameManager.getCameraController()));	
		((MovingMapObject)e).setMesh(gameManager.getTargetEntity().getFirstMesh());  	
		((MovingMapObject)e).setExtraRenderer(RendererFactory.createRenderer(1, gameManager.getCameraController()));				
		((CpEnemy)e).extraRenderer.blendMode = BlendMode.BLENDMODE_ADDITIVE;
		e.group = Difficulty.GROUP_PLAYERSHIP;
	}
	
	/**
	 * Gives e a type 0 renderer, puts it in group 1103, and creates a id 16 light with phase plus
	 * 100000 and fixed renderer offsets. The light is passed to e as its spawner, which requires e
	 * to be an Upgrade, and is added to the stage. Unlike addGlow, this never checks
	 * gameManager.stage for null.
	 */
	private static void addLight(MapObject e, GameManager gameManager, int phase) {
		e.addRenderer(RendererFactory.createRenderer(0, gameManager.getCameraController()));		
		e.group = 1103;
		
		FlashingEnemy light = (FlashingEnemy) create(phase + 100000, 16, "_LIGHT_", gameManager);	
		light.moveRenderer(210, 210, 20);
		((Upgrade)e).setSpawner(light);
		gameManager.stage.addObject(light);
	}
	
	/**
	 * When gameManager.stage is null nothing happens, and the object is returned with no renderer.
	 * Otherwise it gets a type 2 renderer in group 1103 drawn without writing the depth mask.
	 */
	private static void addGlow(MapObject e, GameManager gameManager) {
		if (gameManager.stage != null) {
			e.addRenderer(RendererFactory.createRenderer(2, gameManager.getCameraController()));		
			e.group = 1103;
			e.renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
		}
	}
}
