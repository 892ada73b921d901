/*
 * Base for moving map objects: it holds velocity, rotation speed (kept in prevPos), orbit
 * parameters, activation settings and a tree of child objects. Each frame, cullAndQueue acts only
 * on state 0: it tests visibility, integrates rotation and velocity, then calls the onTick hook
 * that subclasses override and enqueues the object with its matrices. onLoad, markSurfaceReady and
 * handleDeathMode move the object to state 201, which render and cullAndQueue skip, and resetState
 * returns it to 0. onPositionChanged must run before clampPosition and checkActivation use its
 * extents, and checkCameraDepth fills tmp with the orbit centre that applyOrbit reads.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public class MovingMapObject extends MapObject {
    /**
     * Pool shared by every instance and set through setSharedPool; updateLinkedChild reads ten
     * ParticleSpray entries per slot from it.
     */
    static ArrayList sharedPool;
    private static String logTag = " CpMovingMapObject";
    /**
     * newPos and oldPos hold copies of the bottomRight and topLeft corners from the last
     * onPositionChanged.
     */
    float[] newPos;
    HashMap eventMap;
    RenderableMesh mesh;
    public ArrayList<MovingMapObject> children;
    MovingMapObject parentObj;
    public float halfHeight;
    public BlendMode blendMode;
    MasterBehaviour behaviour;
    boolean hasBehavior;
    public ObjectRenderer extraRenderer;
    float unusedValue;
    float[] oldPos;
    public boolean frozen = false;
    /**
     * Units per unit of elapsed time; cullAndQueue moves the object by velocity times elapsed on
     * each visible frame.
     */
    public float[] velocity = {0.0f, 0.0f, 0.0f};
    public float extentZ = 0.0f;
    float extentX = 0.0f;
    float extentY = 0.0f;
    public int mode = 0;
    public float deltaY = 0.0f;
    public int state = 0;
    public float progress = 20.0f;
    int maxProgress = 20;
    boolean disabled = false;
    float limit = 0.0f;
    float delay = 0.0f;
    float speed = 0.0f;
    float cachedValue = -1.0f;
    int cachedIndex = -1;
    float[] startPos = {0.0f, 0.0f, 0.0f};
    boolean collidable = true;
    float deltaX = 0.0f;
    boolean applyGravity = true;
    boolean skipUpdate = false;
    /**
     * Per-axis orbit amplitude, period (in elapsed units, where 0 switches the axis off) and
     * current phase in radians, used by checkCameraDepth and applyOrbit.
     */
    float[] orbitOffset = {100.0f, 0.0f, 0.0f};
    float[] orbitPeriod = {120.0f, 0.0f, 0.0f};
    float orbitAngle = 0.0f;
    float[] orbitPhase = {0.0f, 0.0f, 0.0f};
    float slack = 3.0f;
    boolean rotationLocked = false;
    SlaveAction slaveAction = SlaveAction.UNSLAVE;
    /**
     * Distance used by the proximity activation modes in checkActivation.
     */
    float activationRange = 3000.0f;
    ActivationCondition activationCondition = ActivationCondition.ACTIVATE;
    ActivationMode activationMode = ActivationMode.IMMEDIATELY;
    /**
     * Index into sharedPool in blocks of ten; stays -1 until setSlot is called.
     */
    int slot = -1;
    boolean active = true;
    float stepX = 0.0f;
    float stepY = 0.0f;
    public float stepZ = 0.0f;
    /**
     * Copy of the last velocity given to setVelocity; it is left unchanged when velocity is later
     * rewritten directly.
     */
    float[] baseVelocity = new float[3];
    boolean keepAlive = true;
    boolean linked;
    MovingMapObject linkedEnemy;
    int function = 0;
    float[] localOffset = {0.0f, 0.0f, 0.0f};
    float randomFactor = 0.0f;
    float acceleration = 0.0f;

    public MovingMapObject(int id, String name) {
        super(id, name);
    }

    public static void setSharedPool(ArrayList objects) {
        sharedPool = objects;
    }

    /**
     * Returns the constant whose label equals the text, or null when none matches; the two parsers
     * below work the same way.
     */
    static SlaveAction parseSlaveAction(String slaveAction) {
        for (SlaveAction action : EnumSet.allOf(SlaveAction.class)) {
            if (action.toString().equals(slaveAction)) {
                return action;
            }
        }
        return null;
    }

    private static ActivationMode parseActivationMode(String activationMode) {
        for (ActivationMode mode : EnumSet.allOf(ActivationMode.class)) {
            if (mode.toString().equals(activationMode)) {
                return mode;
            }
        }
        return null;
    }

    private static ActivationCondition parseActivationCondition(String activationCondition) {
        for (ActivationCondition condition : EnumSet.allOf(ActivationCondition.class)) {
            if (condition.toString().equals(activationCondition)) {
                return condition;
            }
        }
        return null;
    }

    void updateLinkedChild() {
        // Scans entries slot*10 to slot*10+9 (slot 2 scans 20–29) and activates the first one in
        // state 201 at this object's position. If none is in that state, nothing happens. slot
        // must be zero or more first.
        int index = this.slot * 10;
        int end = index + 10;
        for (; index < end; index++) {
            ParticleSpray child = (ParticleSpray) sharedPool.get(index);
            if (child.state == 201) {
                child.activate(posX, posY, posZ);
                return;
            }
        }
    }

    public void updateChildren() {
        // Marks this object and, depth first, every descendant as state 201.
        markSurfaceReady();
        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                ((MovingMapObject) children.get(index)).updateChildren();
            }
        }
    }

    public float[] getOrbitRadius() {
        // Returns the live array, so changes made by the caller alter the orbit.
        return this.orbitOffset;
    }

    public float[] getRotationSpeed() {
        // prevPos doubles as the per-axis rotation speed that cullAndQueue adds to pos.
        return prevPos;
    }

    public boolean allChildrenDead() {
        // True only when this object and every descendant are in state 201; a single node in
        // another state anywhere makes it false.
        if (this.state != 201) {
            return false;
        }
        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                if (!((MovingMapObject) children.get(index)).allChildrenDead()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean anyChildActive() {
        // Uses the visible flag left by the last cullAndQueue, so an object skipped this frame
        // reports its old value.
        if (visible) {
            return true;
        }
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (((MovingMapObject) children.get(i)).anyChildActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onDeactivate() {
    }

    public void updateTrailPosition() {
        // Only mode 4 does this. The renderer origin is set relative to parentObj, which
        // attachChild must have set.
        if (this.mode == 4) {
            ObjectRenderer objectRenderer = this.renderer;
            float x = this.posX;
            MapObject mapObject = this.parentObj;
            objectRenderer.setOrigin(x - mapObject.posX, this.posY - mapObject.posY, this.posZ - mapObject.posZ);
        }
    }

    public void resetState() {
        this.state = 0;
    }

    void clampPosition() {
        float x = this.posX;
        // posX is expected as a 0–99 fraction of the width; values outside that range are logged
        // but still mapped.
        if (!(x >= 0.0f) || !(x <= 99.0f)) {
            Log.e(logTag, this.objectName + ", x = " + this.posX);
        }
        float range = this.deltaX;
        // Maps 0..99 onto -deltaX/2..+deltaX/2. With deltaX 200, posX 0 gives -100, 49.5 gives 0
        // and 99 gives 100.
        moveTo(((-range) / 2.0f) + (this.posX * (range / 99.0f)), this.posY, this.posZ);
    }

    public void hit(float damage, int source) {
    }

    @Override
    public void cullAndQueue(float elapsed, GameCamera camera) {
        // Only state 0 objects are processed. Invisible ones neither rotate nor move, so they stay
        // put until seen.
        if (state != 0) {
            return;
        }
        visible = isVisibleTo(camera);
        if (!visible) {
            return;
        }
        float[] rotation = pos;
        float rotationX = rotation[0];
        float[] rotationSpeed = prevPos;
        float[] velocity = this.velocity;
        rotation[0] = rotationX + (rotationSpeed[0] * elapsed);
        // The % 360 applies to the increment alone, so pos[1] itself is not wrapped.
        rotation[1] += rotationSpeed[1] * elapsed % 360.0f;
        rotation[2] = rotation[2] + (rotationSpeed[2] * elapsed);
        this.stepX = velocity[0] * elapsed;
        this.stepY = velocity[1] * elapsed;
        this.stepZ = velocity[2] * elapsed;
        translate(this.stepX, this.stepY, this.stepZ);
        // With skipUpdate set, the object still moves and rotates but gets no onTick and is not
        // enqueued.
        if (!this.skipUpdate) {
            onTick(camera, elapsed);
            enqueue();
        }
    }

    @Override
    public void render(ShadowManager shadowManager) {
        // Drawn only while in state 0.
        if (state == 0) {
            renderer.drawSimple(primaryMesh, shadowManager, interactive);
        }
    }

    void setActivationMode(ActivationMode activationMode) {
        this.activationMode = activationMode;
    }

    void setActivationCondition(ActivationCondition activationCondition) {
        this.activationCondition = activationCondition;
    }

    public void attachChild(MovingMapObject child) {
        // The list is created on first use. The child points back through setParentObj and starts
        // disabled, so subclass onTick returns early until enable or clearDisabled runs.
        if (children == null) {
            children = new ArrayList();
        }
        child.setParentObj(this);
        children.add(child);
        child.disabled = true;
    }

    public void collideWith(Bullet bullet) {
    }

    public void bindEvent(DespawnCondition despawnCondition, Event event) {
        // One event per condition: binding the same condition again replaces the earlier event.
        if (eventMap == null) {
            eventMap = new HashMap();
        }
        eventMap.put(despawnCondition, event);
    }

    void onTick(GameCamera gameCamera, float delta) {
    }

    @Override
    public void checkCameraDepth(GameManager game, int depth) {
        // Writes the orbit centre into tmp: the current position minus sin(orbitAngle) times
        // orbitOffset on each axis, so at phase 0 applyOrbit's target is the current position. For
        // example, orbitAngle π/2 with offset (100,0,0) gives tmp[0] = posX - 100. game and depth
        // are not used.
        float[] center = tmp;
        center[0] = posX;
        center[1] = posY;
        center[2] = posZ;
        double centerX = center[0];
        double sin = Math.sin(orbitAngle);
        double offsetX = orbitOffset[0];
        Double.isNaN(offsetX);
        Double.isNaN(centerX);
        tmp[0] = (float) (centerX - (sin * offsetX));
        float[] centerY = tmp;
        double y = centerY[1];
        double sin1 = Math.sin(orbitAngle);
        double offsetY = orbitOffset[1];
        Double.isNaN(offsetY);
        Double.isNaN(y);
        centerY[1] = (float) (y - (sin1 * offsetY));
        float[] centerZ = tmp;
        double z = centerZ[2];
        double sin2 = Math.sin(orbitAngle);
        double offsetZ = orbitOffset[2];
        Double.isNaN(offsetZ);
        Double.isNaN(z);
        centerZ[2] = (float) (z - (sin2 * offsetZ));
    }

    @Override
    public boolean isVisibleTo(GameCamera camera) {
        // Objects more than 1500 units from the camera along Z, in either direction, are never
        // visible; a Z gap of 1600 returns false here.
        float depth = camera.eyePosition[2] - posZ;
        if (depth > 1500.0f || depth < -1500.0f) {
            return false;
        }
        if (meshTest) {
            return hitsCameraDetailed(camera);
        }
        // Tests the two bound corners. A corner counts if its up distance lies within tanHalfFov
        // times its forward distance and, when flipped, its right-axis distance lies within that
        // limit scaled by zoom. Any passing corner makes the object visible.
        for (int i = 0; i < 2; i++) {
            Point2 corner = bounds[i];
            float cornerY = corner.y;
            float[] delta = scratch;
            delta[1] = cornerY - camera.eyePosition[1];
            delta[2] = corner.z - camera.eyePosition[2];
            float limit = camera.tanHalfFov * dotYZ(delta, camera.forwardVector);
            float upDistance = dotYZ(delta, camera.cameraUp);
            if (!(upDistance > limit) && !(upDistance < (-limit))) {
                if (flipped) {
                    float[] sideDelta = scratch;
                    sideDelta[0] = corner.x - camera.eyePosition[0];
                    float side = dot(sideDelta, camera.rightVector);
                    float sideLimit = limit * camera.zoom;
                    if (side > sideLimit || side < (-sideLimit)) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setExtraRenderer(ObjectRenderer objectRenderer) {
        this.extraRenderer = objectRenderer;
    }

    protected void setParentObj(MovingMapObject movingMapObject) {
        this.parentObj = movingMapObject;
        this.parent = movingMapObject;
    }

    public void setOrbitOffset(float[] offset) {
        this.orbitOffset = offset;
    }

    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        // Clones the corners so later changes to the caller's arrays do not move these bounds.
        // halfHeight is half the Y extent, and clampPosition relies on deltaX being computed just
        // above.
        this.newPos = (float[]) bottomRight.clone();
        this.oldPos = (float[]) topLeft.clone();
        this.deltaY = this.newPos[1] - this.oldPos[1];
        this.deltaX = this.newPos[0] - this.oldPos[0];
        this.halfHeight = this.deltaY * 0.5f;
        if (this.relativeX) {
            clampPosition();
        }
    }

    public void setMesh(RenderableMesh renderableMesh) {
        this.mesh = renderableMesh;
    }

    public void setSlaveAction(String str) {
        this.slaveAction = parseSlaveAction(str);
    }

    public void setOrbitPeriod(float[] period) {
        this.orbitPeriod = period;
    }

    public boolean checkActivation(GameCamera gameCamera) {
		// VISIBLE_ON_SCREEN becomes true once the camera's Z is at most posZ + halfHeight, and
		// CAMERA_PROXIMITY once it is at most posZ + activationRange. A null mode stored from an
		// unknown name makes this switch throw NullPointerException.
		switch (this.activationMode) {
			case VISIBLE_ON_SCREEN:
				return !(gameCamera.eyePosition[2] > this.posZ + this.halfHeight);
			case CAMERA_PROXIMITY:
				return !(gameCamera.eyePosition[2] > this.posZ + this.activationRange);
			case ABSOLUTE_PROXIMITY:
				MapObject obj = GameManager.ship;
				float dx = obj.posX - this.posX;
				float dz = obj.posZ - this.posZ;
				float range = this.activationRange;
				// Compares squared X–Z distance, avoiding a square root. With range 3000, dx 2000
				// and dz 2500 give 10,250,000 > 9,000,000, so the result is false.
				if ((dx * dx) + (dz * dz) > range * range) {
					return false;
				}
				return true;
			case SHIP_Z_PROXIMITY_LESS_THAN:
				// Uses a signed difference, so a ship at any Z below posZ + activationRange
				// qualifies.
				if (GameManager.ship.posZ - this.posZ < this.activationRange) {
					return true;
				}
				return false;
			case IMMEDIATELY:
			default:
				return true;
		}
    }

    @Override
    public void markSurfaceReady() {
        this.state = 201;
    }

    public void setVelocity(float x, float y, float z) {
        float[] velocity = this.velocity;
        float[] base = this.baseVelocity;
        base[0] = x;
        velocity[0] = x;
        base[1] = y;
        velocity[1] = y;
        base[2] = z;
        velocity[2] = z;
    }

    public void handleDeathMode(int i) {
        this.state = 201;
    }

    public void setActivationConditionByName(String str) {
        setActivationCondition(parseActivationCondition(str));
    }

    public void setStartPosition(float[] position) {
        this.startPos = (float[]) position.clone();
        setPosition(position);
    }

    public void setExtent(float x, float y, float z) {
        this.extentX = x;
        this.extentY = y;
        this.extentZ = z;
    }

    public void setSlot(int i) {
        this.slot = i;
    }

    public void setActivationModeByName(String str) {
        this.activationMode = parseActivationMode(str);
    }

    public void setCachedIndex(int i) {
        this.cachedIndex = i;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setSkipUpdate(boolean z) {
        this.skipUpdate = z;
    }

    public void setApplyGravity(boolean z) {
        this.applyGravity = z;
    }

    void applyOrbit(float elapsed) {
        // Returns at zero elapsed, since each axis divides by elapsed.
        if (elapsed == 0.0f) {
            return;
        }
        float[] period = this.orbitPeriod;
        // For each axis with a nonzero period, the phase advances by 2π/period per unit of
        // elapsed; period 120 with elapsed 1 adds about 0.0524 rad, a full cycle every 120 units.
        // Velocity is set to (target − position)/elapsed so the next translate in cullAndQueue
        // lands exactly on the target.
        if (period[0] != 0.0f) {
            float[] phase = this.orbitPhase;
            double phaseX = phase[0];
            double periodX = period[0];
            Double.isNaN(periodX);
            double step = elapsed;
            Double.isNaN(step);
            Double.isNaN(phaseX);
            phase[0] = (float) (phaseX + (((Math.PI * 2.0d) / periodX) * step));
            float sin = (float) Math.sin(phase[0] + this.orbitAngle);
            float target = this.tmp[0] + sin * this.orbitOffset[0];
            float[] velocity = this.velocity;
            velocity[0] = target - this.posX;
            velocity[0] /= elapsed;
        }
        float[] periodY = this.orbitPeriod;
        if (periodY[1] != 0.0f) {
            float[] phase = this.orbitPhase;
            double phaseY = phase[1];
            double periodValue = periodY[1];
            Double.isNaN(periodValue);
            double step = elapsed;
            Double.isNaN(step);
            Double.isNaN(phaseY);
            phase[1] = (float) (phaseY + (((Math.PI * 2.0d) / periodValue) * step));
            float sin = (float) Math.sin(phase[1] + this.orbitAngle);
            // The Y target is also lowered by offset.
            float target = this.tmp[1] + sin * this.orbitOffset[1] - this.offset;
            float[] velocity = this.velocity;
            velocity[1] = target - this.posY;
            velocity[1] /= elapsed;
        }
        float[] periodZ = this.orbitPeriod;
        if (periodZ[2] != 0.0f) {
            float[] phase = this.orbitPhase;
            double phaseZ = phase[2];
            double periodValue = periodZ[2];
            Double.isNaN(periodValue);
            double step = elapsed;
            Double.isNaN(step);
            Double.isNaN(phaseZ);
            phase[2] = (float) (phaseZ + (((Math.PI * 2.0d) / periodValue) * step));
            float sin = (float) Math.sin(phase[2] + this.orbitAngle);
            float[] center = this.tmp;
            // The Z centre itself advances by speed on each call, so the orbit drifts along Z;
            // without a Z period the object simply moves at speed.
            center[2] += this.speed;
            float target = center[2] + sin * this.orbitOffset[2];
            float[] velocity = this.velocity;
            velocity[2] = target - this.posZ;
            velocity[2] /= elapsed;
        } else {
            this.velocity[2] = this.speed;
        }
    }

    public void setRotationLocked(boolean z) {
        this.rotationLocked = z;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setCollidable(boolean z) {
        this.collidable = z;
    }

    public void setActivationRange(float f) {
        this.activationRange = f;
    }

    public void clearDisabled(boolean disabled) {
        this.disabled = false;
    }

    public void setSlack(float f) {
        this.slack = f;
    }

    public void setKeepAlive(boolean z) {
        this.keepAlive = z;
        // Turning keep-alive off retires the object at once by moving it to state 201.
        if (!z) {
            markSurfaceReady();
        }
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrbitAngle(float orbitAngle) {
        this.orbitAngle = orbitAngle;
    }

    @Override
    public void updateRenderers() {
        super.updateRenderers();
        ObjectRenderer objectRenderer = this.extraRenderer;
        if (objectRenderer != null) {
            // The extra renderer, when present, also relocates its uniforms after the main
            // renderers are refreshed.
            objectRenderer.locateUniforms();
        }
    }

    public void onStep(float stepSize) {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    boolean isReady() {
        return false;
    }

    @Override
    public void onLoad() {
        // Loaded objects start in state 201, so they are neither drawn nor updated until state
        // returns to 0, as resetState does.
        this.state = 201;
    }

    @Override
    public void enqueue() {
        super.enqueue();
        // Pushes position and rotation to the renderer after the base enqueue.
        renderer.updateMatrices(posX, posY, posZ, pos);
    }

    void onCollide() {
    }

    public void enable() {
        disabled = false;
    }

    /**
     * Called by CpEnemy.linkWith on both partners: each records the other.
     */
    void onLinked(MovingMapObject other) {
        linked = true;
        linkedEnemy = other;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public void setOffsetAngles(float[] offset) {
        this.localOffset = offset;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
}
