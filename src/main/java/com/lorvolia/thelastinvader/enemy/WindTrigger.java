/*
 * Plays the wind-rush sound once, on the first tick the camera's z is below this object's z, with
 * a gain taken from the ship's speed; triggered then stays true, so later ticks return at once.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class WindTrigger extends MovingMapObject {

    SoundId sound=SoundId.WINDRUSHSOUND;

    boolean triggered=false;

    public WindTrigger(int enemy, String string) {
        super(enemy, string);
    }

    @Override
    void onTick(GameCamera camera,float deltaTime){
        if(triggered)
            return;
        if(camera.eyePosition[2]<posZ){
            triggered=true;
            float gain=0.1f*(GameManager.ship.speed);
            // Gain is 0.1 × ship speed clamped to [0.5, 2]: a speed of 10 gives 1, and 30 gives 2.
            if(gain>2)
                gain=2;
            else if(gain<0.5f)
                gain=0.5f;
            GameManager.soundEngine.playSound(sound,gain);
            }
    }


}
