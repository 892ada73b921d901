package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

/**
 * Spins faster with each bullet hit; the spin turns into a z velocity on each tick.
 */
public class SpinningEnemy extends CpEnemy {
    float spin = 0.0f;
    float spinSpeed = 0.0f;
    /**
     * Divides the 40 degrees of spin that each hit adds; 20 gives 2 per hit.
     */
    float updateLinkedChild = 20.0f;

    public SpinningEnemy(int type, String name) {
        super(type, name);
    }

    @Override
    public void collideWith(Bullet b) {
        super.collideWith(b);
        spinSpeed += 40.0f / updateLinkedChild;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        // Skip the tick once the camera's z is past posZ by more than halfHeight.
        if (camera.eyePosition[2] > posZ + halfHeight) return;
        // Hits add to prevPos[0] only while it is below 5; spinSpeed is cleared every tick, so
        // each hit counts once.
        if (prevPos[0] < 5.0f) prevPos[0] += spinSpeed;
        spinSpeed = 0;
        // With prevPos[0] at 0 the divisor is infinite, so the z velocity becomes 0.
        velocity[2] = -(float) (spin * Math.PI * 2 / (360 / prevPos[0]));
    }

    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        super.onPositionChanged(topLeft, bottomRight);
        spin = getHeight() / 2.0f;
    }
}
