/*
 * Pairs a Bitmap with the OpenGL texture name it is uploaded under; upload makes a new name each
 * call and passes the texture and delayRegister to GlUtil.uploadTexture.
 */
package com.lorvolia.thelastinvader;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lorvolia.thelastinvader.shader.ShaderException;

public class Texture {

    /**
     * -1 until upload assigns a name.
     */
    public int textureId = -1;
    public Bitmap bitmap;
    public String name;

    public void recycle(){
        bitmap.recycle();
    }
    public Texture(Bitmap bmp)
    {
        this.bitmap = bmp;
    }

    public void upload(boolean delayRegister) throws ShaderException {
        int[] glTextureToUse = new int[1];
        GLES20.glGenTextures(1, glTextureToUse, 0);
        this.textureId = glTextureToUse[0];
        GlUtil.uploadTexture(this,delayRegister);
    }
}
