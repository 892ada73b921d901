/*
 * Controls the player's ship as a state machine. Another thread sets the steering target through
 * synchronized setters and queues weapon switches through a volatile flag. update reads both. In
 * states 0 and 1, update steers toward the target, applies the queued switch, runs alarm, shield
 * recharge and effect timers, then calls fireVolley. The other states run death, landing, warp and
 * exit motion. cullAndQueue, draw and render choose what to push into MainRenderer.drawables and
 * which renderer and mesh to use, depending on usesAltView. setController, setShieldObject,
 * setTargetEntity, setFirstObject and an assigned bulletPool are dereferenced without null checks,
 * so they must be set before update, fireVolley or updateRenderers run.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.SparseArray;

import com.lorvolia.thelastinvader.DeviceHelper;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.ShadowManager;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayerShip extends MovingMapObject
{
    /**
     * Static default level, used by the level field initializer, by the constructor's setLevel
     * call, and as the level cap for ship type 0 in getMaxLevelFor.
     */
    public static int initialLevel = 1;
    /**
     * Static base copied into each new ship's bonusThreshold by its field initializer, so it must
     * be set before the ship is constructed.
     */
    public static int bonusBase;
    private boolean shieldActive = false;
    /**
     * Holds the bullets picked for the current volley so fireVolley can place them side by side;
     * its three slots match the three layouts handled there.
     */
    Bullet[] memory = new Bullet[3];
    /**
     * Damage for the centre slot and the two side slots, passed whole to every launched bullet;
     * setLevel fills it.
     */
    float[] bulletVolleyDamage = { 1f, 1f, 1f };
    public Upgrade activeWeapon = null;
    float explosionScaleLimit = 5.2f;
    public float speedScale = 1f;
    public float baseRange = 6f;
    public float fireDelay = 20f;
    int fireSoundId;
    float damageMultiplier = 1f;
    public int volleySize = 1;
    /**
     * The initializer copies volleySize (1) at construction; setLevel refreshes it after every
     * level change.
     */
    public int maxVolleySize = volleySize;
    public boolean volleyReady = false;
    public int lives = 4;
    public int crystalProgress = 0;
    public float hitFlashTimer = 0f;
    public int bonusThreshold = bonusBase;
    /**
     * Values used: 0 and 1 (flying, 1 during hit flash), 2 set by die, 4 by beginLanding and
     * setLandingState, 5 by beginWarp, 6 by beginExit; isAlive only rejects 2.
     */
    int state = 0;
    boolean disabled = false;
    int shipType = 0;
    int explosionTimer = 0;
    float wobbleAngle = 0f;
    float targetOffset = 0f;
    /**
     * Blink counter for invulnerability, counted down in cullAndQueue and reset at -7.
     */
    int onCount = 7;
    float glowAmount = 0f;
    float animPhase = 0f;
    public float shieldEnergy = 0.5f;
    public boolean underAttack = false;
    public boolean alarmPlayed = false;
    public float trailOffset = 0f;
    boolean usesAltView = false;
    public float gravity = 0f;
    /**
     * Volatile so that a switch queued from another thread is seen by update; pendingWeaponId is
     * written before it.
     */
    volatile boolean weaponSwitchPending = false;
    public int pendingWeaponId = -1;
    public float shieldDrain = 0f;
    float invulnerableTimer = 0f;
    MovingMapObject shieldObject;
    NukeMissile requestedPowerup;
    private MovingMapObject secondObject;
    private MovingMapObject trailObject;
    private MapObject firstObject;
    public MapObject attachedSprite;
    public Bullet[] activeBullets;
    public int activeBulletCount;
    public SparseArray weapons;
    SparseArray effects;
    /**
     * Synchronized to pair with setTargetPosition, so update reads a target written under the same
     * lock.
     */
    private synchronized float getTargetX()
    {
        return extentX;
    }

    private synchronized float getTargetY()
    {
        return extentZ;
    }

    /**
     * Per-ship-type fire delay table; unknown types fall back to the type 0 value, as in the
     * tables below.
     */
    public static float getLevelDelay(int shipType)
    {
        switch (shipType)
        {
            case 0:
                return 20f;
            case 1:
                return 17.6f;
            case 2:
            case 3:
                return 16.4f;
            default:
                return 20f;
        }
    }

    /**
     * Range grows with ship type by multiples of Bullet.levelStep over the base 6.
     */
    public static float getLevelRange(int shipType)
    {
        switch (shipType)
        {
            case 0:
                return 6f;
            case 1:
                return 6f + (3f * Bullet.levelStep);
            case 2:
            case 3:
                return (6f + (5f * Bullet.levelStep));
            default:
                return 6f;
        }
    }

    /**
     * Ignores shipType and returns the shared static bonusBase.
     */
    public static int getBaseCount(int shipType)
    {
        return bonusBase;
    }

    public static int getVolleyForLevel(int shipType)
    {
        switch (shipType)
        {
            case 0:
                return 10;
            case 1:
                return 4;
            case 2:
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    public static float getSpeedForLevel(int shipType)
    {
        switch (shipType)
        {
            case 0:
                return 5.5f;
            case 1:
                return 6.5f;
            case 2:
            case 3:
                return 7f;
            default:
                return 5.5f;
        }
    }

    /**
     * Type 0's cap follows initialLevel; higher types have fixed caps of 4, 8 and 12.
     */
    public static int getMaxLevelFor(int shipType)
    {
        switch (shipType)
        {
            case 0:
                return initialLevel;
            case 1:
                return 4;
            case 2:
                return 8;
            case 3:
                return 12;
            default:
                return initialLevel;
        }
    }

    /**
     * Builds the 48-slot active bullet list and empty weapon and effect maps, then applies
     * initialLevel. bulletPool is not created here and must be assigned before firing or updating
     * bullets.
     */
    public PlayerShip(int objId, String objName, int objShipType)
    {
        super(objId, objName);
        shipType = objShipType;
        speed = 5.5f;
        activeBullets = new Bullet[48];
        activeBulletCount = 0;
        weapons = new SparseArray();
        effects = new SparseArray();
        setLevel(initialLevel);
        children = new ArrayList<MovingMapObject>();
        interactive = true;
    }

    public MovingMapObject getShieldObject()
    {
        return shieldObject;
    }

    public boolean isAlive()
    {
        return state != 2;
    }

    public float getSpeedScale()
    {
        return speedScale;
    }

    public NukeMissile getRequestedPowerup()
    {
        return requestedPowerup;
    }

    public MovingMapObject getSecondObject()
    {
        return secondObject;
    }

    public int getLevel()
    {
        return level;
    }

    public float getMoveSpeed()
    {
        return speed;
    }

    /**
     * Each call takes 1.2 from the delay. Starting at 20, about ten calls bring it to the floor of
     * 8. getStat(1014) divides by the same 1.2 step.
     */
    void decreaseFireDelay()
    {
        if (fireDelay <= 8f)
            return;
        fireDelay -= 1.2f;
    }

    public void addLife()
    {
        lives++;
    }

    /**
     * Steps of 0.5 from the starting 5.5 reach the cap of 11 after 11 calls; getStat(1010) counts
     * them back.
     */
    void increaseSpeed()
    {
        if (speed >= 11f)
            return;
        speed += 0.5f;
    }

    /**
     * setLevel clamps at 30, so level stops rising past 30 even though the increment runs.
     */
    public void levelUp()
    {
        level++;
        setLevel(level);
    }

    /**
     * Stops once baseRange reaches Bullet.levelLimit; getStat(1006) counts the steps taken.
     */
    public void increaseRange()
    {
        if (baseRange >= Bullet.levelLimit)
            return;
        baseRange += Bullet.levelStep;
    }

    /**
     * Enters state 2 with a 300-update explosion timer. Each child is hidden, gathered at the
     * ship's position and given a random velocity with an upward y of 1.8, so update's case 2 can
     * scatter them as debris. The game manager is notified last.
     */
    public void die()
    {
        state = 2;
        setUsesAltView(false);
        updateLinkedChild();
        explosionTimer = 300;
        GameManager.soundEngine.playSound(SoundId.SHIPEXPLODE);
        for (int i = 0; i < children.size(); i++)
        {
            MovingMapObject te = children.get(i);
            te.visible = false;
            te.moveTo(posX, posY, posZ);
            randomizeVelocity(te, true);
        }
        GameManager.getInstance().onPlayerDeath();
    }


    /**
     * State 5 makes update call wobble each update; pos[1] of the ship and all children is set to
     * 180.
     */
    public void beginWarp()
    {
        state = 5;
        setUsesAltView(false);
        setVerticalOffset(180f);
    }

    /**
     * Counted down by delta in update's states 0 and 1 only; while it is above 0, takeHit ignores
     * hits and cullAndQueue blinks the ship.
     */
    public void startInvulnerability()
    {
        invulnerableTimer = 350f;
    }

    /**
     * Sets pos[1] to 180 so that, once startSpin is called, state 4 can turn it back down to 0.
     */
    public void beginLanding()
    {
        state = 4;
        setVerticalOffset(180f);
    }

    boolean spinning = false;

    public void startSpin()
    {
        spinning = true;
    }

    public void beginExit()
    {
        state = 6;
    }

    public void resumeFlight()
    {
        state = 0;
        setVerticalOffset(0f);
    }

    public void setLandingState()
    {
        state = 4;
    }

    /**
     * Writes the same pos[1] into the ship and every child, so they stay aligned.
     */
    void setVerticalOffset(float height)
    {
        pos[1] = height;
        Iterator iterator = children.iterator();
        while (iterator.hasNext())
        {
            MovingMapObject te = (MovingMapObject) iterator.next();
            te.pos[1] = height;
        }
    }

    /**
     * Returns the score for a contact, or 0. Checks run in order: the nuke powerup first; then,
     * while disabled (shielded), the second object, which feeds en.powerScale to the effect stored
     * under 1008 and scores 20; otherwise the hull, which takes the hit and scores 10. States
     * other than 0 and 1 score 0.
     */
    public int onCollide(CpEnemy en)
    {
        switch (state)
        {
            case 0:
            case 1:
                // Enemies still in the hit flash of an earlier hit (delay above 0) are not handled
                // here and score 0.
                if (en.delay > 0f) return 0;
                if (requestedPowerup.isActive()
                        && requestedPowerup.canCollideWith(en))
                {
                    return NukePowerup.killBonus;
                }
                if (disabled)
                {
                    if (secondObject.canCollideWith(en))
                    {
                        ((Upgrade) effects.get(1008)).tickIdle(en.powerScale);
                        return 20;
                    }
                }
                else
                {
                    if (canCollideWith(en))
                    {
                        takeHit(en);
                        return 10;
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void translate(float dx, float dy, float dz)
    {
        // Children are moved by the same delta, then given a copy of the ship's pos array so they
        // keep its orientation.
        super.translate(dx, dy, dz);
        for (int i = 0; i < children.size(); i++)
        {
            MapObject t = children.get(i);
            t.translate(dx, dy, dz);
            t.pos[0] = pos[0];
            t.pos[1] = pos[1];
            t.pos[2] = pos[2];
        }
    }

    /**
     * A zero delta skips the whole update, including rendering matrices.
     */
    public void update(float elapsed, float delta, GameCamera camera)
    {
        if (delta == 0f)
            return;
        switch (state)
        {
            case 0:
            case 1:
                if (requestedPowerup.isActive())
                {
                    requestedPowerup.cullAndQueue(delta, camera);
                }
                // x is steered against posX, but z is steered against targetOffset, which sums the
                // z steps taken so far rather than reading posZ.
                float dx = getTargetX() - posX;
                float testTargetY = getTargetY();
                float dz = testTargetY - targetOffset;
                float dist = (float) Math.sqrt(dx * dx + dz * dz);
                // Stops within 0.4 units. Example: target 3 units away in x, speed 5.5, elapsed
                // 0.1 gives a step of 0.55 along the unit direction. If the step would overshoot,
                // it is cut to the exact remaining distance.
                if (dist > 0.4)
                {
                    stepX = dx / dist;
                    stepZ = dz / dist;
                    stepX *= speed * elapsed;
                    stepZ *= speed * elapsed;
                    if (stepX * stepX + stepZ * stepZ > dx * dx + dz * dz)
                    {
                        stepX = dx;
                        stepZ = dz;
                    }
                    targetOffset += stepZ;
                }
                else
                {
                    stepX = 0f;
                    stepZ = 0f;
                }
                // Gravity pulls the z step every update, even when the ship is at rest; y is
                // pinned at 150.
                stepZ -= gravity;
                moveTo(posX + stepX, 150f, posZ + stepZ);
                if (weaponSwitchPending)
                {
                    // pendingWeaponId is used as a position in the weapon map, not as a key.
                    activeWeapon = (Upgrade) weapons.valueAt(pendingWeaponId);
                    if (activeWeapon != null)
                        activeWeapon.consume();
                    weaponSwitchPending = false;
                }
                // Pulse the glow while on the last life
                if (lives == 1)
                {
                    animPhase = (float) (animPhase + 0.1);
                    // sin ranges over -1..1, so the glow swings between 1 and 7.
                    glowAmount = (float) (Math.sin(animPhase) * 3.0 + 4.0);
                    ((ObjectRenderer) renderers.get(1)).setSelfIllumination(glowAmount, 1f, 1f);
                }
                else
                {
                    ((ObjectRenderer) renderers.get(1)).setSelfIllumination(-1f, -1f, -1f);
                }
                if (underAttack)
                {
                    // The alarm, vibration and camera shake fire once per underAttack episode;
                    // alarmPlayed is cleared when underAttack goes false, so the next episode
                    // alarms again.
                    if (!alarmPlayed)
                    {
                        alarmPlayed = true;
                        DeviceHelper.vibrate(70);
                        GameManager.soundEngine.playSound(SoundId.SHIPDAMAGE);
                        GameCamera.shakeTicks = 12;
                    }
                }
                else
                {
                    alarmPlayed = false;
                }
                if (shieldEnergy < 0.5f)
                {
                    // At delta 1, recharging from 0 to 0.5 takes 1000 updates; the last step may
                    // go slightly past 0.5.
                    shieldEnergy += 0.0005f * delta;
                }
                if (invulnerableTimer > 0f)
                {
                    invulnerableTimer -= delta;
                }
                float idealRoll = 4f * stepX;
                // The roll eases 20% of the way toward 4 * stepX each update instead of snapping to
                // it.
                pos[2] += 0.2f * (idealRoll - pos[2]);
                for (int i = 0; i < effects.size(); i++)
                {
                    Upgrade en = (Upgrade) effects.valueAt(i);
                    en.decayTimer(delta);
                    if (en.canUse)
                    {
                        // Expired effects are removed in place, and i is stepped back so the
                        // element shifted into slot i is not skipped.
                        effects.removeAt(i);
                        i--;
                    }
                }
                fireVolley(elapsed, camera);
                break;
            case 2:
                // The explosion sprite grows 0.1 per update up to 5.2, then grows 0.05 and loses
                // 0.04 alpha per update; draw stops drawing it once alpha reaches 0.
                if (extraRenderer.scale > explosionScaleLimit)
                {
                    extraRenderer.alphaValue -= 0.04f;
                    extraRenderer.scale = (float) (extraRenderer.scale + 0.05000000074505806);
                }
                else
                {
                    extraRenderer.scale += 0.1f;
                }
                // prevPos acts as a per-update spin added to the orientation, as randomizeVelocity
                // sets it for debris.
                pos[0] += prevPos[0];
                pos[1] += prevPos[1];
                pos[2] += prevPos[2];
                stepX = delta * velocity[0];
                stepY = delta * velocity[1];
                stepZ = delta * velocity[2];
                // super.translate moves only the ship, not the children; each debris child
                // advances through its own cullAndQueue.
                super.translate(stepX, stepY, stepZ);
                for (int i = 0; i < children.size(); i++)
                {
                    MovingMapObject ch = children.get(i);
                    ch.cullAndQueue(delta, camera);
                }
                explosionTimer--;
                if (explosionTimer > 0)
                {
                    // Shrinks by 20% per update while the timer runs, then is forced to 0.
                    speedScale = (float) (speedScale * 0.8);
                }
                else
                {
                    speedScale = 0f;
                }
                break;
            case 4:
                if (spinning)
                {
                    prevPos[1] = Math.max(
                            Math.min((95f - Math.abs(90f - pos[1])) / 20f, 1f), 2f);
                    // pos[1] turns down by the step each update and every child turns with it. On
                    // reaching 0 it is clamped, the spin ends and the shield goes up.
                    pos[1] -= prevPos[1];
                    for (MovingMapObject el : children)
                    {
                        el.addHeading(-prevPos[1]);
                    }
                    if (pos[1] <= 0f)
                    {
                        pos[1] = 0f;
                        spinning = false;
                        setShielded(true);
                    }
                }
                // While shielded, the shield sprite is moved to the ship and queued each update.
                if (shieldActive)
                {
                    shieldObject.moveTo(posX, posY, posZ);
                    shieldObject.enqueue();
                }
                break;
            case 5:
                wobble(delta);
                break;
            case 6:
                stepX = 0f;
                stepZ = 0f;
                stepZ = -gravity;
                // Decays by 1% per update while the ship drifts only by gravity.
                speedScale = (float) (speedScale * 0.99);
                moveTo(posX + stepX, 150f, posZ + stepZ);
                break;
        }
        // Hit flash ends when hitFlashTimer (70 from takeHit) drops below 0. It counts down by
        // elapsed, so with elapsed 1 it lasts 71 updates.
        if (state == 1)
        {
            hitFlashTimer -= elapsed;
            if (hitFlashTimer < 0f)
                state = 0;
        }
        // The alt view updates only renderer 1's matrices and skips the children; the normal view
        // updates the main renderer and draws each child.
        if (usesAltView)
        {
            ((ObjectRenderer) renderers.get(1)).updateMatrices(posX, posY, posZ, pos);
        }
        else
        {
            renderer.updateMatrices(posX, posY, posZ, pos);
            for (int ci = 0; ci < children.size(); ci++)
            {
                MovingMapObject th = children.get(ci);
                th.drawAt();
            }
        }
    }

    @Override
    public void cullAndQueue(float delta, GameCamera camera)
    {
        // Blink while invulnerable
        if (invulnerableTimer > 0f)
        {
            // Cycle of 14 calls: values 6 down to 0 and the reset 7 are drawn (8 frames), and -1
            // to -6 are hidden (6 frames).
            onCount--;
            if (onCount == -7)
            {
                onCount = 7;
            }
            if (onCount > -1)
            {
                MainRenderer.drawables[MainRenderer.drawCount++] = this;
            }
        }
        else
        {
            MainRenderer.drawables[MainRenderer.drawCount++] = this;
        }
        if (usesAltView)
        {
            // In the alt view, the first object shows only during hit flash, and the trail only in
            // state 0 while no volley is ready.
            if (state == 1)
                MainRenderer.drawables[MainRenderer.drawCount++] = firstObject;
            if (trailObject != null && state == 0 && !volleyReady)
                MainRenderer.drawables[MainRenderer.drawCount++] = trailObject;
        }
        else
        {
            for (int i = 0; i < children.size(); i++)
            {
                MainRenderer.drawables[MainRenderer.drawCount++] = children.get(i);
            }
        }
    }

    /**
     * Type ids 1003, 1009, 1006, 1010 and 1014 raise a stat and match the ids getStat reads. Any
     * other id is treated as a weapon: an owned instance is re-registered, otherwise a new one is
     * created by EntityFactory. Every event lowers bonusThreshold by bonusVal.
     */
    public void onEvent(int typeId, long bonusVal)
    {
        if (typeId == 1003)
        {
            lives++;
        }
        else if (typeId == 1009)
        {
            levelUp();
        }
        else if (typeId == 1006)
        {
            increaseRange();
        }
        else if (typeId == 1010)
        {
            increaseSpeed();
        }
        else if (typeId == 1014)
        {
            decreaseFireDelay();
        }
        else
        {
            Upgrade w = (Upgrade) weapons.get(typeId);
            if (w == null)
            {
                w = (Upgrade) EntityFactory.create(-1, typeId, "", GameManager.getInstance());
            }
            registerWeapon(w);
        }
        bonusThreshold -= bonusVal;
    }

    @Override
    public void render(ShadowManager sm)
    {
        // Nothing is drawn here once dead; the explosion goes through draw instead.
        if (state == 2)
            return;
        ObjectRenderer activeRen;
        RenderableMesh objt;
        if (!usesAltView)
        {
            activeRen = renderer;
            objt = (RenderableMesh) meshes.get(0);
        }
        else
        {
            activeRen = (ObjectRenderer) renderers.get(1);
            objt = (RenderableMesh) meshes.get(1);
        }
        activeRen.drawSimple(objt, sm, interactive);
    }

    @Override
    public void attachChild(MovingMapObject child)
    {
        super.attachChild(child);
        // Every attached child is made solid.
        child.setSolid(true);
    }

    void randomizeVelocity(MovingMapObject m, boolean tendUp)
    {
        // randDx feeds both the x velocity and prevPos[0], so the two are linked. Example: randDx
        // 0.5 gives x velocity 0 and prevPos[0] 0.
        float randDx = (float) Math.random();
        float randDz = (float) Math.random();
        // x and z velocities fall in [-0.25, 0.25); y is a fixed 1.8 upward, or in [-3, 3)
        // otherwise; prevPos[0] and prevPos[1] fall in [-2, 2).
        m.velocity[0] = ((0.5f * randDx) * 1f) + (-0.25f);
        if (tendUp)
        {
            m.velocity[1] = 1.8f;
        }
        else
        {
            m.velocity[1] = (-3f + (6f * randDx) * 1f);
        }
        m.velocity[2] = ((0.5f * randDz) * 1f) + (-0.25f);
        m.prevPos[0] = ((4f * randDx) * 1f) + (-2f);
        m.prevPos[1] = (-2f + (4f * randDz) * 1f);
    }

    public void setController(NukeMissile ca)
    {
        requestedPowerup = ca;
    }

    public void registerWeapon(Upgrade w)
    {
        // Unusable weapons are dropped. A second copy of an owned type adds stock to the stored
        // instance instead of replacing it.
        if (w.isUsable())
        {
            int id = w.getTypeId();
            Upgrade existing = (Upgrade) weapons.get(id);
            if (existing != null)
            {
                existing.addStock();
            }
            else
            {
                weapons.put(id, w);
            }
        }
    }

    public void applyEffect(NukePowerup b)
    {
        // Launches the nuke from the ship's current position.
        requestedPowerup.launch(posX, posY, posZ, b);
    }

    void addEffect(Upgrade u)
    {
        effects.put(u.getTypeIndex(), u);
    }

    public void fireVolley(float elapsed, GameCamera camera)
    {
        // The cooldown runs down on every call, even when no volley is ready.
        cooldownTimer -= elapsed;
        if (!volleyReady)
            return;
        if (cooldownTimer > 0f)
            return;
        int n = 0;
        // Free bullets (state 2) are taken from the pool in order and launched at once with range
        // baseRange + speedScale.
        for (int i = 0; i < 48; i++)
        {
            Bullet bu = bulletPool[i];
            if (bu.state == 2)
            {
                memory[n] = bu;
                bu.launch(baseRange + speedScale, bulletSpeed, bulletVolleyDamage, damageMultiplier);
                n++;
                // When the volley is full, cooldown restarts at fireDelay. One bullet is centred;
                // two sit at -20 and +20 on x; three sit left, centre and right.
                if (n == volleySize)
                {
                    cooldownTimer = fireDelay;
                    switch (n)
                    {
                        case 1:
                            memory[0].moveTo(posX, posY, posZ);
                            break;
                        case 2:
                            memory[0].moveTo(posX - 20f, posY, posZ);
                            memory[1].moveTo(posX + 20f, posY, posZ);
                            break;
                        case 3:
                            memory[0].moveTo(posX - 20f, posY, posZ);
                            memory[1].moveTo(posX, posY, posZ);
                            memory[2].moveTo(posX + 20f, posY, posZ);
                            break;
                    }
                    // The previous fire sound is stopped so rapid volleys do not stack copies.
                    GameManager.soundEngine.stopSound(fireSoundId);
                    fireSoundId = GameManager.soundEngine.playSound(SoundId.FIRE);
                    return;
                }
            }
        }
    }

    public Bullet[] bulletPool;
    float cooldownTimer = 0f;

    @Override
    boolean isCollidable()
    {
        return true;
    }

    float bulletSpeed = 0f;

    public int level = initialLevel;

    public void removeWeapon(Upgrade u)
    {
        // Looks up by getTypeIndex and does nothing when the type is not held.
        int idx = weapons.indexOfKey(u.getTypeIndex());
        if (idx < 0)
            return;
        weapons.removeAt(idx);
        if (weapons.size() == 0)
        {
            activeWeapon = null;
            return;
        }
        // Selects the weapon just before the removed one, or the new first one when the first was
        // removed. Example: keys 1001, 1004, 1007; removing 1004 at position 1 selects 1001.
        if (idx > 0)
            idx--;
        if (idx < 0)
        {
            idx++;
            if (idx >= weapons.size())
                return;
        }
        activeWeapon = (Upgrade) weapons.valueAt(idx);
    }

    public void updateBullets(float elapsed, GameCamera camera)
    {
        // Rebuilds the active list each call: the count resets, and every bullet not in state 2 is
        // updated and appended in pool order.
        activeBulletCount = 0;
        for (int i = 0; i < bulletPool.length; i++)
        {
            Bullet pl = bulletPool[i];
            if (pl.state != 2)
            {
                pl.cullAndQueue(elapsed, camera);
                activeBullets[activeBulletCount] = pl;
                activeBulletCount++;
            }
        }
    }

    public void setTrailObject(MovingMapObject trail)
    {
        trailObject = trail;
    }

    @Override
    public void moveTo(float atX, float atY, float atZ)
    {
        // The offset is taken before super.moveTo changes posX, so children can be moved by the
        // same delta; the trail is placed trailOffset ahead on z.
        float dx = atX - posX;
        float dy = atY - posY;
        float dz = atZ - posZ;
        super.moveTo(atX, atY, atZ);
        for (int i = 0; i < children.size(); i++)
        {
            MovingMapObject th = children.get(i);
            th.translate(dx, dy, dz);
        }
        if (trailObject != null)
        {
            trailObject.moveTo(atX, atY, atZ + trailOffset);
            trailObject.drawAt();
        }
    }

    /**
     * The angle advances 0.04 before the y sway and 0.01 more before the x sway and roll. stepZ
     * keeps its value from the last update.
     */
    void wobble(float elapsed)
    {
        wobbleAngle = (float) (wobbleAngle + 0.04);
        stepY = (float) (0.029999999329447746 * Math.sin(wobbleAngle));
        wobbleAngle = (float) (wobbleAngle + 0.01);
        stepX = (float) (0.03999999910593033 * Math.cos(wobbleAngle));
        pos[2] = (float) (0.800000011920929 * Math.sin(wobbleAngle));
        // The overridden translate carries the children along with the ship.
        translate(stepX * elapsed, stepY * elapsed, stepZ * elapsed);
    }

    public void setShieldObject(MovingMapObject mi)
    {
        shieldObject = mi;
        // A newly set shield starts hidden and off, which also clears disabled.
        shieldObject.visible = false;
        setShielded(false);
    }

    public void setLevel(int value)
    {
        // Levels above 30 are clamped to 30.
        if (value > 30)
            value = 30;
        level = value;
        // Example at level 7: base damage 4.2, speed 10 + 21 = 31, then ×0.7 = 21.7; volley 2;
        // slot damage 1.26, 0.42, 0.42. At level 20: base 12, speed 70 / 2 = 35, multiplier 1.2,
        // volley 3, damage 3.6, 1.2, 1.2.
        float bulletBaseDamage = 0.6f * value;
        bulletSpeed = 10f + level * 3f;
        damageMultiplier = 1f;
        if (level > 13)
        {
            // The multiplier only exceeds 1 above level 13, and is recomputed from 1 on every
            // call.
            damageMultiplier *= (1 + level * 0.01);
        }
        if (level > 13)
        {
            volleySize = 3;
            bulletSpeed = bulletSpeed / 2.0f;
            bulletVolleyDamage[0] = 0.30000001f * bulletBaseDamage;
            bulletVolleyDamage[2] = (bulletVolleyDamage[1] = 0.1f * bulletBaseDamage);
        }
        else if (level > 5)
        {
            volleySize = 2;
            bulletSpeed = 0.7f * bulletSpeed;
            bulletVolleyDamage[0] = 0.30000001f * bulletBaseDamage;
            bulletVolleyDamage[2] = (bulletVolleyDamage[1] = 0.1f * bulletBaseDamage);
        }
        else if (level > 1)
        {
            bulletVolleyDamage[0] = 0.8f * bulletBaseDamage;
            bulletVolleyDamage[2] = (bulletVolleyDamage[1] = 0.3f * bulletBaseDamage);
        }
        else
        {
            bulletVolleyDamage[0] = 1f * bulletBaseDamage;
            bulletVolleyDamage[2] = (bulletVolleyDamage[1] = 0.4f * bulletBaseDamage);
        }
        maxVolleySize = volleySize;
    }

    public void setTargetEntity(MovingMapObject se)
    {
        secondObject = se;
    }

    public void takeHit(MapObject atk)
    {
        // No damage during hit flash, while shielded, when dead or while invulnerable.
        if (state == 1)
            return;
        if (disabled)
            return;
        if (state == 2)
            return;
        if (invulnerableTimer > 0f)
            return;
        // Hidden attackers drain shield energy first. Example: with shieldDrain 5, each hit costs
        // 0.2, so from 0.5 the first two hits are absorbed (0.3, 0.1) and the third costs a life.
        if (atk.hidden)
        {
            underAttack = true;
            shieldEnergy -= shieldDrain * 0.04f;
            if (shieldEnergy > 0f)
                return;
        }
        // Losing a life refills shield energy to 0.5. Reaching 0 lives kills the ship; otherwise a
        // 70-unit hit flash starts in state 1.
        lives--;
        shieldEnergy = 0.5f;
        if (lives <= 0)
        {
            die();
            DeviceHelper.vibrate(1000);
        }
        else
        {
            GameManager.soundEngine.playSound(SoundId.SHIPDAMAGE);
            GameCamera.shakeTicks = 17;
            DeviceHelper.vibrate(140);
            state = 1;
            hitFlashTimer = 70f;
        }
    }

    /**
     * extentX and extentZ are read by update through synchronized getters. y is ignored, and
     * extentZ holds z minus trailOffset.
     */
    public synchronized void setTargetPosition(float x, float y, float z)
    {
        extentX = x;
        extentZ = (z - trailOffset);
    }

    /**
     * Drawn by cullAndQueue during hit flash in the alt view and refreshed in updateRenderers.
     */
    public void setFirstObject(MapObject stuff)
    {
        firstObject = stuff;
    }

    public void setDisabled(boolean v)
    {
        disabled = v;
    }

    @Override
    public void updateRenderers()
    {
        super.updateRenderers();
        firstObject.updateRenderers();
        // The first object shares renderer 1's view-projection matrix so it lines up with the
        // alt-view ship.
        firstObject.renderer.viewProjMatrix = ((ObjectRenderer) renderers.get(1)).viewProjMatrix;
        getRequestedPowerup().updateRenderers();
        getSecondObject().updateRenderers();
        if (trailObject != null)
            trailObject.updateRenderers();
        getShieldObject().updateRenderers();
        for (int i = 0; i < children.size(); i++)
        {
            MovingMapObject th = children.get(i);
            th.updateRenderers();
        }
    }
/**
 * Switches update, cullAndQueue, render and draw between renderer and mesh 0 and renderer and mesh
 * 1.
 */
public void setUsesAltView(boolean value) { usesAltView = value; }

    public int getStat(int typeIndex)
    {
        switch (typeIndex)
        {
            case 1006:
                // Converts stats back into upgrade counts. Example: speed 7.0 gives (7 - 5.5) /
                // 0.5 = 3, and fireDelay 16.4 gives (20 - 16.4) / 1.2 = 3.
                return Math.round((baseRange - 6f) / Bullet.levelStep);
            case 1010:
                return Math.round((speed - 5.5f) / 0.5f);
            case 1009:
                return level;
            case 1014:
                return Math.round((20f - fireDelay) / (6f / 5f));
            case 1003:
                return lives;
        }
        if (weapons == null)
            return 0;
        // Weapons report their stock; types not held report 0.
        Upgrade w = (Upgrade) weapons.get(typeIndex);
        return w != null ? w.stock : 0;
    }

    public void setShielded(boolean v)
    {
        shieldActive = v;
        // While shielded, onCollide hands contacts to the shield and takeHit lands no hit.
        disabled = v;
        if (shieldActive)
            shieldObject.state = 0;
        else
            shieldObject.state = 201;
    }

    public void addSpeedScale(float value)
    {
        speedScale += value;
    }

    public void queueWeaponSwitch(int id)
    {
        // The id is written before the volatile flag, so a thread that sees the flag also sees the
        // id.
        pendingWeaponId = id;
        weaponSwitchPending = true;
    }

    public void addTime(int amount)
    {
        // Raises the threshold that onEvent lowers with each event's bonus value.
        bonusThreshold += amount;
    }

    public final void addScore(int points)
    {
        int threshold;
        // Each ship type earns an extra life per threshold of score: 4000 for type 0 and unknown
        // types, 20000, 30000 or 40000 otherwise.
        switch (shipType)
        {
            case 1:
                threshold = 20000;
                break;
            case 2:
                threshold = 30000;
                break;
            case 3:
                threshold = 40000;
                break;
            default:
                threshold = 4000;
                break;
        }
        // Compares brackets before and after adding. Example, type 0: 3900 + 200 = 4100 moves from
        // bracket 0 to 1 and grants a life. Crossing several brackets at once still grants only
        // one.
        int oldBracket = crystalProgress / threshold;
        crystalProgress += points;
        int newBracket = crystalProgress / threshold;
        if (newBracket > oldBracket)
        {
            lives++;
            GameManager.soundEngine.playSound(SoundId.CRYSTAL);
        }
    }

    @Override
    public void draw()
    {
        ObjectRenderer activeRen;
        RenderableMesh mesh;
        // Once dead, the explosion sprite's renderer draws this.mesh at the ship's position.
        if (state == 2)
        {
            // The explosion is drawn only while it is still visible
            if (!(extraRenderer.alphaValue > 0f))
                return;
            extraRenderer.updateMatrices(posX, posY, posZ, pos);
            activeRen = extraRenderer;
            mesh = this.mesh;
        }
        else
        {
            if (!usesAltView)
            {
                activeRen = renderer;
                mesh = (RenderableMesh) meshes.get(0);
            }
            else
            {
                activeRen = (ObjectRenderer) renderers.get(1);
                mesh = (RenderableMesh) meshes.get(1);
            }
        }
        activeRen.draw(mesh);
    }
}
