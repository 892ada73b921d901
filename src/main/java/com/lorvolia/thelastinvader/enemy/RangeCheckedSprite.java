/*
 * Counts as visible only when the camera is within 1500 of posZ along z and the detailed camera
 * hit test passes.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class RangeCheckedSprite extends CompositeEnemy {
    public RangeCheckedSprite(int id, String str) {
        super(id,str);
    }

    @Override
    public boolean isVisibleTo(GameCamera cam) {
        if(cam.eyePosition[2] - posZ > 1500 || cam.eyePosition[2] - posZ < -1500) return false;
        return hitsCameraDetailed(cam);
    }
}
