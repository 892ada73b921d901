/*
 * Lightning powerup: consume damages the visible enemies among the drawn objects and sets the
 * timer to 50, then decayTimer toggles the HUD showDebug flag every 0.2 units until the timer
 * drops below 0, when it restocks and clears the flag.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.SoundId;

public class LightningPowerup extends Upgrade {
    int phase = 1;
    float phaseTimer = 0.2f;

    public LightningPowerup(int type, String name) {
        super(type, name);
        pendingType = SoundId.LIGHTNING;
        cooldownMs = 20;
        descriptionLines[0] = "HIGH DAMAGE TO ALL ENEMIES";
        descriptionLines[1] = "IN THE VICINITY";
        descriptionLines[2] = "";
        maxLevel = 4;
    }

    @Override
    public boolean consume() {
        if (!super.consume()) return false;
        GameManager.ship.addEffect(this);
        // Type ids 200 to 299 are cast to CpEnemy; a linked enemy passes hit(210, 0) to its
        // linkedEnemy, a child whose parent has a linkedEnemy is skipped so it is not hit twice,
        // and any other takes hit(210, 5).
        for (int i = 0; i < MainRenderer.drawCount; i++) {
            MapObject obj = MainRenderer.drawables[i];
            int id = obj.typeId;
            if (id >= 200 && id < 300 && !obj.hidden) {
                CpEnemy e = (CpEnemy) obj;
                if (e.linked) {
                    e.linkedEnemy.hit(210, 0);
                } else if (e.parent != null && e.parent.linkedEnemy != null) {
                    continue;
                } else e.hit(210, 5);
            }
        }
        timer = 50;
        return false;
    }

    @Override
    public void decayTimer(float dt) {
        super.decayTimer(dt);
        phaseTimer -= dt;
        if (phaseTimer <= 0) {
            if (phase == 1) GameManager.getInstance().hudRenderer.showDebug = true;
            else GameManager.getInstance().hudRenderer.showDebug = false;
            // phase alternates 1, 0, 1, so showDebug goes on, off, on in 0.2-unit steps.
            phase = 1 - phase;
            phaseTimer = 0.2f;
        }
        if (timer < 0) {
            restock();
            GameManager.getInstance().hudRenderer.showDebug = false;
        }
    }
}
