/*
 * A bullet hit starts a timed scaling phase; onTick scales the core each tick and, when the phase
 * ends, kills the enemy if renderer.scale exceeds aimBonus, which onPositionChanged sets. Killing
 * fires a ring of shotCount shots from baseAngle. collideWith and onTick share phase and
 * phaseTicks.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class BallEnemy extends CpEnemy {
    private final float bounceScale      = 1.05f;
    private final float bounceDamping    = 0.99f;
    private final int   activeFrames     = 12;
    private final float speedFactor      = 1.6f;
    private final int   shotCount        = 8;
    /**
     * 360 / 8 gives 45 degrees between neighbouring shots, and it also caps the random baseAngle.
     */
    private final int   angleStep        = 360 / shotCount;
    int phase = 0;
    private int phaseTicks = 0;
    private float scale = bounceScale;
    private int phaseLength = activeFrames;
    private float aimBonus = 0;
    float baseAngle = 0;
    boolean triggered = false;

    public BallEnemy(int id, String name) {
        super(id, name);
        setHp(100);
        fireMode = 1;
        hitEffect = SoundId.HITBALLENEMY;
        collisionMode = CullMode.CHECKY;
    }
    @Override
    public void collideWith(Bullet projectile) {
        // When not triggered, only a hit in phase 0 starts the phase. A hit during a running phase
        // returns before super.collideWith, so it is not passed on. When triggered, every hit
        // restarts the count.
        if (!triggered) {
            if (phase == 0) {
                phase = 1;
                phaseTicks = 0;
            } else {
                return;
            }
        } else {
            phase = 1;
            phaseTicks = 0;
        }
        super.collideWith(projectile);
    }

    @Override
    void onTick(GameCamera camera, float step) {
        if (phase == 1) {
            phaseTicks ++;
            // With phaseLength 12, ticks 1 to 7 pass 1.05 and tick 8 onward passes 0.99; the phase
            // ends on tick 13.
            scaleCore(phaseTicks > phaseLength-5 ? bounceDamping : scale);
            if (phaseTicks > phaseLength) {
                if (renderer.scale > aimBonus) {
                    kill(0);
                }
                // Phase returns to 0 whether or not the kill happened, so a later hit can start it
                // again.
                phase = 0;
            }
        }

        if (!disabled) {
            if (bounces) {
                applyOrbit(step);
            }
        }
    }

    @Override
    public void onPositionChanged(float[] from, float[] to) {
        super.onPositionChanged(from, to);
        // aimBonus is scale × 1.6 × progress/120. With progress 60 it is 0.8 × scale, so
        // for a positive, unchanged scale the kill happens when progress was below 75.
        aimBonus = ((renderer.scale) * speedFactor) * (progress / 120.0f);

        GameManager mg = GameManager.getInstance();
        // At difficulty level 0 the ring is fixed at a 22.5 degree offset, otherwise it starts at a
        // random angle below 45.
        baseAngle = mg.getDifficultyLevel() == 0 ? 22.5f : (float)(Math.random() * angleStep);
    }
    @Override
    public void kill(int flags) {
        super.kill(flags);
        for(int i = 0; i < shotCount; i++) {
             // With baseAngle 22.5, the shots leave at 22.5, 67.5, 112.5 and so on up to 337.5
             // degrees.
             acquireFromPool(baseAngle + (angleStep * i), 0, fireMode);
        }
    }
}
