/*
 * Holds a sprite still after it is positioned, then starts it moving once the camera comes within
 * range. onPositionChanged zeroes the velocity, and onTick copies baseVelocity back in on the
 * first active tick. onTick does nothing else, so the inherited animation and firing never run.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class LatchedSprite extends AnimatedSprite {
    boolean latched = false;
    public LatchedSprite(int id, String str) {
        super(id,str);
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        // A camera eye z still above posZ plus the mode's margin means the sprite is not yet
        // active.
        if(disabled || ((activationMode == ActivationMode.VISIBLE_ON_SCREEN && camera.eyePosition[2] > posZ + halfHeight) || (activationMode == ActivationMode.CAMERA_PROXIMITY && camera.eyePosition[2] > posZ + activationRange))) {
            return;
        }
        if(!latched) {//Trigger just once
            latched = true;
            velocity[0] = baseVelocity[0];
            velocity[1] = baseVelocity[1];
            velocity[2] = baseVelocity[2];
        }
    }

    @Override
    public void onPositionChanged(float[] position, float[] rotation) {
        super.onPositionChanged(position,rotation);
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
    }
}
