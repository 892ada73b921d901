/*
 * Which source can trigger an event: the world by default, a parent enemy or a parent group.
 */
package com.lorvolia.thelastinvader.event;

enum TriggerScope {
    WORLD,
    ENEMY,
    GROUP
}
