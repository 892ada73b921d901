package com.lorvolia.thelastinvader.enemy;

public class CarrierSprite extends Orbiter {

    /**
     * Set only in attachChild; every method here that touches hangar needs a child added first.
     */
    FlashingEnemy hangar;

    public CarrierSprite(int enemy, String string) {
        super(enemy, string);
        }

    @Override
    public void translate(float deltaX,float deltaY,float deltaZ){
        super.translate(deltaX,deltaY,deltaZ);
        // The hangar moves with the carrier.
        hangar.translate(deltaX,deltaY,deltaZ);
        }

    @Override
    public void launch(float radius,float posX,float posY,float posZ,float speed){
        super.launch(radius,posX,posY,posZ,speed);
        // The hangar starts 100 units above the launch point.
        hangar.moveTo(posX,posY+100,posZ);
        hangar.enable();
        }


    @Override
    public void attachChild(MovingMapObject child){
        super.attachChild(child);
        hangar=(FlashingEnemy)child;
        hangar.markSurfaceReady();
        }
    @Override
    public void copyFrom(EnemyBullet other){
        super.copyFrom(other);
        // other must be a CarrierSprite, or the cast throws ClassCastException.
        hangar.moveRenderer(((CarrierSprite) other).hangar.rateX*60,(((CarrierSprite) other).hangar.rateY*60),(((CarrierSprite) other).hangar.rateZ*60));
        }
    @Override
    public void  moveRenderer(float x, float y, float z){
        // Only the hangar's rates are set here; the base moveRenderer is not called.
        hangar.moveRenderer(x, y, z);
        }

    @Override
    public void markSurfaceReady(){
        super.markSurfaceReady();
        hangar.markSurfaceReady();
        }
}
