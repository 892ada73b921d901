package com.lorvolia.thelastinvader;

import android.opengl.GLES20;

import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.event.CameraEvent;
import com.lorvolia.thelastinvader.event.CheckpointEvent;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.event.PositionComparator;
import com.lorvolia.thelastinvader.event.SpeedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The loaded level: its map objects, meshes, materials, textures and events, and the map
 * properties read from the map's mapdata element. The map runs towards -z, so an event fires once
 * the camera's z drops below the event's position.
 */
public class Stage {
    GameManager game;
    public ArrayList objects = new ArrayList();
    /**
     * The objects active at the current difficulty, built by applyQuality.
     */
    public MapObject[] renderList = new MapObject[0];
    /**
     * Every loaded and custom mesh. Kept while the stage is reused, so a reload of the same map
     * finds its meshes here.
     */
    public ArrayList meshes = new ArrayList();
    /**
     * Loaded textures by name. It is also the texture cache the loader fills.
     */
    public HashMap textures = new HashMap();
    ArrayList materials = new ArrayList();
    /**
     * The stage events in map order, from the highest position to the lowest.
     */
    ArrayList events = new ArrayList();
    ArrayList cameraEvents = new ArrayList();
    public float clipNear = 15;
    public float clipFar = 1100;
    public boolean backgroundEnabled = true;
    public String name = "";
    public Viewport fog = new Viewport();
    boolean fogEnabled = true;
    boolean shadowsEnabled = true;
    float startZ = 0;
    float cameraSetting = 500;
    int difficulty = -1;
    /**
     * The camera z of the last update. Events above it have been started.
     */
    float lastZ = Float.MAX_VALUE;

    public Stage(GameManager game) {
        this.game = game;
    }

    public void addObject(MapObject object) {
        objects.add(object);
    }

    public void removeObject(MapObject object) {
        objects.remove(object);
    }

    public void removeType(int typeId) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (((MapObject) objects.get(i)).typeId == typeId) {
                objects.remove(i);
            }
        }
    }

    /**
     * The first object of this type, or null.
     */
    public MapObject getObject(int typeId) {
        for (int i = 0; i < objects.size(); i++) {
            MapObject object = (MapObject) objects.get(i);
            if (object.typeId == typeId) {
                return object;
            }
        }
        return null;
    }

    /**
     * The first object of this type that is active at the difficulty, else the first of the type.
     */
    public MapObject getObjectForQuality(int typeId, int level) {
        for (int i = 0; i < objects.size(); i++) {
            MapObject object = (MapObject) objects.get(i);
            if (object.typeId == typeId && object.isActiveFor(level)) {
                return object;
            }
        }
        return getObject(typeId);
    }

    /**
     * By the name the map gave the object.
     */
    public MapObject findObject(String label) {
        for (int i = 0; i < objects.size(); i++) {
            MapObject object = (MapObject) objects.get(i);
            if (label.equals(object.label)) {
                return object;
            }
        }
        return null;
    }

    public ArrayList findObjects(String label) {
        ArrayList found = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            MapObject object = (MapObject) objects.get(i);
            if (label.equals(object.label)) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * Keeps only the objects active at this difficulty in the render list.
     */
    public void applyQuality(int level) {
        ArrayList active = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            MapObject object = (MapObject) objects.get(i);
            if (object.isActiveFor(level)) {
                active.add(object);
            }
        }
        renderList = (MapObject[]) active.toArray(new MapObject[active.size()]);
    }

    /**
     * Runs every event the camera has passed until it is done. Events are in map order, so the
     * scan stops at the first one not yet reached.
     */
    public void update(float eyeZ) {
        lastZ = eyeZ;
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (!event.isBelow(eyeZ)) {
                break;
            }
            if (!event.isDone()) {
                event.run(game);
            }
        }
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public Event findEvent(String label) {
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (label.equals(event.label)) {
                return event;
            }
        }
        return null;
    }

    public ArrayList getCameraEvents() {
        return cameraEvents;
    }

    /**
     * The first speed event of the map: the speed the level starts at.
     */
    public SpeedEvent getSpeedEvent() {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) instanceof SpeedEvent) {
                return (SpeedEvent) events.get(i);
            }
        }
        return null;
    }

    /**
     * Play resumes at the checkpoint: every event at or behind it counts as done, and the speed
     * is the one the last of those speed events set.
     */
    public void restoreCheckpoint(CheckpointEvent checkpoint) {
        float z = checkpoint.getPosition();
        SpeedEvent speed = null;
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (event.getPosition() < z) {
                break;
            }
            event.done = true;
            if (event instanceof SpeedEvent) {
                speed = (SpeedEvent) event;
            }
        }
        if (speed != null) {
            game.setShipSpeed(speed.getTargetSpeed());
        }
        lastZ = z;
    }

    public void addMesh(RenderableMesh mesh) {
        meshes.add(mesh);
    }

    public RenderableMesh findMesh(String file) {
        for (int i = 0; i < meshes.size(); i++) {
            RenderableMesh mesh = (RenderableMesh) meshes.get(i);
            if (file.equals(mesh.getName())) {
                return mesh;
            }
        }
        return null;
    }

    /**
     * A mesh made by a newcustommaterial element, by its id (1, 2, ... in map order).
     */
    public RenderableMesh getCustomMesh(int id) {
        for (int i = 0; i < meshes.size(); i++) {
            RenderableMesh mesh = (RenderableMesh) meshes.get(i);
            if (mesh.getHandle() == id) {
                return mesh;
            }
        }
        return null;
    }

    public void addMaterial(Material material) {
        materials.add(material);
    }

    /**
     * The latest material of that name.
     */
    public Material findMaterial(String materialName) {
        for (int i = materials.size() - 1; i >= 0; i--) {
            Material material = (Material) materials.get(i);
            if (material.name != null && material.name.equalsIgnoreCase(materialName)) {
                return material;
            }
        }
        return null;
    }

    /**
     * Opening a map: clears the previous level's objects and events and restores the map
     * defaults. Shadows keep their setting.
     */
    public void reset(int difficulty) {
        reset();
        this.difficulty = difficulty;
        startZ = 0;
        clipNear = 15;
        clipFar = 1100;
        fog = new Viewport();
        fogEnabled = true;
        backgroundEnabled = true;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setStartZ(float z) {
        startZ = z;
    }

    public float getStartZ() {
        return startZ;
    }

    public void setTitle(String title) {
        name = title;
    }

    public String getTitle() {
        return name;
    }

    public void setFarClip(float far) {
        clipFar = far;
    }

    public void setNearClip(float near) {
        clipNear = near;
    }

    public void setFog(Viewport fog) {
        this.fog = fog;
    }

    public void setFogEnabled(boolean enabled) {
        fogEnabled = enabled;
    }

    public boolean hasFog() {
        return fogEnabled;
    }

    public void setShadowsEnabled(boolean enabled) {
        shadowsEnabled = enabled;
    }

    /**
     * The scrolling background takes layers 0 and 2 of the list.
     */
    public void setBackgrounds(String[] names) {
        game.sceneRenderer.setImages(names);
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    /**
     * The camera height the level is seen from when no camera event applies.
     */
    public float getCameraSetting() {
        return cameraSetting;
    }

    /**
     * Puts the events in map order and collects the camera events.
     */
    public void onMapLoaded() {
        Collections.sort(events, new PositionComparator());
        cameraEvents = new ArrayList();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) instanceof CameraEvent) {
                cameraEvents.add(events.get(i));
            }
        }
        lastZ = Float.MAX_VALUE;
    }

    /**
     * Leaving the level: events still running are ended, which also clears a message on the HUD.
     */
    public void finish(GameManager game) {
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (!event.isBelow(lastZ)) {
                break;
            }
            if (!event.isDone()) {
                event.trigger(game);
            }
        }
    }

    /**
     * Drops the level's objects, events and materials. Meshes and textures stay for a reload.
     */
    public void reset() {
        objects.clear();
        events.clear();
        cameraEvents = new ArrayList();
        renderList = new MapObject[0];
        materials.clear();
        lastZ = Float.MAX_VALUE;
    }

    /**
     * The stage is being replaced: its textures are deleted on the GL thread and its meshes
     * dropped.
     */
    public void release() {
        final ArrayList ids = new ArrayList();
        for (Iterator iterator = textures.values().iterator(); iterator.hasNext(); ) {
            Texture texture = (Texture) iterator.next();
            if (texture.textureId != -1) {
                ids.add(texture.textureId);
            }
        }
        if (!ids.isEmpty()) {
            final int[] names = new int[ids.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = (Integer) ids.get(i);
            }
            game.eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(names.length, names, 0);
                }
            });
        }
        textures.clear();
        meshes.clear();
        materials.clear();
    }
}
