/*
 * Builds a game stage from map XML as a SAX handler. startDocument resets the element stack and
 * the named configuration map, startElement dispatches on each element's local name, and
 * endElement pops object elements and reports when the map is done. A mapdata element resets the
 * stage and sets clipping, fog, backgrounds, scrolling and global lighting.
 * mapobject_configuration elements store attribute sets that later mapobject elements fall back to
 * through getAttribute. Each mapobject is created by EntityFactory, given meshes, collision
 * shapes, a position and type-specific settings, then pushed on elementStack so nested elements
 * treat it as their parent; material and event elements attach to the stage or to that parent.
 * setGame, setContext and setProgressListener must be called before parsing, because the mapdata
 * element and most other branches use them.
 */
package com.lorvolia.thelastinvader.mapload;

import android.content.Context;
import android.util.Log;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Lighting;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.NameUtils;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.SoundEngine;
import com.lorvolia.thelastinvader.Viewport;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.event.EventFactory;
import com.lorvolia.thelastinvader.event.SpeedEvent;
import com.lorvolia.thelastinvader.enemy.AimingTurret;
import com.lorvolia.thelastinvader.enemy.AnimatedSprite;
import com.lorvolia.thelastinvader.enemy.ArcShooter;
import com.lorvolia.thelastinvader.enemy.BehaviourFactory;
import com.lorvolia.thelastinvader.enemy.CpEnemy;
import com.lorvolia.thelastinvader.enemy.CullMode;
import com.lorvolia.thelastinvader.enemy.DespawnCondition;
import com.lorvolia.thelastinvader.enemy.EnemyBullet;
import com.lorvolia.thelastinvader.enemy.EnemySlidingDoor;
import com.lorvolia.thelastinvader.enemy.EntityFactory;
import com.lorvolia.thelastinvader.enemy.FlashingEnemy;
import com.lorvolia.thelastinvader.enemy.ForcefieldBehaviour;
import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.MasterBehaviour;
import com.lorvolia.thelastinvader.enemy.MovingMapObject;
import com.lorvolia.thelastinvader.enemy.MoveableBlock;
import com.lorvolia.thelastinvader.enemy.MultiPartBehaviour;
import com.lorvolia.thelastinvader.enemy.PathEnemy;
import com.lorvolia.thelastinvader.enemy.Renderable;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.enemy.ScorePickup;
import com.lorvolia.thelastinvader.enemy.ShotEmitter;
import com.lorvolia.thelastinvader.enemy.Spawner;
import com.lorvolia.thelastinvader.enemy.UpdateDispatcher;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.renderer.AxisConstrainedObject;
import com.lorvolia.thelastinvader.renderer.GlowRenderer2;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.renderer.RendererFactory;
import com.lorvolia.thelastinvader.renderer.WaterRenderer;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds parse state across SAX callbacks. startDocument replaces elementStack and configsByName,
 * and the mapdata element resets customMaterialCount, but anonymousObjectCount and lastObject
 * carry over if the same instance parses a second document.
 */
public class MapDataHandler extends DefaultHandler {
	/**
	 * Counts newcustommaterial elements since the last mapdata element; the running value doubles
	 * as the handle of the custom mesh each one produces, so the first such element gets handle 1,
	 * the second handle 2.
	 */
	public int customMaterialCount = 0;
	Context context;
	/**
	 * Raw stack of the open mapobject instances and additionalmeshobject meshes, innermost on top;
	 * peekElement and peekObject read its top to find the parent of a nested element, and
	 * endElement pops one entry per closing object element.
	 */
	Stack elementStack;
	/**
	 * The mapobject whose start tag was handled most recently, in document order, nested or not;
	 * used for _LAST_ and _LASTZ_ positioning and for placing objects that give no x. It stays
	 * null until the first mapobject.
	 */
	MapObject lastObject;
	/**
	 * When true, the mapdata element empties the stage's mesh list and newcustommaterial always
	 * builds a new mesh instead of reusing one by handle.
	 */
	boolean clearCacheOnLoad = false;
	GameManager game;
	private ResultListener progressListener;
	/**
	 * Holds a map of the overriding attributes for shared objects, so that if
	 * only small changes need to be made to the object-specific attributes we
	 * don't have to add them all to the mapobject tag
	 */
	HashMap configsByName;
	/**
	 * Decremented before each mapobject without an id, so anonymous objects receive ids -1, -2, -3
	 * in order and stay apart from zero and positive ids given in the XML.
	 */
	int anonymousObjectCount = 0;
	/**
	 * Set before parsing when the map is reloaded from a checkpoint; only then does
	 * disable_on_checkpoint affect a mapobject.
	 */
	boolean fromCheckpoint;

	/**
	 * Looks up a custom mesh by the handle newcustommaterial assigned to it; with the cache kept,
	 * this is how a second load of the same map finds meshes built on the first.
	 */
	private RenderableMesh getMeshById(int id) {
		return game.stage.getCustomMesh(id);
	}

	/**
	 * 
	 * @param needle
	 *            the entry to look for
	 * @return the entry below needle in the renderables stack, or null if not
	 *         found.
	 */
	private Renderable findStackPredecessor(Renderable needle) {
		// Compares by identity and scans from the top of the stack, so the innermost entry is
		// found.
		for (int i = elementStack.size() - 1; i >= 0; i--) {
			if (needle == elementStack.get(i)) {
				// The entry directly below the match is the element that encloses it;
				// newcustommaterial inside an additionalmeshobject uses this to reach the
				// mapobject that owns that mesh.
				return (Renderable) elementStack.get(i - 1);
			}
		}

		return null;
	}

	/**
	 * Appended to every mesh and collision resource name, so a mesh named "rock" is read as
	 * "rock_bin" and its default collision file as "rock_collision_bin".
	 */
	static String getBinarySuffix() {
		return "_bin";
	}

	/**
	 * Static wrapper so the mapobject branch can read collision polygons for the raw resource id
	 * it resolved; meshname is passed straight through to ResourceLoader.
	 */
	private static ArrayList loadCollisionShapes(Context context, int resid,
			String meshname) {
		return ResourceLoader.loadCollisionShapes(context, resid, meshname);
	}

	/**
	 * Adds the material to the stage.
	 * 
	 * @param material
	 */
	private void registerMaterial(Material material) {
		game.stage.addMaterial(material);
	}

	/**
	 * Splits a comma list of texture file names, passes each through NameUtils.getPackageName and
	 * adds the cached texture to the material in list order; a texture that throws IOException is
	 * logged and skipped, so the remaining ones still load.
	 */
	private void loadTextureFiles(Material material, String filenames) {
		String[] textureFileNames = splitTrimmed(filenames);
		for (String textureFileName : textureFileNames) {
			try {
				String packageName = NameUtils.getPackageName(textureFileName);
				material.addTexture(ResourceLoader.loadCachedTexture(packageName,
						context, game.stage.textures));
			} catch (IOException e) {
				Log.e("CpXMLDataHandler", e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Applies the texture attributes of a newcustommaterial element to a newly made material.
	 * clearTextures runs before filenames is read, so with replace_first_texture="true" the new
	 * textures replace the existing list instead of following it; animation_frequency and repeats
	 * must parse as ints.
	 */
	private void applyMaterialAttributes(Material material, Attributes atts) {
		String replaceFirstTextureStr = atts.getValue("replace_first_texture");
		if (replaceFirstTextureStr != null && parseBoolean(replaceFirstTextureStr)) {
			material.clearTextures();
		}

		String filenames = atts.getValue("filenames");
		if (filenames != null) {
			loadTextureFiles(material, filenames);
		}

		String animationFrequency = atts.getValue("animation_frequency");
		if (animationFrequency != null) {
			material.setAnimationFrequency(Integer.parseInt(animationFrequency));
		}

		String repeats = atts.getValue("repeats");
		if (repeats != null) {
			material.setRepeats(Integer.parseInt(repeats));
		}
	}

	/**
	 * Gives an event the z of a reference object, resolving position_relative_to as _LAST_
	 * (lastObject), _PARENT_ (the top of the element stack) or an object name on the stage. Only z
	 * is copied, with no offset, and nothing changes when the attribute is absent.
	 */
	private void applyPositionRelativeTo(Event e, Attributes atts,
			MapObject lastMapObject) {
		String positionRelativeTo = atts.getValue("position_relative_to");
		if (positionRelativeTo != null) {
			MapObject rel;
			if (positionRelativeTo.equals("_LAST_")) {
				rel = lastMapObject;
			} else if (positionRelativeTo.equals("_PARENT_")) {
				rel = (MapObject) peekElement();
			} else {
				rel = findObjectByName(positionRelativeTo);
			}
			e.setZ(rel.posZ);
		}
	}

	/**
	 * Applies the generic and enemy attributes of a mapobject, each read through getAttribute so a
	 * value on the element wins over the shared configuration. Many branches cast to a concrete
	 * subclass, so an attribute may only appear on objects of that class, otherwise a
	 * ClassCastException ends the parse.
	 */
	private void applyObjectAttributes(MapObject mapObject,
			AttributeMap overridingConfig, Attributes atts) {
		String str;

		// MESH, RENDERER
		RenderableMesh mesh = loadMesh(mapObject.objectName);
		// Type numbers 16, 17, 271 and 22 may have no mesh; for any other type a missing mesh is
		// only logged and loading goes on.
		if (mesh == null && mapObject.typeId != 16 && mapObject.typeId != 17
				&& mapObject.typeId != 271 && mapObject.typeId != 22) {
			Log.e("CpXMLDataHandler", "No mesh found for: " + mapObject.objectName
					+ ", type=" + mapObject.typeId);
		}

		// Only presence of sort_render_groups matters; any value, even "false", sorts the mesh's
		// render groups.
		if (getAttribute(atts, overridingConfig, "sort_render_groups") != null) {
			mesh.sortGroups();
		}

		String rendererStr = getAttribute(atts, overridingConfig, "renderer");

		// An explicit renderer drops the renderers the factory gave the object and pairs the
		// loaded mesh with the new one; without it the mesh goes through addMesh and the factory's
		// renderer setup is left as it is.
		if (rendererStr != null) {
			ObjectRenderer or = RendererFactory.createRenderer(
					Integer.parseInt(rendererStr), game.getCameraController());
			mapObject.clearRenderers();
			mapObject.addMeshWithRenderer(mesh, or);
		} else if (mesh != null)
		{
			mapObject.addMesh(mesh);
		}

		// Render attributes go to whichever renderer the object reports now, so they land on the
		// replacement when renderer was given.
		if (mapObject.hasRenderer()) {
			ObjectRenderer objRenderer = mapObject.getRenderer();
			applyRenderAttributes(atts, objRenderer, overridingConfig);
		}

		// SOUND
		str = getAttribute(atts, overridingConfig, "onscreen_sound");
		if (str != null)
			mapObject.setAlertSound(SoundEngine.fromName(str));

		// MOVEMENT PROPERTIES
		str = getAttribute(atts, overridingConfig, "periods");
		if (str != null)
			((MovingMapObject) mapObject).setOrbitPeriod(parseFloatArray(str));

		str = getAttribute(atts, overridingConfig, "phase");
		if (str != null)
			((MovingMapObject) mapObject).setOrbitAngle(Float.parseFloat(str));

		str = getAttribute(atts, overridingConfig, "amplitudes");
		if (str != null) {
			// amplitudes="inherit" reuses the orbit radius array of the enclosing object, which
			// must itself be a MovingMapObject.
			if (str.equals("inherit")) {
				float[] parentAmplitudes = ((MovingMapObject) peekObject())
						.getOrbitRadius();
				((MovingMapObject) mapObject).setOrbitOffset(parentAmplitudes);
			} else {
				float[] amplitudes = parseFloatArray(str);
				((MovingMapObject) mapObject).setOrbitOffset(amplitudes);
			}
		}
		str = getAttribute(atts, overridingConfig, "speed_override");
		if (str != null)
			((MovingMapObject) mapObject).setSpeed(Float.parseFloat(str));

		// OTHER
		str = getAttribute(atts, overridingConfig, "custom_colour");
		// custom_colour needs at least three comma-separated floats for red, green and blue;
		// values after the third are ignored and fewer than three throw
		// ArrayIndexOutOfBoundsException.
		if (str != null) {
			String[] xyz = str.split(",");

			float red = Float.parseFloat(xyz[0].trim());
			float green = Float.parseFloat(xyz[1].trim());
			float blue = Float.parseFloat(xyz[2].trim());

			mapObject.moveRenderer(red, green, blue);
		}

		// Also handled by applyRenderAttributes above; this call sets the start z again on the
		// renderer the object now reports.
		str = getAttribute(atts, overridingConfig, "polygon_offset");
		if (str != null) {
			mapObject.getRenderer().setStartZ(Float.parseFloat(str));
		}

		// wave_amplitude requires the object's renderer to be a WaterRenderer.
		str = getAttribute(atts, overridingConfig, "wave_amplitude");
		if (str != null) {
			((WaterRenderer) mapObject.getRenderer()).setWaveHeight(Float.parseFloat(str));
		}

		// Directions for driven objects
		str = getAttribute(atts, overridingConfig, "directions");
		// directions supplies the x, y and z velocity as the first three values of a comma list.
		if (str != null) {
			float[] directions = parseFloatArray(str);
			((MovingMapObject) mapObject).setVelocity(directions[0],
					directions[1], directions[2]);
		}

		// Enemy attributes are read only for type numbers 200 to 299; the log below flags an enemy
		// type whose factory object is not a CpEnemy, and the casts in this block assume CpEnemy.
		if (isEnemyType(mapObject)) {
			if (!(mapObject instanceof CpEnemy)) {
				Log.e("CpXMLDataHandler", "mapobject: not an enemy!?: "
						+ mapObject.objectName + ", " + mapObject.typeId);
			}

			str = getAttribute(atts, overridingConfig, "health");
			if (str != null) {
				// health="INDESTRUCTIBLE" makes the enemy invulnerable and leaves its hit points
				// unchanged; any other value must parse as an int.
				if (str.equals("INDESTRUCTIBLE")) {
					((CpEnemy) mapObject).setInvulnerable(true);
				} else {
					((CpEnemy) mapObject).setHp(Integer.parseInt(str));
				}
			}

			str = getAttribute(atts, overridingConfig, "can_fire");
			if (str != null)
				((CpEnemy) mapObject).setInSight(parseBoolean(str));

			// Giving a fire chance also calls setInSight(true), so it overrides a can_fire="false"
			// read just above for the same object.
			str = getAttribute(atts, overridingConfig, "fire_likelyhood");
			if (str != null) {
				CpEnemy enemy = (CpEnemy) mapObject;
				enemy.setFireChance(Float.parseFloat(str));
				enemy.setInSight(true);
			}

			str = getAttribute(atts, overridingConfig, "gap_between_firing");
			if (str != null)
				((CpEnemy) mapObject).setFireInterval(Float.parseFloat(str));

			str = getAttribute(atts, overridingConfig, "extra_materials");
			if (str != null) {
				Material extraMaterial = findMaterial(str);
				((CpEnemy) mapObject).setRenderer(extraMaterial);
			}

			// Only presence matters: any cloak_enabled value, including "false", calls
			// setChasing(true).
			str = getAttribute(atts, overridingConfig, "cloak_enabled");
			if ((overridingConfig != null) && (str == null)) {
				str = overridingConfig.getValue("cloak_enabled");
			}
			if (str != null) {
				((CpEnemy) mapObject).setChasing(true);
			}

			// Any still_when_dead value other than exactly "true" counts as false.
			str = getAttribute(atts, overridingConfig, "still_when_dead");
			if (str != null) {
				if (str.equals("true")) {
					((CpEnemy) mapObject).setStill(true);
				} else {
					((CpEnemy) mapObject).setStill(false);
				}
			}

			str = atts.getValue("custom_damage_sound");
			if (overridingConfig != null && str == null) {
				str = overridingConfig.getValue("custom_damage_sound");
			}
			if (str != null) {
				((CpEnemy) mapObject).setHitEffect(SoundEngine.fromName(str));
			}

			str = getAttribute(atts, overridingConfig, "fade_speed");
			if (str != null) {
				((CpEnemy) mapObject).setTimeStep(Float.parseFloat(str));
			}

			// destroyed_renderer attaches a second renderer to the enemy; destroyed_blend and
			// destroyed_specular then configure that attached renderer, so they need one to be
			// attached already.
			str = getAttribute(atts, overridingConfig, "destroyed_renderer");
			if (str != null) {
				ObjectRenderer replacement = RendererFactory.createRenderer(
						Integer.parseInt(str), game.getCameraController());
				((CpEnemy) mapObject).attachMesh(replacement);
			}

			str = getAttribute(atts, overridingConfig, "destroyed_blend");
			if (str != null) {
				((CpEnemy) mapObject).getAttachedMesh().setBlendMode(parseBlendMode(str));
			}

			str = getAttribute(atts, overridingConfig, "destroyed_specular");
			if (str != null) {
				((CpEnemy) mapObject).getAttachedMesh().setAnimationAmount(Float.parseFloat(str));
			}

			str = getAttribute(atts, overridingConfig, "lean");
			if (str != null) {
				((CpEnemy) mapObject).setLean(Float.parseFloat(str));
			}

			str = getAttribute(atts, overridingConfig, "bullet_angle_offset");
			if (str != null) {
				((CpEnemy) mapObject).setAimOffset(Float.parseFloat(str));
			}

			str = getAttribute(atts, overridingConfig, "life_span");
			if (str != null) {
				((CpEnemy) mapObject).setLifeTimer(Float.parseFloat(str));
			}

			str = getAttribute(atts, overridingConfig, "bullet_yoffset");
			if (str != null) {
				((CpEnemy) mapObject).setPhaseOffset(Float.parseFloat(str));
			}

			// bullet_xzoffsets takes the first two values of a comma list and requires a
			// ShotEmitter.
			str = getAttribute(atts, overridingConfig, "bullet_xzoffsets");
			if (str != null) {
				float[] offsets = parseFloatArray(str);
				((ShotEmitter) mapObject)
						.setOffset(offsets[0], offsets[1]);
			}

			str = getAttribute(atts, overridingConfig, "angle_change_speed");
			if (str != null) {
				((CpEnemy) mapObject).setMoveSpeed(Float.parseFloat(str));
			}

			// Arc shooter properties
			str = getAttribute(atts, overridingConfig, "num_bullets");
			if (str != null) {
				((ArcShooter) mapObject)
						.setRingCount(Integer.parseInt(str));
			}
			str = getAttribute(atts, overridingConfig, "angle_spread");
			if (str != null) {
				((ArcShooter) mapObject).setArcAngle(Float.parseFloat(str));
			}
			str = getAttribute(atts, overridingConfig, "start_angle");
			if (str != null) {
				((ArcShooter) mapObject).setArcStart(Float.parseFloat(str));
			}

			// ANIMATION
			str = getAttribute(atts, overridingConfig, "animation_mode");
			if (str != null)
				((AnimatedSprite) mapObject)
						.setPlayMode(Integer.parseInt(str));
			str = getAttribute(atts, overridingConfig,
					"time_between_animation_frames");
			if (str != null)
				((AnimatedSprite) mapObject)
						.setFrameDuration(Float.parseFloat(str));

			// Path enemy
			str = getAttribute(atts, overridingConfig, "path");
			if (str != null) {
				float[] path = parseFloatArray(str);
				((PathEnemy) mapObject).setPath(path);
			}
			// path_loop is parsed as an int and handed to the path enemy as its loop index.
			str = getAttribute(atts, overridingConfig, "path_loop");
			if (str != null)
				((PathEnemy) mapObject).setLoopIndex(Integer
						.parseInt(str));

			// Enemy bullet
			str = getAttribute(atts, overridingConfig, "custom_fire_sound");
			if (str != null) {
				((EnemyBullet) mapObject)
						.setFireSound(SoundEngine.fromName(str));
			}

			// Enemy death sound
			str = getAttribute(atts, overridingConfig, "death_sound");
			if (str != null) {
				((CpEnemy) mapObject).setDeathEffect(SoundEngine.fromName(str));
			}

			// Enemy activate
			str = getAttribute(atts, overridingConfig, "activate_sound");
			if (str != null) {
				((CpEnemy) mapObject).setSpawnEffect(SoundEngine.fromName(str));
			}

			// Sliding door displacement
			str = getAttribute(atts, overridingConfig, "max_displacement");
			if (str != null) {
				((EnemySlidingDoor) mapObject)
						.setSlideLimit(Float.parseFloat(str));
			}
			str = getAttribute(atts, overridingConfig, "activate_on_texture");
			if (str != null)
				((EnemySlidingDoor) mapObject)
						.setLinkedId(Integer.parseInt(str));

			// onscreenxcheck goes through parseBoolean, so any value other than "true" ends up
			// false.
			str = getAttribute(atts, overridingConfig, "onscreenxcheck");
			if (str != null)
				mapObject.setFlipped(parseBoolean(str));

			// Activation proximity
			str = getAttribute(atts, overridingConfig, "activation_proximity");
			if (str != null)
				((MovingMapObject) mapObject)
						.setActivationRange(Float.parseFloat(str));

			str = getAttribute(atts, overridingConfig, "receive_solid_notification");
			if (str != null)
				((CpEnemy) mapObject).setReceiveSolidNotification(parseBoolean(str));

			// new_colour_on_death is a comma list handed to the sliding door as its open vector.
			str = getAttribute(atts, overridingConfig, "new_colour_on_death");
			if (str != null) {
				((EnemySlidingDoor) mapObject)
						.setOpenVector(parseFloatArray(str));
			}

			str = getAttribute(atts, overridingConfig, "check_all_points");
			if (str != null) {
				((AnimatedSprite) mapObject).setUseBoxTest(parseBoolean(str));
			}
			str = getAttribute(atts, overridingConfig, "shoot_when");
			if (str != null) {
				((CpEnemy) mapObject).setActivationByName(str);
			}
		}

		// Particle type, applies to any moving object
		str = getAttribute(atts, overridingConfig, "particle_type");
		// particle_type is skipped without a log on objects that are not MovingMapObject, unlike
		// the casts above.
		if (str != null) {
			if (mapObject instanceof MovingMapObject) {
				((MovingMapObject) mapObject)
						.setSlot(Integer.parseInt(str));
			}
		}

		// ROTATION
		float[] rotation = new float[] { 0, 0, 0 };

		str = getAttribute(atts, overridingConfig, "xrotation");
		if (str != null) {
			rotation[0] = Float.parseFloat(str);
		}

		str = getAttribute(atts, overridingConfig, "yrotation");
		if (str != null) {
			rotation[1] = Float.parseFloat(str);
		}

		str = getAttribute(atts, overridingConfig, "zrotation");
		if (str != null) {
			rotation[2] = Float.parseFloat(str);
		}

		mapObject.setPrevPos(rotation);
	}

	/**
	 * Computes the object's world position and moves it there with moveTo. With
	 * position_relative_to, x, y and z are offsets from a reference chosen by keyword or name.
	 * Without it they are absolute, may each read "inherit" from the enclosing object, or, when x
	 * is missing, place the object at the last object's x and y with z reduced so their first
	 * collision polygons meet.
	 */
	private void applyPosition(MapObject mapObject,
			String positionRelativeToName, Attributes atts,
			MapObject lastMapObject, AttributeMap overridingConfigs) {
		// POSITION
		float x, y, z;

		String sx = atts.getValue("x");
		String sy = atts.getValue("y");
		String sz = atts.getValue("z");

		// Read with the same element-then-configuration order as getAttribute; only presence
		// matters.
		String useRelativeXPos = atts.getValue("use_relative_x_positions");
		if (overridingConfigs != null && useRelativeXPos == null) {
			useRelativeXPos = overridingConfigs.getValue("use_relative_x_positions");
		}

		boolean absoluteY = false;
		float absoluteYv = 0;

		// ABSOLUTE_ACTION_HEIGHT fixes y at 150 and, in the relative branches, stops the reference
		// object's y being added.
		if (sy != null) {
			if (sy.equals("ABSOLUTE_ACTION_HEIGHT")) {
				absoluteY = true;
				absoluteYv = 150;
			}
		} else {
			// Missing y and z default to "0"; a missing x is handled per branch because it means
			// different things there.
			sy = "0";
		}

		if (sz == null) {
			sz = "0";
		}

		if (positionRelativeToName != null) {
			x = 0;
			y = 0;
			float iz = 0;
			if (sx != null) {
				x = Float.parseFloat(sx);
			}
			if (!absoluteY) {
				y = Float.parseFloat(sy);
			} else {
				y = absoluteYv;
			}
			iz = Float.parseFloat(sz);

			MapObject otherObject;
			// Example: _LAST_ with x="10" and z="5" on a last object at (20, 0, 300) gives (30, 0,
			// 305).
			if (positionRelativeToName.equals("_LAST_")) {
				otherObject = lastObject;
				x += otherObject.posX;
				if (!absoluteY) {
					y += otherObject.posY;
				}
				z = otherObject.posZ + iz;
			} else if (positionRelativeToName.equals("_LASTZ_")) {
				otherObject = lastObject;
				z = otherObject.posZ + iz;
			} else if (positionRelativeToName.equals("_PARENT_")) {
				// _PARENT_ offsets from the enclosing mapobject on top of the element stack.
				otherObject = (MapObject) peekElement();
				if (otherObject == null) {
					Log.e("CpXMLDataHandler", "Couldn't find parent of: " + mapObject.objectName);
				}
				x += otherObject.posX;
				if (!absoluteY) {
					y += otherObject.posY;
				}
				z = otherObject.posZ + iz;
			} else if (positionRelativeToName.equals("_MAPSTART_")) {
				otherObject = null;
				z = game.stage.getStartZ() + iz;
			} else {
				// Any other value names an object already added to the stage, so it must appear
				// earlier in the XML.
				otherObject = findObjectByName(positionRelativeToName);
				x += otherObject.posX;
				if (!absoluteY) {
					y += otherObject.posY;
				}
				z = otherObject.posZ
						+ (Float.parseFloat(sz));
			}
		} else {
			if (sx == null) {
				// With no x, an object whose own or previous polygon list is empty goes to the
				// origin; otherwise z drops by half of each first polygon's height. Example:
				// heights 40 and 20 behind an object at z=500 give z=500-20-10=470.
				if (lastObject.polygons.size() == 0
						|| mapObject.polygons.size() == 0) {
					x = y = z = 0;
				} else {
					x = lastObject.posX;
					y = lastObject.posY;
					z = lastObject.posZ
							- (((Polygon) lastObject.polygons.get(0)).getHeight() * 0.5F)
							- (((Polygon) mapObject.polygons.get(0)).getHeight() * 0.5F);
				}
			} else {
				// Absolute coordinates may each be "inherit", which copies that axis from the
				// enclosing object on the element stack.
				MapObject lastParent = peekObject();
				if (sx.equals("inherit")) {
					if (lastParent == null)
						Log.e("CpXMLDataHandler",
								"Problem with XML, no parent object when inheriting: object="
										+ mapObject.objectName);
					x = lastParent.posX;
				} else {
					x = Float.parseFloat(sx);
				}
				if (sy.equals("inherit")) {
					if (lastParent == null)
						Log.e("CpXMLDataHandler",
								"Problem with XML, no parent object when inheriting: object="
										+ mapObject.objectName);
					y = lastParent.posY;
				} else {
					if (!absoluteY)
						y = Float.parseFloat(sy);
					else
						y = absoluteYv;
				}
				if (sz.equals("inherit")) {
					if (lastParent == null)
						Log.e("CpXMLDataHandler",
								"Problem with XML, no parent object when inheriting: object="
										+ mapObject.objectName);

					if (lastParent == null)
						Log.e("CpXMLDataHandler",
								"Problem with XML, no parent object when inheriting: object="
										+ mapObject.objectName);

					z = lastParent.posZ;
				} else {
					z = Float.parseFloat(sz);
				}
			}
		}
		// use_relative_x_positions clamps a negative x to 0 before flagging the object; any value,
		// even "false", enables it.
		if (useRelativeXPos != null) {
			if (x < 0)
				x = 0;
			mapObject.setRelativeX(true);
		}
		mapObject.moveTo(x, y, z);

	}

	/**
	 * Links a nested mapobject to the object enclosing it. Type numbers of 1000 and above are
	 * handled as upgrades and hooked to the parent enemy's group controller or death hooks;
	 * everything else may join the parent's group and, unless not_slave is given, becomes a child
	 * of a moving parent with a detach mode, offset angles and function.
	 */
	private void applySlaveAttributes(MapObject mapObject, Attributes atts,
			AttributeMap configs) {
		String detachMode = getAttribute(atts, configs, "detach_mode");
		String offsetAngles = getAttribute(atts, configs,
				"offset_angles_from_master");
		String rotateWhenSlaved = getAttribute(atts, configs,
				"rotate_when_slaved");

		// IS AN UPGRADE?
		if (mapObject.typeId >= 1000) {
			Upgrade upgradeObj = (Upgrade) mapObject;
			upgradeObj.markSurfaceReady();
			String relocateWhenActivated = getAttribute(atts, configs,
					"relocate_when_activated");
			
			if(relocateWhenActivated != null) 
			{
				upgradeObj.setRelocateOnHit(parseBoolean(relocateWhenActivated));
			}
			
			CpEnemy parentEnemy = (CpEnemy) peekElement();

			UpdateDispatcher powerupFormationController = parentEnemy
					.getController();

			String notGroupPowerup = getAttribute(atts, configs,
					"not_group_powerup");

			// Without a group controller on the parent, or when not_group_powerup is present with
			// any value, the upgrade becomes a death hook of the parent; otherwise it is added as
			// a modifier of the controller.
			if (powerupFormationController == null || notGroupPowerup != null) {
				((CpEnemy) peekObject())
						.addDeathHook(upgradeObj);
			} else {
				powerupFormationController.addModifier(upgradeObj);
			}

			upgradeObj
					.setParentEnemy((CpEnemy) peekObject());
		}
		// IS AN ENEMY?
		else {
			// Only presence of rotate_when_slaved matters; it locks rotation even when not_slave
			// later keeps the object unattached.
			if (rotateWhenSlaved != null) {
				((MovingMapObject) mapObject).setRotationLocked(true);
			}

			MapObject slaveParent = peekObject();
			if (slaveParent instanceof MovingMapObject) {
				MovingMapObject gmo = (MovingMapObject) slaveParent;

				if (mapObject instanceof CpEnemy && gmo instanceof CpEnemy) {
					CpEnemy parentEnemy = (CpEnemy) gmo;
					CpEnemy enemyToMerge = (CpEnemy) mapObject;
					UpdateDispatcher controller = parentEnemy.getController();
					String notGroupStr = getAttribute(atts, configs,
							"not_group_member");
					// parseBoolean(null) is false, so a missing not_group_member lets the child
					// join.
					boolean notGroupMember = parseBoolean(notGroupStr);
					// A child joins the parent's group only if not_group_member is not "true" and
					// it is active at the current difficulty level.
					if (controller != null && !notGroupMember
							&& enemyToMerge.isActiveFor(game.getDifficultyLevel())) {
						controller.begin(mapObject);
					}
				}

				// CHECK FOR NOT SLAVE
				String notSlaveStr = getAttribute(atts, configs,
						"not_slave");
				// Without not_slave, a moving child is attached to its parent; detach_mode
				// defaults to mode 0 when absent.
				if (notSlaveStr == null && mapObject instanceof MovingMapObject) {
					MovingMapObject movingObjectToAdd = (MovingMapObject) mapObject;

					if (detachMode == null) {
						movingObjectToAdd.setMode(0);
					} else {
						movingObjectToAdd
								.setMode(Integer.parseInt(detachMode));
					}

					if (offsetAngles != null) {
						movingObjectToAdd.setOffsetAngles(parseFloatArray(offsetAngles));
					}

					String str = getAttribute(atts, configs, "function");
					if (str != null)
						movingObjectToAdd.setFunction(Integer.parseInt(str));

					// force_unslaved is applied after attachChild, so clearDisabled(false) acts on
					// an object that is already attached; only its presence matters.
					gmo.attachChild(movingObjectToAdd);
					str = getAttribute(atts, configs, "force_unslaved");
					if (str != null) {
						movingObjectToAdd.clearDisabled(false);
					}
				}

			}
		}
	}

	/**
	 * Sets the specular amount and, when the renderer's shader program is LIGHTNOSPECULAR, swaps
	 * in the cached LIGHT program; a null string changes nothing.
	 */
	private void applySpecular(String specularStr, ObjectRenderer objRenderer) {
		if (specularStr != null) {
			objRenderer.setAnimationAmount(Float.parseFloat(specularStr));

			if (objRenderer.getShaderProgram().getProgramType() == ShaderType.LIGHTNOSPECULAR) {
				objRenderer.setShaderProgram(ShaderManager
						.getOrCreateCached(ShaderType.LIGHT));
			}
		}
	}

	/**
	 * Configures a renderer from flash, blending, backcull, scroll, polygon offset and specular
	 * attributes; used for a mapobject's main renderer and for each additionalmeshobject renderer.
	 */
	private void applyRenderAttributes(Attributes atts,
			ObjectRenderer objRenderer, AttributeMap configs) {
		String str;
		// FLASH
		str = getAttribute(atts, configs, "flash");
		if (str != null)
			objRenderer.setAnimationMode(Integer.parseInt(str));
		str = getAttribute(atts, configs, "flash_speed");
		if (str != null)
			objRenderer.setAnimationPeriod(Integer.parseInt(str));
		str = getAttribute(atts, configs, "glow_multiplier");
		if (str != null)
			objRenderer.setAmount(Float.parseFloat(str));

		// BLENDING
		str = getAttribute(atts, configs, "blend");
		// blend accepts blend, blend_no_depth, additive or none.
		if (str != null) {
			objRenderer.setBlendMode(parseBlendMode(str));
		}

		// BACKCULL
		str = getAttribute(atts, configs, "backcull");
		// Only presence of backcull matters; it turns depth writing off.
		if (str != null) {
			objRenderer.setDepthWrite(false);
		}

		// SCROLL SPEED
		str = getAttribute(atts, configs, "scroll");
		// scroll uses the first two values of a comma list as the texture offset pair.
		if (str != null) {
			float[] scrollSpeedParams = parseFloatArray(str);

			objRenderer.setTextureOffset(scrollSpeedParams[0],
					scrollSpeedParams[1]);
		}

		// POLYGON_OFFSET
		str = getAttribute(atts, configs, "polygon_offset");
		if (str != null)
			objRenderer.setStartZ(Float.parseFloat(str));

		// SPECULAR

		str = getAttribute(atts, configs, "specular");
		applySpecular(str, objRenderer);
	}

	/**
	 * Type numbers 200 through 299 count as enemies: 200 is included and 300 is not.
	 */
	private boolean isEnemyType(MapObject mapObject) {
		return (mapObject.typeId >= 200 && mapObject.typeId < 300);
	}

	/**
	 * difficulty_exclusive, when given, keeps the element only when it equals game.getDifficultyLevel().
	 * Otherwise difficulty acts as a minimum. Example: difficulty="2" is dropped at 1 and kept at
	 * 2 or 3. An absent attribute reads as -1, so it never excludes.
	 */
	private boolean isExcludedByDifficulty(Attributes atts) {
		String difficultyExclusiveStr = atts.getValue("difficulty_exclusive");
		String difficultyStr = atts.getValue("difficulty");
		int difficulty, difficultyExclusive;
		difficulty = (difficultyStr != null) ? Integer.parseInt(difficultyStr)
				: -1;
		difficultyExclusive = (difficultyExclusiveStr != null) ? Integer
				.parseInt(difficultyExclusiveStr) : -1;
		// difficulty_exclusive takes precedence: when both attributes are given, difficulty is not
		// checked.
		if (difficultyExclusive != -1) {

			if (difficultyExclusive != game.getDifficultyLevel()) {
				return true;
			}
		} else if (difficulty > game.getDifficultyLevel()) {
			return true;
		}
		return false;
	}

	/**
	 * Stores a copy of a mapobject_configuration's attributes so later mapobjects can fall back to
	 * them. SAX only guarantees the Attributes object during the callback, so the values must be
	 * copied to outlive it. The key is the package name of objfilename when present, else name; a
	 * later configuration with the same key replaces the earlier one, and one excluded by
	 * difficulty is never stored.
	 */
	private void registerMapObjectConfig(Attributes atts) {
		if (isExcludedByDifficulty(atts)) {
			return;
		}
		// Organise the attributes into a map that we can refer to later
		String objFileName = atts.getValue("objfilename");

		// SETTING UP KEY MECHANISM
		String key;
		if (objFileName != null) {
			key = NameUtils.getPackageName(objFileName);
		} else {
			key = atts.getValue("name");
		}

		// COPY ATTRIBUTES (so that if we don't overwrite them, we can use them)
		AttributeMap copiedAtts = new AttributeMap(atts);

		configsByName.put(key, copiedAtts);
	}

	/**
	 * Splits on commas and trims each part, so " 1, 2.5 ,3" gives {1f, 2.5f, 3f}; an empty or
	 * non-numeric part throws NumberFormatException.
	 */
	private float[] parseFloatArray(String str) {
		String[] values = str.split(",");
		float[] results = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			results[i] = Float.parseFloat(values[i].trim());
		}
		return results;
	}

	/**
	 * Same split as parseFloatArray but keeps strings, so "a.png, b.png" yields {"a.png",
	 * "b.png"}.
	 */
	private String[] splitTrimmed(String str) {
		String[] values = str.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}

	private Material findMaterial(String name) {
		Material mat;
		mat = game.stage.findMaterial(name);
		return mat;
	}

	/**
	 * Maps the four blend keywords to BlendMode values by exact, case-sensitive match; any other
	 * string yields null.
	 */
	private BlendMode parseBlendMode(String str) {
		if (str.equals("blend")) {
			return BlendMode.BLENDMODE_BLEND;
		} else if (str.equals("blend_no_depth")) {
			return BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
		} else if (str.equals("additive")) {
			return BlendMode.BLENDMODE_ADDITIVE;
		} else if (str.equals("none")) {
			return BlendMode.BLENDMODE_NONE;
		}
		return null;
	}

	/**
	 * Accepts only the exact strings "true" and "false"; null returns false without a log, and
	 * anything else such as "TRUE" or "1" is logged and also returns false.
	 */
	private boolean parseBoolean(String str) {
		if (str != null) {

			if (str.equals("false")) {
				return false;
			}
			if (str.equals("true")) {
				return true;
			}
			Log.e("CpXMLDataHandler", "Incorrect boolean value: " + str);
		}

		return false;
	}

	/**
	 * Prefers the configuration registered under the object's name and falls back to the one under
	 * the mesh name, which matches the key registerMapObjectConfig uses when objfilename was
	 * given; returns null when neither exists, and an empty name match also falls through.
	 */
	AttributeMap findConfig(String objName, String meshName) {
		AttributeMap configs = null;
		if (objName != null) {
			configs = (AttributeMap) configsByName.get(objName);
		}

		if (configs == null || configs.isEmpty()) {
			return (AttributeMap) configsByName.get(meshName);
		}
		return configs;
	}

	/**
	 * Loads the binary form of a mesh through loadMeshFile, so a mesh already on the stage is
	 * reused; a null result is returned to the caller, while an IOException is logged and ends the
	 * process with System.exit.
	 */
	RenderableMesh loadMesh(String filename) {
		RenderableMesh mesh = null;
		try {
			mesh = loadMeshFile(filename + getBinarySuffix());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("CpXMLDataHandler", "Couldn't read mesh file for "
					+ filename + MapDataHandler.getBinarySuffix());
			System.exit(-1);
		}
		return mesh;
	}

	/**
	 * Resolves an attribute from the element first and the shared configuration second, so a
	 * mapobject can override single keys of its configuration; returns null when neither has it or
	 * there is no configuration.
	 */
	String getAttribute(Attributes atts, AttributeMap configs, String name) {
		String att = atts.getValue(name);
		if (att != null) {
			return att;
		} else {
			if (configs == null) {
				return null;
			}
			return configs.getValue(name);
		}
	}

	/**
	 * Text content is not used; all map data is carried in attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endDocument() {
	}

	/**
	 * Pops once for each closing mapobject or additionalmeshobject, matching the push made for its
	 * start tag, so the top is again the enclosing object; closing mapdata reports progress code 2
	 * to the listener.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {

		if (isObjectElement(localName) && elementStack.size() > 0) {
			elementStack.pop();
		} else if (localName.equals("mapdata")) {
			progressListener.onResult(2, "");
		}
	}

	/**
	 * A fresh stack and configuration map per document keep configurations from an earlier map out
	 * of this one.
	 */
	@Override
	public void startDocument() {
		elementStack = new Stack();
		configsByName = new HashMap();
	}

	/**
	 * Dispatches on localName, which SAX fills only when namespace processing is on; unknown names
	 * are logged and skipped.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		if (localName.equals("event")) {
			// EventFactory decides the event class; a null result or a difficulty mismatch drops
			// the element before anything is attached.
			Event e = EventFactory.create(atts);

			if (e == null) {
				return;
			}

			if (isExcludedByDifficulty(atts)) {
				return;
			}
			String speedEventToIgnoreIdStr = atts
					.getValue("speed_event_to_ignore_id");
			// speed_event_to_ignore_id and the two speed change attributes cast this event to
			// SpeedEvent, and the referenced event must already be on the stage.
			if (speedEventToIgnoreIdStr != null) {
				SpeedEvent eventToIgnore = (SpeedEvent) game.stage
						.findEvent(speedEventToIgnoreIdStr);
				((SpeedEvent) e)
						.setNext(eventToIgnore);
			}

			String speedChangeIncrementStr = atts
					.getValue("speed_change_increment");
			if (speedChangeIncrementStr != null
					) {
				((SpeedEvent) e)
						.setAccelRate(Float
								.parseFloat(speedChangeIncrementStr));
			}

			String speedChangeDecrementStr = atts
					.getValue("speed_change_decrement");
			if (speedChangeDecrementStr != null
					) {
				((SpeedEvent) e)
						.setDecelRate(Float
								.parseFloat(speedChangeDecrementStr));
			}

			String eventName = atts.getValue("name");
			if (eventName != null) {
				e.setLabel(eventName);
			}

			// Group-scoped events listen on the enclosing enemy's group controller, enemy-scoped
			// events bind to the enclosing object under a despawn condition, and all others go to
			// the stage.
			if (e.isGroupScope()) {
				((CpEnemy) peekObject()).getController().addListener(e);
			} else if (e.isEnemyScope()) {
				String triggerWhen = atts.getValue("trigger_when");
				DespawnCondition eventTriggerCondition;
				if (triggerWhen != null) {
					// trigger_when must match a DespawnCondition constant exactly, otherwise
					// valueOf throws IllegalArgumentException; it defaults to ONDEATH.
					eventTriggerCondition = DespawnCondition.valueOf(triggerWhen);
				} else {
					eventTriggerCondition = DespawnCondition.ONDEATH;
				}
				 ((MovingMapObject) peekObject()).bindEvent(
						eventTriggerCondition, e);
			} else {
				game.stage.addEvent(e);
			}

			// The reference for position_relative_to is resolved after the event is registered,
			// using lastObject as it stands at this point in the file.
			applyPositionRelativeTo(e, atts, lastObject);
		} else if (localName.equals("mapdata")) {
			// IF CACHING WAS TURNED OFF:
			if (clearCacheOnLoad) {
				// When clearCacheOnLoad is set, cached meshes are dropped here so loadMeshFile and
				// getMeshById find nothing from a previous load and build new ones.
				game.stage.meshes.clear();
			}

			int difficulty = game.getDifficultyLevel();
			game.stage.reset(difficulty);

			// Restarting the count makes custom mesh handles 1, 2, 3 line up with an earlier load
			// of the same map.
			customMaterialCount = 0;

			String startZStr = atts.getValue("startz");

			// startz is required; Float.parseFloat(null) throws NullPointerException.
			game.stage.setStartZ(Float.parseFloat(startZStr));

			String title = atts.getValue("title");

			game.stage.setTitle(title);

			// Progress code 1 carries the map title and is sent once the title is set on the
			// stage.
			progressListener.onResult(1, title);

			String farClip = atts.getValue("depth_far_clip");
			if (farClip != null) {
				game.stage.setFarClip(Float.parseFloat(farClip));
			}

			String nearClip = atts.getValue("depth_near_clip");
			if (nearClip != null) {
				game.stage.setNearClip(Float.parseFloat(nearClip));
			}

			// FOG
			String fog = atts.getValue("fog");
			String fogMax = atts.getValue("fog_max_depth");
			String fogMin = atts.getValue("fog_min_depth");

			// A fog Viewport is created only when at least one fog attribute is present: fog is a
			// comma list given to setViewport, fog_max_depth goes to setWidth and fog_min_depth to
			// setHeight.
			if (fog != null || fogMax != null || fogMin != null) {
				Viewport fogManager = new Viewport();

				if (fog != null) {
					fogManager.setViewport(parseFloatArray(fog));
				}

				if (fogMax != null) {
					fogManager.setWidth(Float.parseFloat(fogMax));
				}

				if (fogMin != null) {
					fogManager.setHeight(Float.parseFloat(fogMin));
				}

				game.stage.setFog(fogManager);
			}

			// Fog is on unless fog_enabled says otherwise, so a map that omits the attribute still
			// has fog enabled.
			String fogEnabled = atts.getValue("fog_enabled");
			if (fogEnabled != null) {
				game.stage.setFogEnabled(parseBoolean(fogEnabled));
			} else {
				game.stage.setFogEnabled(true);
			}

			String shadowsEnabled = atts.getValue("shadows_enabled");
			if (shadowsEnabled != null) {
				game.stage.setShadowsEnabled(parseBoolean(shadowsEnabled));
			}

			// Background spriteboxes
			String backgrounds = atts.getValue("backgrounds");

			if (backgrounds == null) {
				Log.e("CpXMLDataHandler",
						"Error, no background textures specified for map: "
								+ game.stage.getTitle());
			} else {
				// Whitespace is stripped before splitting, so "sky.png, hills.png" becomes two
				// names, each then passed through NameUtils.getPackageName.
				backgrounds = backgrounds.replaceAll("\\s", "");
				String[] parsedBackgrounds = backgrounds.split(",");
				for (int i = 0; i < parsedBackgrounds.length; i++) {
					parsedBackgrounds[i] = NameUtils
							.getPackageName(parsedBackgrounds[i]);
				}

				game.stage.setBackgrounds(parsedBackgrounds);
			}

			String backgroundMode = atts.getValue("background_mode");
			if (backgroundMode != null) {
				// background_mode is passed to the scene renderer as a string; foreground_speed,
				// background_speed and foreground_constant_speed set its y speed, x speed and
				// bias.
				game.sceneRenderer.setLayerMode(backgroundMode);
			}

			String foregroundSpeed = atts.getValue("foreground_speed");
			if (foregroundSpeed != null) {
				game.sceneRenderer.setScrollSpeedY(Float.parseFloat(foregroundSpeed));
			}

			String backgroundSpeed = atts.getValue("background_speed");
			if (backgroundSpeed != null) {
				game.sceneRenderer.setScrollSpeedX(Float.parseFloat(backgroundSpeed));
			}

			String foregroundConstantSpeed = atts
					.getValue("foreground_constant_speed");
			if (foregroundConstantSpeed != null) {
				game.sceneRenderer.setScrollBias(Float
						.parseFloat(foregroundConstantSpeed));
			}

			// GLOBAL LIGHTING
			// UPDATE DIRECTION
			String lightVectorArg = atts.getValue("light_vector");
			// Light direction and colour are static on Lighting, so each is reset when the map
			// omits it; otherwise the values from the previously loaded map would stay in effect.
			if (lightVectorArg != null) {
				float[] lightVector = parseFloatArray(lightVectorArg);
				Lighting.setLightVector(lightVector);
			} else {
				Lighting.resetLightVector();
			}

			// UPDATE COLOR
			String lightColorArg = atts.getValue("light_colour");
			if (lightColorArg != null) {
				float[] lightColor = parseFloatArray(lightColorArg);
				Lighting.setLightColor(lightColor);
			} else {
				Lighting.resetLightColor();
			}

			String backgroundEnabled = atts.getValue("background_enabled");
			if (backgroundEnabled != null) {
				game.stage.setBackgroundEnabled(parseBoolean(backgroundEnabled));
			}
		}
		// ADDITIONAL MESH FILE
		else if (localName.equals("additionalmeshobject")) {
			// Adds a further mesh with its own renderer to the enclosing mapobject. The
			// configuration lookup uses name, then the raw objfilename rather than its package
			// name. The mesh is pushed so a nested newcustommaterial can target it, and endElement
			// pops it.
			String filename = atts.getValue("objfilename");

			AttributeMap configs = findConfig(atts.getValue("name"), filename);

			String rendererStr = getAttribute(atts, configs, "renderer");

			// Renderer type 0 is used when renderer is not given.
			int renderer = 0;
			if (rendererStr != null) {
				renderer = Integer.parseInt(rendererStr);
			}

			String packageName = (NameUtils.getPackageName(filename));
			RenderableMesh mesh = loadMesh(packageName);
			if (mesh == null)
				Log.e("CpXMLDataHandler",
						"Couldn't load additional mesh: " + packageName);

			// The enclosing element must be a mapobject.
			MapObject parentMO = (MapObject) peekObject();

			ObjectRenderer objRenderer = RendererFactory.createRenderer(
					renderer, game.getCameraController());
			applyRenderAttributes(atts, objRenderer, configs);
			parentMO.addMeshWithRenderer(mesh, objRenderer);
			elementStack.push(mesh);
		}
		// CUSTOM MATERIAL
		else if (localName.equals("material")) {
			// Creates a named stage material from a texture list; blended is presence-only, so any
			// value marks it blended, and that flag is set on the same object after it is
			// registered.
			String materialName = atts.getValue("new_material_name");
			Material material = new Material(materialName);
			String textureFilenames = atts.getValue("filenames");

			if (textureFilenames != null)
				loadTextureFiles(material, textureFilenames);

			registerMaterial(material);

			if (atts.getValue("blended") != null) {
				material.setBlended(true);
			}
		}
		// USE MATERIAL
		else if (localName.equals("usematerial")) {
			// Assigns a named stage material to render group 0 of the first mesh of the enclosing
			// mapobject.
			String name = atts.getValue("name");

			Material material = findMaterial(name);
			if (material == null) {
				Log.e("CpXMLDataHandler", "(usematerial) Couldn't find material: "
						+ name);
			}

			// Get the parent object's mesh
			RenderableMesh exParentObject = ((MapObject) peekElement())
					.getFirstMesh();
			if (exParentObject == null) {
				Log.e("CpXMLDataHandler", "No parent object found for: " + name);
			}
			exParentObject.getGroup(0).setMaterial(material);
		}
		// NEW CUSTOM MATERIAL
		else if (localName.equals("newcustommaterial")) {
			// Gives the enclosing object its own mesh with one render group re-materialed. The
			// source mesh is the parent's first mesh, the mesh named by the mesh attribute, or the
			// enclosing additionalmeshobject's mesh, whose owner is then found with
			// findStackPredecessor.
			String materialToReplaceKey = atts.getValue("material_to_replace");
			String inheritFrom = atts.getValue("copy_attributes_from");
			String materialName = atts.getValue("new_material_name");
			String otherMeshName = atts.getValue("mesh");
			Material baseMaterial = null;
			Mesh matScene = null;
			Mesh existingMatScene = null;

			// Get the object and its mesh, or the mesh and the object that owns it
			MapObject exObject = null;
			RenderableMesh exMesh = null;

			Renderable parent = peekElement();
			if (parent instanceof MapObject) {
				exObject = (MapObject) parent;
				if (otherMeshName == null)
					exMesh = exObject.getFirstMesh();
				else {
					// The mesh attribute is matched with the same package name and binary suffix
					// that loadMesh used when loading it.
					String dataName = NameUtils
							.getPackageName(otherMeshName) + getBinarySuffix();
					exMesh = exObject.findMesh(dataName);
				}
			} else if (parent instanceof RenderableMesh) {
				exMesh = (RenderableMesh) parent;
				exObject = (MapObject) findStackPredecessor(exMesh);
			}

			customMaterialCount++;
			RenderableMesh newMesh;
			// Custom mesh ids run 1, 2, 3 in the order of the newcustommaterial elements, counting
			// from the start of the map. When the cache is kept, the mesh with the same id from an
			// earlier load is reused with its materials reset, and building is skipped. This works
			// only if the elements come in the same order on every load. Without such a mesh yet,
			// it is built below.
			if (!clearCacheOnLoad) {
				newMesh = getMeshById(customMaterialCount);
				if (newMesh != null)
					newMesh.refreshGroups();
			} else {
				newMesh = null;
			}

			if (newMesh == null) {
				// A new mesh is built from the source mesh and registered on the stage under the
				// current handle, so a later load with the cache kept can find it.
				newMesh = new RenderableMesh(exMesh);
				newMesh.setHandle(customMaterialCount);
				game.stage.addMesh(newMesh);

				// With copy_attributes_from, the named stage material is the base and the group to
				// replace is group 0 (material_to_replace absent or _FIRST_) or the new mesh's
				// group carrying material_to_replace.
				if (inheritFrom != null) {
					baseMaterial = findMaterial(inheritFrom);
					if (baseMaterial == null) {
						Log.e("CpXMLDataHandler",
								"Couldn't find material by name: "
										+ inheritFrom);
					}

					if (materialToReplaceKey == null
							|| materialToReplaceKey.equals("_FIRST_")) {
						matScene = newMesh.getGroup(0);

					} else {

						existingMatScene = newMesh
								.findGroup(materialToReplaceKey);

						matScene = existingMatScene;
					}
					if (matScene == null) {
						Log.e("CpXMLDataHandler", "Couldn't find render group");
					}

				} else if (materialToReplaceKey != null) {
					// Without copy_attributes_from, _FIRST_ takes group 0 of the new mesh, any
					// other name is searched in the source mesh, and that group's material becomes
					// the base.
					if (materialToReplaceKey.equals("_FIRST_")) {
						matScene = newMesh.getGroup(0);
						if (matScene == null)
							Log.e("CpXMLDataHandler",
									"Couldn't get first render group");
					} else {
						matScene = exMesh.findGroup(materialToReplaceKey);
						if (matScene == null) {
							Log.e("CpXMLDataHandler",
									"Couldn't find render group by material: "
											+ materialToReplaceKey + " in "
											+ exObject.objectName);
						}
					}

					baseMaterial = matScene.getMaterial();
				}

				if (matScene == null) {
					Log.e("CpXMLDataHandler", "problem with newcustommaterial: "
							+ exMesh.getName());
				}

				Material newMaterial;
				if (inheritFrom != null) {
					newMaterial = new Material(baseMaterial);
				} else {
					newMaterial = new Material(baseMaterial);
				}

				// The new group is built from the chosen group and given the new material, itself
				// built from the base material.
				Mesh newScene = new Mesh(matScene);
				newScene.setMaterial(newMaterial);

				if (atts.getValue("retain_self_illumination") != null) {
					newMaterial.retainSelfIllumination();
				}

				// Without inheritance, the element's texture attributes apply and the group is
				// appended; with inheritance it replaces group 0 for _FIRST_, or is appended
				// carrying the replaced material's name.
				if (inheritFrom == null) {
					applyMaterialAttributes(newMaterial, atts);
					newMesh.addGroup(newScene);
				} else {
					if (materialToReplaceKey == null
							|| materialToReplaceKey.equals("_FIRST_")) {
						newMesh.setGroup(0, newScene);
					} else {
						newMaterial.name = materialToReplaceKey;
						newMesh.addGroup(newScene);
					}
				}

				// Only non-inherited materials with new_material_name are registered on the stage,
				// where usematerial and a later copy_attributes_from can find them.
				if (materialName != null
						&& inheritFrom == null) {
					newMaterial.name = materialName;
					registerMaterial(newMaterial);
				}
			}

			// Setup mesh for rendering, using our material
			exObject.replaceMesh(newMesh);
		}
		// MAP OBJECT
		else if (localName.equals("mapobject_configuration")) {
			// Configurations are only stored; they take effect for mapobjects that follow with a
			// matching name or mesh package name, so they must come first in the file.
			registerMapObjectConfig(atts);
		} else if (localName.equals("mapobject")) {
			String str;
			// Get the object data
			String objFileName = atts.getValue("objfilename");
			// The package name of objfilename names the mesh, the destroyed mesh and the default
			// collision file, and serves as the fallback configuration key.
			String packageName = NameUtils.getPackageName(objFileName);
			String objName = atts.getValue("name");
			String idStr = atts.getValue("id");
			MapObject mapObject;

			int id = 0;
			// Objects without id get the next negative id from anonymousObjectCount.
			if (idStr == null) {
				anonymousObjectCount--;
				id = anonymousObjectCount;
			} else {
				id = Integer.parseInt(idStr);
			}

			AttributeMap configs = findConfig(objName, packageName);
			String typeNumberStr = getAttribute(atts, configs, "type_number");

			// type_number must come from the element or its configuration; it selects what
			// EntityFactory builds and which of the enemy, upgrade and score pickup branches below
			// run.
			int typeNumber = Integer.parseInt(typeNumberStr);
			String positionRelativeToName = getAttribute(atts, configs,
					"position_relative_to");

			// FOR MASTER THINGS
			String masterBehaviour = getAttribute(atts, configs,
					"master_behaviour");
			String destroyedObjectIsDecal = getAttribute(atts, configs,
					"destroyed_object_is_decal");

			String dieDirection = getAttribute(atts, configs, "die_direction");

			String zoomTexture = getAttribute(atts, configs, "zoom_texture");
			String maxSpeedStr = getAttribute(atts, configs, "max_speed");
			String accelerationStr = getAttribute(atts, configs, "acceleration");

			String influencedByGravityStr = getAttribute(atts, configs,
					"wait_before_acting");

			// OSCILLATE
			String oscillateStr = getAttribute(atts, configs, "oscillate");

			String maximumDisplacementStr = getAttribute(atts, configs,
					"maximum_displacement");

			mapObject = EntityFactory.create(id, typeNumber, packageName, game);

			// SHADOWS
			String shadowCasterStr = getAttribute(atts, configs,
					"shadow_caster");
			// shadow_caster is compared to "true" directly, so no other spelling counts and
			// nothing is logged, unlike shadow_receiver, which goes through parseBoolean.
			if (shadowCasterStr != null)
				mapObject.setSolid(shadowCasterStr.equals("true"));

			String shadowReceiverStr = getAttribute(atts, configs,
					"shadow_receiver");

			if (shadowReceiverStr != null)
				mapObject.setShadowReceiver(parseBoolean(shadowReceiverStr));

			// Enemies whose factory gave them no renderer get a default sprite before any
			// attribute is applied.
			if (mapObject.renderers.size() == 0 && isEnemyType(mapObject)) {
				EntityFactory.initSprite(mapObject, game);
			}

			if (objName != null) {
				mapObject.setLabel(objName);
			}

			// DIFFICULTY CHECKS
			String difficultyStr = getAttribute(atts, configs, "difficulty");

			String difficultyExclusiveStr = getAttribute(atts, configs,
					"difficulty_exclusive");

			// Difficulty is recorded on the object: difficulty_exclusive fixes the level and takes
			// precedence over difficulty, which sets the spawn level. Both honour configuration
			// values, while isExcludedByDifficulty reads only the element and is not applied to
			// mapobjects.
			if (difficultyExclusiveStr != null) {
				mapObject.setFixedLevel(
						Integer.parseInt(difficultyExclusiveStr));
			} else if (difficultyStr != null) {
				mapObject.setSpawnLevel(Integer.parseInt(difficultyStr));
			}

			applyObjectAttributes(mapObject, configs, atts);

			// Every object tries to load a mesh named with the suffix _destroyed; when one is
			// returned it is passed to setPivot.
			String destroyedMeshFilename = packageName + "_destroyed";

			RenderableMesh destroyedMesh = loadMesh(destroyedMeshFilename);

			if (destroyedMesh != null) {
				mapObject.setPivot(destroyedMesh);
			}

			// COLLISION
			String collisionFilename = getAttribute(atts, configs,
					"use_collision");
			// use_collision names another collision base; either way the binary suffix is
			// appended, so "rock" becomes "rock_bin" and the default for mesh "rock" is
			// "rock_collision_bin".
			if (collisionFilename == null) {
				collisionFilename = packageName + "_collision"
						+ getBinarySuffix();
			} else {
				collisionFilename = collisionFilename + getBinarySuffix();
			}

			// The name is resolved as a raw resource in the app's package; getIdentifier returns 0
			// when no such resource exists, and then setPolygons is not called.
			int collisionFileid = context.getResources().getIdentifier(
					collisionFilename, "raw",
					context.getPackageName());
			if (collisionFileid != 0) {
				ArrayList shapes = loadCollisionShapes(context,
						collisionFileid, packageName);

				// COLLISION OFFSET
				String collisionOffset = getAttribute(atts, configs,
						"collision_offset");

				// collision_offset shifts every loaded polygon along y only, all by the same
				// amount.
				if (collisionOffset != null) {
					for (int i = 0; i < shapes.size(); i++) {
						((Polygon) shapes.get(i)).translate(0,
								Float.parseFloat(collisionOffset), 0);
					}
				}

				mapObject.setPolygons(shapes);
			}

			// SCALE FACTOR
			str = getAttribute(atts, configs, "scale_factor");
			if (str != null) {
				float scaleFactor;

				// scale_factor="inherit" copies the enclosing object's renderer scale; a factor of
				// exactly 1 skips both setScale and stretch.
				if (str.equals("inherit")) {
					MapObject parent = (MapObject) peekObject();
					scaleFactor = parent.getRenderer().scale;
				} else {
					scaleFactor = Float.parseFloat(str);
				}
				if (scaleFactor != 1) {
					mapObject.setScale(scaleFactor);
					mapObject.stretch(scaleFactor);
				}
			}

			// SCORE PICKUP
			if (typeNumber == 700) {
				if (((CpEnemy) peekElement()).getController() == null) {
					((CpEnemy) peekElement()).setDeathHandler((ScorePickup) mapObject);
				} else {
					((CpEnemy) peekElement()).getController()
							.setUpdater((ScorePickup) mapObject);
				}

				str = getAttribute(atts, configs, "score");
				if (str != null)
					((ScorePickup) mapObject).setScoreValue(Integer.parseInt(str));

				applyPosition(mapObject, positionRelativeToName, atts,
						lastObject, configs);
			}
			// NOT A SCORE PICKUP
			else {
				CpEnemy enemy;
				MasterBehaviour masterBehaviourObj = null;

				// master_behaviour makes the object a CpEnemy driven by the behaviour
				// BehaviourFactory builds for that number; the spawner attributes below cast it to
				// Spawner and thruster_threshold to MultiPartBehaviour.
				if (masterBehaviour != null) {
					final int masterBehaviourNumber = Integer
							.parseInt(masterBehaviour);

					enemy = (CpEnemy) mapObject;

					masterBehaviourObj = BehaviourFactory.create(
							masterBehaviourNumber, enemy);

					enemy.setBehavior(masterBehaviourObj);

					// Only presence of sdos matters; it activates the behaviour.
					String stringIndexed = getAttribute(atts, configs,
							"sdos");
					if (stringIndexed != null)
						masterBehaviourObj.setActive(true);

					str = getAttribute(atts, configs,
							"wait_before_creation");
					if (str != null)
						((Spawner) masterBehaviourObj)
								.setInterval(Float.parseFloat(str));

					str = getAttribute(atts, configs,
							"gap_between_creations");
					if (str != null)
						((Spawner) masterBehaviourObj)
								.setStartInterval(Float.parseFloat(str));

					str = getAttribute(atts, configs, "create_mode");
					if (str != null) {
						((Spawner) masterBehaviourObj).setSpawnMode(str);
					}

					str = getAttribute(atts, configs, "create_offset");
					if (str != null) {
						float[] offsets = parseFloatArray(str);
						((Spawner) masterBehaviourObj)
								.setOffset(offsets);
					}

					str = getAttribute(atts, configs, "recycle");
					if (str != null) {
						((Spawner) masterBehaviourObj).setReuseSlaves(true);
					}

					// master_die_when_noslaves acts only for the exact value "true".
					str = getAttribute(atts, configs,
							"master_die_when_noslaves");
					if (str != null) {
						if (str.equals("true")) {
							((Spawner) masterBehaviourObj)
									.setKillWhenDone(true);
						}
					}

					str = getAttribute(atts, configs, "precreate");
					if (str != null)
						((Spawner) masterBehaviourObj).setStagger(Float
								.parseFloat(str));

					str = getAttribute(atts, configs, "thruster_threshold");
					if (str != null)
						((MultiPartBehaviour) masterBehaviourObj)
								.setMaxSpread(Float.parseFloat(str));

				}

				// SLAVE STUFF
				if (elementStack.size() > 0) {
					// Slave handling runs only for nested objects, while the enclosing object is
					// still on top of the stack and before this one is pushed.
					applySlaveAttributes(mapObject, atts, configs);
				}

				str = getAttribute(atts, configs, "is_platform");
				if (str != null)
					if (str.equals("true"))
						mapObject.setRegistered(true);

				// Bounds are computed once before and once after the rotation and symmetry
				// attributes, and the onscreen expansions are applied after the second
				// computation.
				mapObject.computeBounds();

				str = getAttribute(atts, configs,
						"initial_rotation_angles");
				if (str != null) {
					float[] angles = parseFloatArray(str);
					mapObject.setPosition(angles);

				}

				str = getAttribute(atts, configs, "rotateable");
				if (str != null) {
					mapObject.setSymmetric(str.equals("true"));
				}

				mapObject.computeBounds();

				str = getAttribute(atts, configs, "onscreen_expansion");
				if (str != null)
					mapObject.stretchZ(Float.parseFloat(str));

				str = getAttribute(atts, configs, "use_quick_radius_check");
				if (str != null) {
					mapObject.setBoundsValid(parseBoolean(str));
				}

				str = getAttribute(atts, configs, "onscreen_x_expansion");
				if (str != null)
					mapObject.stretchX(Float.parseFloat(str));

				str = getAttribute(atts, configs, "setyheight");
				if (str != null)
					mapObject.setOffset(Float.parseFloat(str));
				
				// Positioning comes after setPolygons, so the half-height placement in
				// applyPosition sees this object's collision polygons.
				applyPosition(mapObject, positionRelativeToName, atts,
						lastObject, configs);

				// START
				if (isEnemyType(mapObject))
					((MovingMapObject) mapObject).resetState();
			}

			// maximum_displacement requires a MoveableBlock and is read for score pickups and
			// other objects alike.
			if (maximumDisplacementStr != null)
				((MoveableBlock) mapObject).setThreshold(Float
						.parseFloat(maximumDisplacementStr));

			str = getAttribute(atts, configs, "sort");
			if (str != null) {
				int sort = Integer.parseInt(str);
				mapObject.setGroup(sort);
			}

			// in_action_window is matched case-insensitively through toUpperCase; other values are
			// logged and ignored.
			str = getAttribute(atts, configs, "in_action_window");
			if (str != null) {
				str = str.toUpperCase();
				if (str.equals("ALWAYS_IN")) {
					((MovingMapObject) mapObject)
							.setCollisionMode(CullMode.ALWAYS_IN);
				} else if (str.equals("ALWAYS_OUT")) {
					((MovingMapObject) mapObject)
							.setCollisionMode(CullMode.ALWAYS_OUT);
				} else if (str.equals("CHECKY")) {
					((MovingMapObject) mapObject)
							.setCollisionMode(CullMode.CHECKY);
				} else {
					Log.e("CpXMLDataHandler", "Invalid argument: " + str);
				}
			}
			// destroyed_object_is_decal attaches renderer type 1 with
			// BLENDMODE_BLEND_NO_DEPTHMASK, whatever the attribute's value.
			if (destroyedObjectIsDecal != null) {
				CpEnemy enemy = ((CpEnemy) mapObject);
				enemy.attachMesh(RendererFactory.createRenderer(1, game.getCameraController()));
				enemy.attachedMesh.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
			}

			// die_direction accepts "down" (1) and "up" (2); any other value leaves the direction
			// unchanged.
			if (dieDirection != null) {
				if (dieDirection.equals("down")) {
					CpEnemy enemy = ((CpEnemy) mapObject);
					enemy.setDieDirection(1);
				} else if (dieDirection.equals("up")) {
					CpEnemy enemy = ((CpEnemy) mapObject);
					enemy.setDieDirection(2);
				}
			}

			str = getAttribute(atts, configs, "death_movement");
			if (str != null)
				((CpEnemy) mapObject).setMoveModeByName(str);

			str = getAttribute(atts, configs, "death_rotate_multiplier");
			if (str != null)
				((CpEnemy) mapObject).setSpread(Float.parseFloat(str));

			// die_count and life_span both call setLifeTimer; die_count runs later, so it wins
			// when both are given.
			str = getAttribute(atts, configs, "die_count");
			if (str != null)
				((CpEnemy) mapObject).setLifeTimer(Float.parseFloat(str));

			// zoom_texture is presence-only and requires a GlowRenderer2 renderer.
			if (zoomTexture != null) {
				((GlowRenderer2) mapObject.getRenderer()).setZooming(true);
			}

			if (maxSpeedStr != null) {
				((MovingMapObject) mapObject)
						.setLimit(Float.parseFloat(maxSpeedStr));
			}

			if (accelerationStr != null) {
				((MovingMapObject) mapObject)
						.setAcceleration(Float.parseFloat(accelerationStr));
			}

			if (influencedByGravityStr != null) {
				((MovingMapObject) mapObject)
						.setApplyGravity(parseBoolean(influencedByGravityStr));
			}

			// This second enemy block runs after positioning and covers group, linking, force
			// field and activation settings; every non-enemy type takes the upgrade branch below.
			if (isEnemyType(mapObject)) {
				if (!(mapObject instanceof CpEnemy)) {
					Log.e("CpXMLDataHandler",
							"Not an enemy: " + mapObject.objectName + ", "
									+ typeNumber);
				}

				str = getAttribute(atts, configs, "function");
				if (str != null)
					((MovingMapObject) mapObject).setFunction(Integer.parseInt(str));

				// BULLET TYPE
				str = getAttribute(atts, configs, "bullet_type");
				if (str != null)
					((CpEnemy) mapObject).setFireMode(Integer
							.parseInt(str));

				// BULLET SCALE
				str = getAttribute(atts, configs, "bullet_scale");
				if (str != null)
					((CpEnemy) mapObject).setDamageScale(Float.parseFloat(str));

				// PLATFORM ENABLED
				str = getAttribute(atts, configs, "uses_platforms");
				if (str != null)
					((CpEnemy) mapObject).setTracking(true);

				// Oscillates
				if (oscillateStr != null) {
					((CpEnemy) mapObject).setBounces(parseBoolean(oscillateStr));

				}

				// LINKED?
				str = getAttribute(atts, configs, "linked");
				// linked pairs this enemy with every stage object found under that name; each must
				// be a CpEnemy added earlier.
				if (str != null) {
					ArrayList linkedObjects = game.stage
							.findObjects(str);
					for (int i = 0; i < linkedObjects.size(); i++) {
						CpEnemy linkedEnemyObj = (CpEnemy) linkedObjects
								.get(i);
						((CpEnemy) mapObject).linkWith(linkedEnemyObj);
					}
				}

				// LINKED EVENT
				str = getAttribute(atts, configs, "linked_event");
				if (str != null) {
					Event linkedEvent = game.stage.findEvent(str);
					((EnemySlidingDoor) mapObject)
							.setTrigger(linkedEvent);
				}

				// GROUP
				str = getAttribute(atts, configs, "group");

				// A group attribute starts a new UpdateDispatcher named by its value; otherwise a
				// nested enemy shares its parent's controller unless not_group_member is "true".
				// Because parents inherit the same way, a child ends up in the nearest enclosing
				// group.
				if (str != null) {
					UpdateDispatcher controller = new UpdateDispatcher(str);
					((CpEnemy) mapObject).setController(controller);
				} else {
					if (elementStack.size() > 0) {
						String notGroupStr = getAttribute(atts, configs,
								"not_group_member");
						boolean notGroupMember = parseBoolean(notGroupStr);
						if (!notGroupMember) {
							{
								Renderable parentObj = peekElement();
								if (parentObj instanceof CpEnemy) {
									UpdateDispatcher controller = ((CpEnemy) parentObj)
											.getController();
									if (controller != null) {
										((CpEnemy) mapObject).setController(controller);
									}
								}
							}
						}
					}
				}

				str = getAttribute(atts, configs, "start_active");

				if (str != null) {
					((MovingMapObject) mapObject)
							.setActive(parseBoolean(str));
				}

				// FORCE FIELD STUFF
				String activeStr = getAttribute(atts, configs, "active");
				// active accepts only "true" as true and requires a ForcefieldBehaviour; ff_speed
				// and ff_speeds cast the same way.
				if (activeStr != null) {
					if (activeStr.equals("true")) {
						((ForcefieldBehaviour) mapObject)
								.setActive(true);
					} else {
						((ForcefieldBehaviour) mapObject)
								.setActive(false);
					}
				}

				str = getAttribute(atts, configs, "ff_speed");
				if (str != null) {

					((ForcefieldBehaviour) mapObject)
							.setSpeed(Float.parseFloat(str));

				}

				str = getAttribute(atts, configs, "ff_speeds");
				if (str != null) {
					float[] speeds = parseFloatArray(str);

					((ForcefieldBehaviour) mapObject)
							.setDurations(speeds);
				}

				CpEnemy enemy = (CpEnemy) mapObject;
				// A pending shoot condition is applied here, after this element's other firing
				// attributes.
				if (enemy.shootCondition != null) {
					enemy.applyShootCondition();
				}

				str = getAttribute(atts, configs, "billboardaxis");
				if (str != null) {
					((AxisConstrainedObject) mapObject.getRenderer())
							.setMode(Integer.parseInt(str));
				}

				str = getAttribute(atts, configs, "compensate_for_worldmove");
				if (str != null) {
					enemy.setApplyGravity(parseBoolean(str));
				}

				str = getAttribute(atts, configs, "die_speed_y");
				if (str != null) {
					enemy.setDropSpeed(Float.parseFloat(str));
				}

				str = getAttribute(atts, configs, "damage");
				if (str != null) {
					Log.e("CpXMLDataHandler", "UNUSED PARAMETER DAMAGE");
				}

				str = getAttribute(atts, configs, "on_screen_solid");
				if (str != null) {
					enemy.setAnimate(parseBoolean(str));
				}

				str = getAttribute(atts, configs, "animate");
				if (str != null) {
					((AnimatedSprite) mapObject)
							.setAnimating(parseBoolean(str));
				}

				str = getAttribute(atts, configs, "action_on_parent_death");
				if (str != null) {
					enemy.setActivationConditionByName(str);
				}

				str = getAttribute(atts, configs, "action_on_activate");
				if (str != null) {
					enemy.setSlaveAction(str);
				}

				str = getAttribute(atts, configs, "activate_door_slaves");
				if (str != null) {
					((EnemySlidingDoor) mapObject)
							.setDoorMoveMode(str);
				}

				str = getAttribute(atts, configs, "activate_door_powerups");
				if (str != null) {
					((EnemySlidingDoor) mapObject)
							.parseActivateModeFrom(str);
				}

				str = getAttribute(atts, configs, "activate_when");
				if (str != null) {
					enemy.setActivationModeByName(str);
				}

				str = getAttribute(atts, configs, "fall_acceleration");
				if (str != null) {
					enemy.setFallAccel(Float.parseFloat(str));
				}

				str = getAttribute(atts, configs, "fall_count");
				if (str != null) {
					enemy.setFallLimit(Float.parseFloat(str));
				}

				// Called even when the attribute is absent: parseBoolean(null) is false, so
				// rotate_collision_shapes defaults to off.
				str = getAttribute(atts, configs, "rotate_collision_shapes");
				enemy.setRotateCollisionShapes(parseBoolean(str));

				str = getAttribute(atts, configs, "count_hits");
				if (str != null) {
					((EnemySlidingDoor) mapObject).setTickLimit(Integer.parseInt(str));
				}

				str = getAttribute(atts, configs, "allow_active_when_slaved");
				if (str != null) {
					((AimingTurret) mapObject).setAimEnabled(parseBoolean(str));
				}
			} else {// UPGRADES

				// Non-enemy attributes: light_mode casts to FlashingEnemy, light_y_offset and
				// light_brightness_multiplier to Upgrade.
				str = getAttribute(atts, configs, "light_mode");
				if (str != null) {
					((FlashingEnemy) mapObject).setBlinkMode(str);
				}
				str = getAttribute(atts, configs, "light_y_offset");
				if (str != null) {
					((Upgrade) mapObject).setOffsetY(Float.parseFloat(str));
				}

				str = getAttribute(atts, configs, "light_brightness_multiplier");
				if (str != null) {
					((Upgrade) mapObject).setSpawnerScale(Float.parseFloat(str));
				}
			}

			// Culling is updated after all renderer settings, and only for objects with a
			// renderer.
			if (mapObject.hasRenderer()) {
				mapObject.updateCulling();
			}

			// ADDING TO MAP
			elementStack.push(mapObject);
			// The object was pushed just before, so nested elements see it as parent; endElement
			// pops it at the closing tag.
			game.stage.addObject(mapObject);

			// DISABLED?
			if (fromCheckpoint) {
				String disabledOnCheckpoint = getAttribute(atts, configs,
						"disable_on_checkpoint");
				// On a checkpoint reload, any disable_on_checkpoint value marks the object through
				// markSurfaceReady.
				if (disabledOnCheckpoint != null) {
					mapObject.markSurfaceReady();
				}
			}

			// The next mapobject in document order, nested or not, refers to this one for _LAST_
			// and for placement without x.
			lastObject = mapObject;
		} else {
			// Unknown elements are only logged; the parser still delivers their children.
			Log.e("CpXMLDataHandler", "Unknown element: " + localName);
		}
	}

	/**
	 * 
	 * @return the top of the element stack, or null if the stack is empty
	 */
	Renderable peekElement() {
		if (elementStack.size() <= 0) {
			return null;
		}
		return (Renderable) elementStack.elementAt(elementStack.size() - 1);
	}

	/**
	 * Must be set before parsing; it is read while each mapobject is handled.
	 */
	public void setFromCheckpoint(boolean fromCheckpoint) {
		this.fromCheckpoint = fromCheckpoint;
	}

	/**
	 * Same as peekElement but cast to MapObject, so it throws ClassCastException when the top is
	 * an additionalmeshobject's mesh.
	 */
	MapObject peekObject() {
		if (elementStack.size() == 0) {
			return null;
		}
		return (MapObject) elementStack.elementAt(elementStack
				.size() - 1);
	}

	/**
	 * Looks the name up among the stage's meshes first and reads the resource only on a miss,
	 * adding the result to the stage so the next lookup hits; this is the cache that
	 * clearCacheOnLoad empties.
	 */
	RenderableMesh loadMeshFile(String filename) throws IOException {
		RenderableMesh mesh = game.stage
				.findMesh(filename);
		if (mesh != null) {
			
			return mesh;
		}

		mesh = ResourceLoader.loadModel(filename, context, game.stage.textures);

		if (mesh != null)
			game.stage.addMesh(mesh);

		return mesh;
	}

	/**
	 * Names the two elements that push onto elementStack; endElement uses it to keep pushes and
	 * pops paired.
	 */
	boolean isObjectElement(String localName) {
		return (localName.equals("mapobject") || localName.equals("additionalmeshobject"));
	}

	void setContext(Context context) {
		this.context = context;
	}

	public void setProgressListener(ResultListener progressListener) {
		this.progressListener = progressListener;
	}

	void setGame(GameManager game) {
		this.game = game;
	}

	public void setClearCacheOnLoad(boolean clearCacheOnLoad) {
		this.clearCacheOnLoad = clearCacheOnLoad;
	}

	/**
	 * Looks up a stage object by name and logs a miss, returning null; callers use the result
	 * directly, so the name must refer to an object added earlier.
	 */
	MapObject findObjectByName(String name) {
		MapObject result = game.stage
				.findObject(name);

		if (result == null) {
			Log.e("CpXMLDataHandler", "Couldn't find object with name:" + name);
		}

		return result;
	}
}
