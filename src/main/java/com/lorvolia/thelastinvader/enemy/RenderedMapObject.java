/*
 * Draws like its base map object, then sets the renderer's depth to this object's height.
 */
package com.lorvolia.thelastinvader.enemy;

public class RenderedMapObject extends MapObject {

    public RenderedMapObject(int enemy, String string) {
        super(enemy, string);
        }

    @Override
    public void drawAt(){
        super.drawAt();
        renderer.setDepthOfObject(height);
        }
}
