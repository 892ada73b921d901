/*
 * A door that waits, slides along slideAxis, then stays open: state 0 is closed, 1 is sliding and
 * 2 is open. randomizeOffset moves it from 0 to 1. It is reached from onTick once the camera comes
 * within range or the door is disarmed, from collideWith for type 235 doors, or from enable.
 * finishSlide moves the door to 2 once the slide speed passes slideLimit. Depending on
 * doorMoveMode and linkedId, children are notified at the start or at the end of the slide. At the
 * end, upgrades in deathHooks and a one-time ONDEATH event run.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.event.Event;

import java.util.ArrayList;
import java.util.EnumSet;

public class EnemySlidingDoor extends CpEnemy {
    private static String logTag = " CpEnemySlidingDoor";
    private int state = 0;
    float[] openVector = null;
    boolean autoOpen = true;
    /**
     * Depth margin subtracted from the camera eye z in state 0; onPositionChanged recomputes it.
     */
    float delayTimer = 0;
    float slideSpeed = 0;
    /**
     * Serves both as the direction copied into velocity when sliding starts and as the per-step
     * change of slideSpeed; setVelocity writes it.
     */
    float[] slideAxis = { -1, 0, 0 };
    float slideLimit = 0; // Limit of |slideSpeed| at which the slide finishes
    boolean timed = false;
    /**
     * In timed mode at most one hit is counted per GameLogic.elapsedTicks value, however many
     * bullets land in that tick.
     */
    long lastTick = -1;
    int tickCount = 0;
    int maxTicks = -1;
    ActivationTrigger activateMode = ActivationTrigger.ACTIVATE_ON_DOOR_STOP_MOVING;
    DoorMoveMode doorMoveMode = DoorMoveMode.ACTIVATE_ON_DOOR_START_MOVING;
    Event trigger;
    float elapsed = 0;
    int linkedId = -1;

    int currentId = 0;
    boolean finishing = false;
    boolean armed = true;
    boolean awake = false;
    float randomRange = 0;
    /**
     * Returns null when no label matches, and parseActivateModeFrom stores that null as is, so
     * neither activation check in finishSlide matches.
     */
    private static ActivationTrigger parseActivateMode(String label)
    {
        ActivationTrigger mode = null;
        for (ActivationTrigger m : EnumSet.allOf(ActivationTrigger.class))
        {
            if (m.toString().equals(label))
            {
                mode = m;
                break;
            }
        }

        return mode;
    }
    private static DoorMoveMode parseDoorMoveMode(String label)
    {
        DoorMoveMode mode = null;
        for (DoorMoveMode m : EnumSet.allOf(DoorMoveMode.class))
        {
            if (m.toString().equals(label))
            {
                mode = m;
                break;
            }
        }

        return mode;
    }
    public void setSlideLimit(float v) {
        slideLimit = v;
    }

    public void setTrigger(Event trig) {
        trigger = trig;
    }
    @Override
    public void collideWith(Bullet projectile) {
        super.collideWith(projectile);
        // Type 235 doors are made invulnerable in the constructor and open only by being shot
        // while closed, or through enable.
        if (typeId == 235 && state == 0) {
            // While a trigger event is set and not done, the hit still reaches super.collideWith
            // but cannot open the door.
            if (trigger != null && !trigger.isDone()) {
                return;
            }
            // onTick keeps currentId unchanged while delay is positive and currentId equals
            // linkedId.
            delay = 10;
            if (currentId == linkedId) {
                delay *= 2;
            }
            if (timed) {
                long now = GameLogic.elapsedTicks;
                if (now > lastTick) {
                    lastTick = now;
                    tickCount++;
                    // With maxTicks 7, shade is 0.9, so each counted hit dims the illumination by
                    // 10% and the seventh hit starts the slide.
                    float shade = 1 - (0.7f / maxTicks);
                    renderer.selfIlluminationColour[0] *= shade;
                    renderer.selfIlluminationColour[1] *= shade;
                    renderer.selfIlluminationColour[2] *= shade;
                    if (tickCount >= maxTicks) {
                        randomizeOffset();
                    }
                }
            } else if (progress < 0) {
                randomizeOffset();
            }
        }
    }

    public EnemySlidingDoor(int id, String name) {
        super(id, name);
        if (id == 235) {
            setInvulnerable(true);
        }
    }
    @Override
    void onTick(GameCamera camera, float step) {
        // awake is recomputed before the disabled check, so it stays current even for disabled
        // doors.
        if (autoOpen && isInRange()) {
            awake = true;
        } else {
            awake = false;
        }
        if (disabled) return;

        switch (state) {
            case 0:
                // Type 235 doors return here every tick in state 0, so the camera-distance check
                // below never opens them.
                if (typeId == 235) {
                    // Every 70 step units currentId is resampled from the first group's material's
                    // frame, and elapsed keeps growing while the hold condition applies.
                    if (linkedId > -1) {
                        elapsed += step;
                        if (elapsed > 70) {
                            if (delay > 0) {
                                if (currentId == linkedId) {
                                    return;
                                }
                            }
                            elapsed = 0;
                            currentId = ((RenderableMesh) meshes.get(0)).getGroup(0).material.getFrame();
                        }
                    }
                    return;
                }
                // Example: with posZ 100 and delayTimer 30, the slide starts once the eye z drops
                // below 130.
                if (!armed || camera.eyePosition[2] - delayTimer < posZ)  {
                    randomizeOffset();
                }
                break;
            case 1: // Sliding Door slides
                onSlideStep();
                // The limit is tested before this tick's speed update. With axis -1, step 1 and a
                // limit of 20, speed is -21 on tick 22, which finishes the slide and then still
                // steps speed to -22.
                if (Math.abs(slideSpeed) > slideLimit) {
                    finishSlide();
                }
                // The axis components are summed, so a diagonal axis changes the speed by the
                // total of its parts.
                slideSpeed += (slideAxis[0] + slideAxis[1] + slideAxis[2]) * step;
                break;
            case 2: // Door has slid open
                tryFire(step);
                break;
        }
    }

    @Override
    public void checkCameraDepth(GameManager game, int distanceToCamera) {
        super.checkCameraDepth(game, distanceToCamera);
        // The colour is set to white after the base depth check has run.
        if (renderer.selfIlluminationColour[0] == -1) {
            renderer.selfIlluminationColour[0] = 1;
            renderer.selfIlluminationColour[1] = 1;
            renderer.selfIlluminationColour[2] = 1;
        }
    }
    @Override
    public boolean isVisibleTo(GameCamera camera) {
        visible = super.isVisibleTo(camera);
        // While finishing, the door reports itself visible, but the visible field keeps the base
        // result, and enqueue reads that field.
        if (finishing) {
            return true;
        }
        return visible;
    }

    /**
     * Starts the slide by playing spawnEffect into slot, which finishSlide stops, and copying
     * slideAxis into velocity. In start-moving mode with a matching or unset linkedId, it notifies
     * children and returns before openVector is applied.
     */
    void randomizeOffset() {
        slot = GameManager.soundEngine.playSound(spawnEffect);
        state = 1;
        velocity[0] = slideAxis[0];
        velocity[1] = slideAxis[1];
        velocity[2] = slideAxis[2];

        if (doorMoveMode == DoorMoveMode.ACTIVATE_ON_DOOR_START_MOVING) {
            if (linkedId == -1 || linkedId == currentId) {
                notifyChildren();
                return;
            }
        }

        if (openVector != null) {
            renderer.selfIlluminationColour = openVector;
        }
    }
    /**
     * Empty hook, called on every sliding tick before the limit test.
     */
    void onSlideStep() {}

    @Override
    public void onPositionChanged(float[] from, float[] to) {
        super.onPositionChanged(from, to);
        // Recomputed on every position change: random up to randomRange/2, plus half the height.
        delayTimer = (float)(Math.random() * (randomRange*0.5));
        delayTimer += getHeight() * 0.5f;
        // A zero slideLimit is filled from the first non-zero axis component. Example: an x slide
        // on a door 40 wide stops past 36.
        if (slideLimit == 0){
            // Auto calculate the slide limit
            float limit = 0;
            if (slideAxis[0] != 0) {
                limit = getWidth() - 4.0f;
            } else if (slideAxis[1] != 0) {
                float dh = offset;
                // With no offset yet, the lead distance is used this time and offset is stored
                // from leadEnd for later calls.
                if (dh == 0) {
                    dh = getLeadDistance();
                    offset = leadEnd - posY;
                }
                limit = dh;
                if (dh == 0) {
                    // 25 is the fallback when no vertical distance is known.
                    limit = 25;
                } else {
                    limit -= 4;
                }
            } else if (slideAxis[2] != 0) {
                limit = getHeight() - 4.0f;
            }
            slideLimit = limit;
        }
        if (children != null) {
            for (MovingMapObject child : (ArrayList<MovingMapObject>) children) {
                // Children are switched off on every position change and only notifyChildren can
                // act on them again.
                child.setActive(false);
            }
        }
    }
    /**
     * Ends the slide: it stops the door sound, zeroes velocity, notifies children in stop-moving
     * mode, fires upgrades at the door position and clears finishing.
     */
    protected void finishSlide() {
        state = 2;
        GameManager.soundEngine.stopSound(SoundId.DOOR, slot);
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;

        if (linkedId == -1 || linkedId == currentId) {
            if (doorMoveMode == DoorMoveMode.ACTIVATE_ON_DOOR_STOP_MOVING) {
                notifyChildren();
            }
        }
        if (activateMode == ActivationTrigger.ACTIVATE_ON_DOOR_STOP_MOVING) {
            if (deathHooks != null) {
                Log.i(logTag, "SlidingDoor activating powersup: " + deathHooks.size());
                for (int i = 0; i < deathHooks.size(); i++) {
                    ((Upgrade) deathHooks.get(i)).onHitAt(posX, posY, posZ);
                }
            }
        }
        if (eventMap != null)  {
            Event onDeath = (Event) eventMap.get(DespawnCondition.ONDEATH);
            if (onDeath != null) {
                onDeath.run(GameManager.getInstance());
                // Removing the event makes it run once, even if enable calls finishSlide again on
                // an open door.
                eventMap.remove(DespawnCondition.ONDEATH);
            }
        }
        finishing = false;
    }
    @Override
    public void setVelocity(float x, float y, float z) {
        // The door itself is kept still; the given vector only becomes motion when randomizeOffset
        // copies it. Vertical slides switch collision to CHECKY.
        super.setVelocity(0, 0, 0);
        this.slideAxis[0] = x;
        this.slideAxis[1] = y;
        this.slideAxis[2] = z;
        if (y != 0) {
            collisionMode = CullMode.CHECKY;
        }
    }

    public void setOpenVector(float[] vector) {
        openVector = vector;
    }
    public void parseActivateModeFrom(String label) {
        activateMode = parseActivateMode(label);
    }
    public void setDoorMoveMode(String label) {
        doorMoveMode = parseDoorMoveMode(label);
    }

    public void setLinkedId(int id) {
        linkedId = id;
    }
    @Override
    public void setAnimate(boolean value) {
        autoOpen = value;
        super.setAnimate(value);
    }
    /**
     * Setting a limit switches collideWith to counting hits instead of using the progress test.
     */
    public void setTickLimit(int limit) {
        maxTicks = limit;
        timed = true;
    }
    @Override
    public void enqueue() {
        if (visible) {
            super.enqueue();
        }
    }

    @Override
    public void enable() {
        // A closed door starts sliding, is disarmed and kept visible via finishing. A sliding or
        // open door jumps straight to the open state.
        if (state == 0) {
            randomizeOffset();
            armed = false;
            disabled = false;
            finishing = true;
        } else {
            finishSlide();
        }
    }
}
