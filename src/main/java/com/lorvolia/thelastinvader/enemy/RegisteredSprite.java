/*
 * Skips drawing while state is 201; otherwise it adds itself to the MainRenderer draw list on
 * every call, with no visibility test.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.MainRenderer;

public class RegisteredSprite extends MovableSprite {


    public RegisteredSprite(int enemy,String name){
        super(enemy,name);
        }

    @Override
    public void cullAndQueue(float deltaTime,GameCamera camera){
        if(state==201) return;
        MainRenderer.drawables[MainRenderer.drawCount++]=this;
        }
}
