/*
 * Marker interface with no members, implemented by RenderableMesh.
 */
package com.lorvolia.thelastinvader.enemy;

public interface Renderable {

}
