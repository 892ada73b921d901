/*
 * Draws a textured quad, and draws text, numbers and dates by setting uTextureXOffset to one glyph
 * cell of a strip texture per character while moving the matrix's x translation (mvp[12]) one
 * width between draws. Parallel lists hold the textures and their visibility flags, and draw
 * renders either every visible texture or only the current one. draw also runs a zoom animation
 * fed into uHighlight and a short diagonal offset after hitTest reports a touch. bindShader must
 * run before drawing so the textures have GL names and the uniform locations are known.
 */
package com.lorvolia.thelastinvader;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;
import com.lorvolia.thelastinvader.screen.ScreenCoords;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TextObject extends TexturedQuad {
    float zoom = 1.0f;
    float zoomStep = 0;
    public boolean visible = true;
    Texture currentTexture;
    /**
     * Uniform locations stay -1 until bindShader fills them.
     */
    int alphaLocation = -1, highlightLocation = -1;
    public int offsetLocation = -1;
    /**
     * Sent as uAlpha on every draw.
     */
    public float scale = 1;
    /**
     * RENDER_ALL draws each visible texture in list order; otherwise only currentTexture is drawn.
     */
    private RenderMode renderMode = RenderMode.RENDER_CURRENT_ONLY;
    public ArrayList<Texture> textures = new ArrayList<>();
    /**
     * Kept index-aligned with textures; addTexture and removeTexture change both lists.
     */
    public ArrayList<Boolean> textureVisible = new ArrayList<>();

    public TextObject(float x,float y,float w,float h)
    {
        super(x,y,w,h,false);
    }

    public TextObject(float x,float y,float w,float h,float z)
    {
        super(x,y,w,h,z,false);
    }
    public TextObject(float x,float y,float w,float h,float z,int addshim)
    {
        super(x,y,w,h,z,addshim);
    }


    @Override
    public void initQuad(float x, float y, float w, float h, float z, boolean addshim)
    {
        super.initQuad(x,y,w,h,z,addshim);
    }

    public void removeTexture(int i)
    {
        textures.get(i).recycle();
        textures.remove(i);
        textureVisible.remove(i);
        // A removed current texture gives way to the one before it; the last one going clears it.
        if (textures.isEmpty()) currentTexture = null;
        else if (i <= currentIndex) selectTexture(Math.max(currentIndex - 1, 0));
    }
    public void setTextureVisible(int index,boolean visible)
    {
        textureVisible.set(index,(visible ? Boolean.TRUE : Boolean.FALSE));
    }
    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }
    public void addTexture(Texture texture)
    {
        addTexture(texture,true);
    }

    /**
     * @param select true if this texture is to be made the currently used texture
     */


    public void addTexture(Texture texture,boolean select)
    {
        // New textures start visible; with select false, currentTexture and currentIndex stay as
        // they were.
        textures.add(texture);
        textureVisible.add(Boolean.TRUE);
        if (select) {
            currentTexture = texture;
            currentIndex = textures.size()-1;
        }
    }
    /**
     * Diagonal offset applied by draw after a hit, lowered 0.005 per draw until it is no longer
     * positive.
     */
    float flashTime = 0f;
    boolean flashing = false;

    @Override
    public void bindShader(ShaderProgram shader) throws ShaderException {
        super.bindShader(shader);
        initTextures();
        alphaLocation = this.shader.getLocation("uAlpha");
        highlightLocation = this.shader.getLocation("uHighlight");
        offsetLocation = shader.getLocation("uTextureXOffset");
        // The vertex arrays are enabled once here; draw only resets the pointers.
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void draw(float[] mvp)
    {
        // forceDraw lets a hidden object draw through here, though drawText and drawNumber return
        // early on visible alone.
        if (!visible && !forceDraw) return;

        GLES20.glUniform1f(alphaLocation,scale);
        // Zoom moves one step per draw and stops at its bounds: zooming out from 1 by 0.25 reaches
        // the 8.2 cap on the 29th draw.
        if (zoomStep != 0) {
            zoom += zoomStep;
            if (zoom > 8.2f) {
                zoomStep = 0;
                zoom = 8.2f;
            }
            else
            if (zoom < 1) {
                zoomStep = 0;
                zoom  = 1;
            }
        }
        float xtranslate = 0f;
        // While flash time remains, the translation is nudged in x and y and zoom forced to 3 for
        // this draw.
        if (flashing && flashTime > 0)
        {
            mvp[12]+=flashTime;
            mvp[13]+=flashTime;
            xtranslate = flashTime;
            flashTime-=0.005f;
            zoom = 3;
        }
        GLES20.glUniform1f(highlightLocation,zoom);
        // Each vertex is 16 bytes, two position floats then two texture coordinates at byte 8,
        // counted from byteOffset.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, 0 + byteOffset);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, 8 + byteOffset);

        GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, mvp, 0);
        if (renderMode == RenderMode.RENDER_ALL)
        {
            for (int i = 0; i < textures.size(); i++) {
                Texture t = textures.get(i);
                if (textureVisible.get(i) == Boolean.TRUE)
                {
                    // lastTexture is static and shared by every TextObject, so a skipped bind
                    // relies on no other texture having been bound since it was recorded.
                    lastTexture = t.textureId;
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t.textureId);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
        }
        else {
            // Needs a current texture, so at least one must have been added or selected.
            if (currentTexture.textureId != lastTexture) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture.textureId);
                lastTexture = currentTexture.textureId;
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Removes this draw's nudge and resets zoom to 1, which, while flashing stays set, also
        // cancels any zoom animation after every draw.
        if (flashing) {
            mvp[12]-=xtranslate;
            mvp[13]-=xtranslate;
            zoom = 1;
        }
    }

    public void drawWithOffset(float[]mvp,float offset)
    {
        // The offset holds for this one draw, then is cleared to 0.
        GLES20.glUniform1f(offsetLocation,offset);
        draw(mvp);
        GLES20.glUniform1f(offsetLocation,0f);
    }
    public void drawCount(float[]mvp,int count)
    {
    int numberOfDigits;
    if (count > 0)
        numberOfDigits = (int) Math.log10(count);
    else numberOfDigits = 0;
    // numberOfDigits is one less than the digit count, e.g. 345 gives 2, so the rightmost digit
    // starts two widths right and drawNumber steps left to 0; zero and negatives start at 0.
    // mvp[12] is set outright, so any prior x translation is lost and left at 0.
    mvp[12] = numberOfDigits * width;
    drawNumber(mvp,count);
    mvp[12] = 0;
}

    public void drawDate(float[] mvp, long date)
    {
        // US locale keeps the output to ASCII digits, '/', ':' and a space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        String mLogtime = sdf.format(new Date(date));
        float l = mLogtime.length();
        float xT = width;
        int digit = 0;
        for (int i = 0; i < l; ++i) {
            // Glyph cells: digits map to 0 to 9, '/' to 10, ':' to 11 and space to 12, each cell
            // an offset of 0.0625.
            digit = mLogtime.charAt(i) - 48;
            if (mLogtime.charAt(i) == 47) digit = 10;
            else
            if (mLogtime.charAt(i) == 58) digit = 11;
            else
            if (mLogtime.charAt(i) == 32) digit = 12;

            float offset = digit * 0.0625f;
            GLES20.glUniform1f(offsetLocation, offset);
            // Every date character goes through the full draw, unlike drawText and drawNumber.
            draw(mvp);
            mvp[12] += xT;
        }
        mvp[12] = 0;
        GLES20.glUniform1f(offsetLocation,0f);
    }
    int currentIndex = 0;

    public void drawText(float[] mvp, String string)
    {
        this.drawText(mvp,string,string.length());
    }
    public static int lastTexture = -1;
    public void drawText(float[] mvp, String string, int length)
    {
        // Ignores forceDraw.
        if (!visible) return;
        if (currentTexture.textureId != lastTexture) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture.textureId);
            lastTexture = currentTexture.textureId;
        }
        float l = length;
        float xT = width;
        for (int i = 0; i < l; ++i) {
           // Letters must be uppercase: 'A' to 'Z' become cells 0 to 25, space 26, ':' 27 and '.'
           // 28, each cell an offset of 0.03125.
           int charVal = string.charAt(i);
           if (charVal == 32) charVal = 26;
           else
           if (charVal == 58) charVal = 27;
           else
           if (charVal == 46) charVal = 28;
           else
                    charVal-=65;

           float offset= charVal * 0.03125f;
           GLES20.glUniform1f(offsetLocation, offset);
           // the first character sets up the shader state, later ones only redraw the quad
           if (i > 0)
           {
                    GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, mvp, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
                else
                    draw(mvp);
                mvp[12] += xT;
        }
        // translateM moves the translation column back by width × length scaled by the matrix's
        // first column, which cancels the per-glyph advance when mvp[0] is 1.
        Matrix.translateM(mvp, 0, -(xT * length), 0 , 0);
        GLES20.glUniform1f(offsetLocation,0f);

    }

    boolean hitTest(float touchX, float touchY, float screenWidth, float screenHeight,float mX,float mY)
    {
        // Touch is converted to clip space, shifted by the object's translation mX, mY, then
        // tested strictly inside minCorner to maxCorner; a hit starts the flash offset, which
        // shows only while flashing is set.
        touchX=ScreenCoords.toClipX(touchX,screenWidth);
        touchY=ScreenCoords.toClipY(touchY,screenHeight);
        touchX-=mX;
        touchY-=mY;
        if (touchX > this.minCorner.x && touchY > this.minCorner.y
        && touchX < this.maxCorner.x && touchY < this.maxCorner.y)
        {
            flashTime = 0.01f;
            return true;
        }
        return false;
    }

    public void selectTexture(int i) {
        // i must lie within textures.
        currentIndex = i;
        currentTexture = textures.get(i);
    }

    public void setZoomStep(boolean zoomOut) {
        // Zooming out grows 0.25 per draw and zooming in shrinks 0.0625, so returning to 1 takes
        // four times as many draws as the same distance outward.
        zoomStep = zoomOut ? 0.25f : -0.0625f;
    }
    public int digitsRendered = 0;

    public void drawNumber(float[] mvp, long number)
    {
        if (!visible) return;
        float xT = width;
        digitsRendered = 0;
        if (number == 0) {
            GLES20.glUniform1f(offsetLocation, 0);
            draw(mvp);
            digitsRendered = 1;
            mvp[12] -= xT;
        } else {
            // digits are drawn right to left
            while (number > 0) {
                int digit = (int) number % 10;
                float offset = digit * 0.0625f;
                GLES20.glUniform1f(offsetLocation, offset);
                if (digitsRendered == 0)
                draw(mvp);
                else {
                    GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, mvp, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
                mvp[12] -= xT;
                number /= 10;
                digitsRendered++;
            }
        }
            // Shifts right by the digits drawn, scaled by mvp[0], undoing the leftward steps;
            // zero's single step left is undone with digitsRendered 1.
            Matrix.translateM(mvp, 0, xT * digitsRendered, 0, 0);
            GLES20.glUniform1f(offsetLocation,0f);
            if (digitsRendered < 1) {
                Log.e(" Cp2DObject","mNumberOfDigitsRendered="+digitsRendered+","+number);
            }
        }
    public void initTextures() throws ShaderException
    {
        // Each upload gives the texture a fresh GL name, so repeated binds replace the ids.
        for (Texture tex : textures)
            tex.upload(false);
    }

    public void selectTexture2(int index) {
        // Same effect as selectTexture.
        currentTexture = textures.get(index);
        currentIndex = index;
    }

    public void setFlashing(boolean flash)
    {
        this.flashing = flash;
    }
    boolean forceDraw = false;

    public void setForceDraw(boolean forceDraw) {
        this.forceDraw = forceDraw;
    }

    public boolean isZoomed() {
        return zoom > 1;
    }
}
