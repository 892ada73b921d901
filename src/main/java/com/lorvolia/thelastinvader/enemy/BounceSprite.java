package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class BounceSprite  extends CpEnemy {
    public BounceSprite(int id, String str) {
        super(id,str);
    }

    @Override
    public void reset() {
        super.reset();
        this.bounced = false;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        super.onTick(camera,delta);
        // Latches once the sprite is on the side of x = 0 it is moving toward. Only reset() clears
        // it.
        if(!bounced &&
                ((velocity[0] < 0 && posX < 0) ||
                        velocity[0] > 0 && posX > 0)) {
            bounced = true;
        }
    }

}
