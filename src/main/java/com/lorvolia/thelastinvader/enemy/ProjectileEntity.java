/*
 * While sliding, it drags its first child to its own position on each step, and a child of typeId
 * 266 passes the move on to its own first child. Once the slide finishes, its collision mode
 * becomes ALWAYS_IN.
 */
package com.lorvolia.thelastinvader.enemy;

public class ProjectileEntity extends EnemySlidingDoor {
    public ProjectileEntity(int id, String name) {
        super(id, name);
    }

    @Override
    void onSlideStep() {
        if (this.children != null) {
            MapObject child = (MovingMapObject) this.children.get(0);
            child.moveTo(posX, posY, posZ);
            if (child.typeId == 266) {
                ((ProjectileEntity) child).onSlideStep();
            }
        }
    }

    @Override
    protected void finishSlide() {
        super.finishSlide();
        this.collisionMode = CullMode.ALWAYS_IN;
    }
}
