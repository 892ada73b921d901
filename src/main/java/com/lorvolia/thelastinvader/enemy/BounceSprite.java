package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class BounceSprite  extends CpEnemy {
    boolean bounced = false;

    public BounceSprite(int id, String str) {
        super(id,str);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.bounced = false;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        super.onTick(camera,delta);
        // Latches once the sprite is on the side of x = 0 it is moving toward. Only onLoad() clears
        // it.
        if(!bounced &&
                ((velocity[0] < 0 && posX < 0) ||
                        velocity[0] > 0 && posX > 0)) {
            bounced = true;
        }
    }

}
