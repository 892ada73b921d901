/*
 * Base level event placed at a z position. Subclasses override run to act on the game and set done
 * when finished. scope says whether the world, a parent enemy or a parent group triggers it, and
 * type holds the numeric code read by EventFactory.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class Event {
    int type;
    float position;
    boolean enabled = false;
    TriggerScope scope = TriggerScope.WORLD;
    public boolean done = false;
    public String label;

    public Event(int eventType, float z) {
        this.type = eventType;
        this.position = z;
    }

    public int getType() {
        return this.type;
    }

    void setScope(TriggerScope triggerScope) {
        this.scope = triggerScope;
    }

    /**
     * Triggering only marks the event done; the base run does nothing.
     */
    public void trigger(GameManager game) {
        this.done = true;
    }

    public void run(GameManager game) {
    }

    /**
     * True when z is below the event's position, for example position 100 and z 90.
     */
    public boolean isBelow(float z) {
        return z < this.position;
    }

    public float getPosition() {
        return this.position;
    }

    public void setZ(float z) {
        this.position = z;
    }

    public void advance(float dist) {
        this.position += dist;
    }

    public boolean isEnemyScope() {
        return this.scope == TriggerScope.ENEMY;
    }

    public boolean isGroupScope() {
        return this.scope == TriggerScope.GROUP;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setLabel(String value) {
        this.label = value;
    }
}
