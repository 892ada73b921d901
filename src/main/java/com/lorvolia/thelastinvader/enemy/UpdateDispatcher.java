/*
 * Counts nested begin/end calls for an enemy and acts when the count falls to zero. At that point
 * the score updater spawns from the enemy and each modifier is told the hit position, unless an
 * earlier end call was marked visible. Listeners run in either case, each given the GameManager
 * instance.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.event.Event;
import java.util.ArrayList;

public class UpdateDispatcher {
    public String name;

    public UpdateDispatcher(String name) {
        this.name = name;
    }

    /**
     * Starts at 1, so a single end with no begin already reaches 0. For example, begin, end, end
     * goes 2, 1, 0 and fires on the second end.
     */
    int depth = 1;
    ArrayList listeners;
    ArrayList modifiers;
    public void addListener(Event listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }

        listeners.add(listener);
    }
    ScorePickup updater;
    private boolean suppressed = false;
    public void begin(MapObject enemy) {
        depth++;
    }
    void end(MovingMapObject enemy, int visible) {
        if(visible != 0) {
            // Once set, suppressed stays set for the lifetime of this dispatcher.
            suppressed = true;
        }
        depth--;

        if(depth == 0) {
            if(!suppressed) {
                if (updater != null) {
                    updater.spawnFrom(enemy);
                }
                if(modifiers != null) {
                    for (int i=0;i<modifiers.size();i++) {
                        ((Upgrade)modifiers.get(i)).onHitAt(enemy.posX,enemy.posY,enemy.posZ);
                    }
                }
            }


            if(listeners != null) {
                for (int i=0;i<listeners.size();i++) {
                    ((Event)listeners.get(i)).run(GameManager.getInstance());
                }
            }
        }
    }

    public void addModifier(Upgrade modifier) {
        if (modifiers == null) {
            modifiers = new ArrayList();
        }

        modifiers.add(modifier);
    }

    public void setUpdater(ScorePickup updater) {
        this.updater = updater;
    }
}
