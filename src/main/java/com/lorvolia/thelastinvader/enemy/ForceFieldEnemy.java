/*
 * Enemy whose alpha fades in while delay is positive and fades out after it runs out, through a
 * three-state cycle in onTick; enqueue passes to the superclass only when liveCount is zero and
 * the state is not idle.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.SoundId;

public class ForceFieldEnemy extends CpEnemy {
    int state = 0;
    int liveCount = 0;

    public ForceFieldEnemy(int t, String name) {
        super(t, name);
        hitEffect = SoundId.ENEMYSHIELDHIT;
        deathEffect = SoundId.FORCEFIELD_SHUTDOWN;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        // State 0 waits for a positive delay, 1 raises alpha by 0.04 per delta unit up to 1, 2
        // lowers it to 0 and returns to 0; a full fade from 0 to 1 takes 25 delta units.
        switch (state) {
            case 0:
                if (delay > 0) state = 1;
                break;
            case 1:
                renderer.alphaValue += delta * 0.04;
                if (renderer.alphaValue > 1) renderer.alphaValue = 1;
                if (delay <= 0) state = 2;
                break;
            case 2:
                renderer.alphaValue -= delta * 0.04;
                if (renderer.alphaValue <= 0) {
                    renderer.alphaValue = 0;
                    state = 0;
                }
        }
    }

    @Override
    public void enqueue() {
        if (liveCount == 0 && state != 0) {
            super.enqueue();
        }
    }
}
