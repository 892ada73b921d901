/*
 * A Decelerator that carries its child units along. Each tick it moves every intact unit by the
 * group's own velocity step. Once a unit with nonzero state is met, later units that are still
 * moving are released with the group's velocity. If the group or any unit is visible, the group's
 * velocity is set to baseVelocity.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class GroupMover  extends Decelerator {

    public GroupMover(int enemy, String string) {
        super(enemy, string);
        }

    @Override
    public void onTick(GameCamera camera, float deltaTime){
        // The step comes from the group's velocity, so every carried unit moves by the same
        // offset.
        float ddx=velocity[0]*deltaTime;
        float ddz=velocity[2]*deltaTime;

        Decelerator unit;
        boolean all=false;

        // units after the first destroyed one break away with the group's velocity
        for(int i=0;i<children.size();i++){
            unit = (Decelerator) children.get(i);
            // A unit with nonzero state is skipped and sets all for the rest of the loop.
            if(unit.state!=0) {
                all|=true;
                continue;
                }

            if(all){
                if(unit.moving){
                    unit.velocity[0]=velocity[0];
                    unit.velocity[2]=velocity[2];
                    unit.enable();
                    }
                }
            else {
                unit.translate(ddx, 0, ddz);
                // A unit's own children are moved only while they are disabled.
                if(unit.groupedChildren) {
                    MovingMapObject sub;
                    for(int j=0;j<unit.children.size();j++) {
                        sub = (MovingMapObject) unit.children.get(j);
                        if(sub.disabled)
                            sub.translate(ddx, 0, ddz);
                        }
                    }
                }
            }
        }

    @Override
    public boolean isVisibleTo(GameCamera camera){
        // Called for its side effect of setting onScreen.
        super.isVisibleTo(camera);


        boolean subChildVisible=onScreen;
        Decelerator unit;
        if(!subChildVisible){
            for(int i=0;i<children.size();i++){
                unit = (Decelerator) children.get(i);
                // unit.onScreen is the value from that unit's latest isVisibleTo call.
                if(unit.onScreen) {
                    subChildVisible|=true;
                    break;
                    }
                }

            }
        // The group starts moving at baseVelocity once it or any unit is visible.
        if(onScreen||subChildVisible){
            velocity[0]=baseVelocity[0];
            velocity[2]=baseVelocity[2];
            }

        return onScreen||subChildVisible;
        }
}
