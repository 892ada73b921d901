package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;


public class TrackingSprite extends EnemyBullet{

    public TrackingSprite(int enemy, String string) {
        super(enemy, string);
    }

    @Override
    public void launch(float power,float rightVector,float upVector,float aheadVector,float size){
        super.launch(power, rightVector, upVector, aheadVector, size);
        // The launch direction is kept in tmp and orbitPhase is cleared, overriding whatever
        // super.launch set there.
        tmp[0]=rightVector;
        tmp[1]=upVector;
        tmp[2]=aheadVector;

        orbitPhase[0]=0;
        orbitPhase[1]=0;
        orbitPhase[2]=0;
        }


    @Override
    public void copyFrom(EnemyBullet other){
        super.copyFrom(other);
        // The orbit offset, period and angle are copied on top of the base copy.
        setOrbitOffset(other.orbitOffset);
        setOrbitPeriod(other.orbitPeriod);
        setOrbitAngle(other.orbitAngle);
        }

    @Override
    void onTick(GameCamera camera,float deltaTime){
       applyOrbit(deltaTime);
        }
}
