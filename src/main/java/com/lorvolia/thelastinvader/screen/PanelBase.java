/*
 * Holds a panel's bounds and its owning GameManager and draws the sprites it inherits from
 * VertexBufferHolder. The default draw copies scrollY into each sprite's scale before drawing it.
 * Subclasses override setBounds to build their sprites.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.mapload.ResourceLoader;

public class PanelBase extends VertexBufferHolder {
    protected GameManager owner;
    public float scrollY;
    float height = 0.0f;
    float left = 0.0f;
    float top = 0.0f;
    float width = 0.0f;
    float bottom = 0.0f;
    float right = 0.0f;

    public PanelBase() {
    }

    /**
     * setBounds is virtual, so a subclass override runs here before the subclass's own field
     * initializers. Fields assigned in such an override must therefore have no initializer, or it
     * would overwrite them.
     */
    public PanelBase(Context context, GameManager parent, float left, float right, float bottom, float top) {
        setBounds(context, parent, left, right, bottom, top);
    }

    /**
     * Turns width and height into edges, then adds one sprite covering the whole panel, textured
     * from the decoded resource.
     */
    public PanelBase(Context context, GameManager parent, GameState state, int texture, float left, float bottom, float width, float height) {
        setBounds(context, parent, left, left + width, bottom, bottom + height);
        TextObject sprite = new TextObject(left, bottom, width, height);
        sprite.addTexture(new Texture(ResourceLoader.decodeBitmap(context, texture)));
        sprites.add(sprite);
    }

    /**
     * width and height are derived as right minus left and top minus bottom. Nothing checks that
     * they come out positive.
     */
    void setBounds(Context context, GameManager owner, float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.height = top - bottom;
        this.width = right - left;
        this.owner = owner;
    }

    public void draw(float[] matrix) {
        for (int i = 0; i < sprites.size(); i++) {
            TextObject sprite = (TextObject) sprites.get(i);
            // Every sprite's scale is overwritten with scrollY on each draw.
            sprite.scale = this.scrollY;
            sprite.draw(matrix);
        }
    }
}
