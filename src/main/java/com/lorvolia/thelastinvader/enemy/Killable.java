/*
 * A map object that starts in state 201. Once it is visible and its activation check passes, it
 * enables every child and runs its on-death event.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.event.Event;

public class Killable extends MovingMapObject {


    public Killable(int enemy, String string) {
        super(enemy, string);
        state=201;
        if(enemy==22){
            setActivationMode(ActivationMode.CAMERA_PROXIMITY);
            setDelay(0);
            }
        }

    @Override
    public void cullAndQueue(float deltaTime,GameCamera camera){
        // State 0 means it has already been enabled, so the check stops.
        if(state==0)
            return;
        visible=isVisibleTo(camera);
        if(!visible)
            return;
        // type 22 triggers on the camera, the rest on contact with the ship
        boolean useCamera= typeId==22;
        // checkActivation applies for type 22; canCollideWith(ship) applies otherwise.
        boolean inRange=useCamera?checkActivation(camera):canCollideWith(GameManager.ship);
        if(inRange)
            enable();
        }

    @Override
    public void enable(){
        if(children != null){
            for(int i=0;i < children.size();i++){
                MovingMapObject m=(MovingMapObject)children.get(i);
                m.enable();
                }
            // State becomes 0 only when a child list exists.
            state=0;
            }
            if(eventMap!= null){
                Event gameEvent=(Event) eventMap.get(DespawnCondition.ONDEATH);
                if(gameEvent!= null){
                    gameEvent.run(GameManager.getInstance());
                    // Removing the event after running it limits it to one run, even if enable is
                    // called again.
                    eventMap.remove(DespawnCondition.ONDEATH);
                    }
                }
        }
}
