/*
 * Shows a loading screen whose content follows a state that the loader reports through onResult.
 * setBounds builds every sprite once: the scrolling loading text, level and world rows, a centred
 * logo, a loading bar and version digits. Each draw advances the scroll position of the loading
 * message, then picks what to draw from the state and the showLogo flag. With state 0 only the
 * logo shows; after result code 0 the logo or the bar shows; after result code 1 the level and
 * world details are added.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.mapload.ResultListener;

public class LoadScreen extends PanelBase implements ResultListener {
    private String loadingMessage = "LOADING...";
    /**
     * Position passed to drawText for the scrolling message. For the 10-character "LOADING..." it
     * starts at 7 and cycles 7, 8, 9, 10, then back to 7.
     */
    int scrollIndex;
    private int scrollPadding = 3;
    /**
     * 0 until onResult reports progress. draw uses it to choose what to show.
     */
    int state = 0;
    /**
     * Counts draw calls since the scroll position last moved.
     */
    int frameCounter = 0;
    /**
     * Cleared by result code 2. In states 1 and 2 the loading bar then replaces the logo.
     */
    boolean showLogo = true;
    private TextObject levelLabel;
    private TextObject levelCount;
    private TextObject levelName;
    private TextObject loadingText;
    private TextObject worldLabel;
    private TextObject worldCount;
    private TextObject worldName;
    private TextObject logo;
    private TextObject loadingBar;
    TextObject versionMajor;
    TextObject versionMinor;
    /**
     * Package version code read in setBounds. It is 0 when the package lookup fails.
     */
    int versionCode;

    /**
     * Uses PanelBase's empty constructor and then calls setBounds itself, turning width and height
     * into right and top edges.
     */
    public LoadScreen(Context context, GameManager manager, GameState state, int resource, float left, float bottom, float width, float height) {
        super();
        setBounds(context, manager, left, left + width, bottom, bottom + height);
    }

    @Override
    public void onResult(int resultCode, String resultString) {
        // Code 0 moves to state 1 and code 1 to state 2. Code 2 only hides the logo and keeps the
        // current state. Any other code is ignored.
        if (resultCode == 0) {
            state = 1;
        } else if (resultCode == 1) {
            state = 2;
        } else if (resultCode == 2) {
            showLogo = false;
        }
    }

    @Override
    protected void setBounds(Context context, GameManager owner, float left, float right, float bottom, float top) {
        super.setBounds(context, owner, left, right, bottom, top);
        int length = loadingMessage.length();
        scrollIndex = length - scrollPadding;
        // The loading message sits 0.27 above the bottom edge, over the world row (bottom + 0.09)
        // and the level row (bottom).
        loadingText = new TextObject(this.left, this.bottom + 0.27f, 0.09f, 0.09f, 0.03125f);
        loadingText.addTexture(ImageCache.getImage(context, R.drawable.letters));
        float levelRowY = this.bottom;
        levelLabel = new TextObject(this.left, levelRowY, 0.09f, 0.09f, 0.03125f);
        levelLabel.addTexture(ImageCache.getImage(context, R.drawable.letters));
        // The count starts six label widths right of the label. With a width of 0.09 that is 0.54
        // further right.
        float levelCountX = levelLabel.minCorner.x + (levelLabel.width * 6.0f);
        levelCount = ScreenCoords.createNumberSprite(levelCountX, levelRowY, 0.09f, 0.09f, context);
        // The name starts 0.18, two 0.09 cells, after the count's start.
        float levelNameX = levelCount.minCorner.x + 0.18f;
        levelName = new TextObject(levelNameX, levelRowY, 0.09f, 0.09f, 0.03125f);
        levelName.addTexture(ImageCache.getImage(context, R.drawable.letters));
        float worldRowY = this.bottom + 0.09f;
        worldLabel = new TextObject(this.left, worldRowY, 0.09f, 0.09f, 0.03125f);
        worldLabel.addTexture(ImageCache.getImage(context, R.drawable.letters));
        float worldCountX = worldLabel.minCorner.x + (worldLabel.width * 6.0f);
        worldCount = ScreenCoords.createNumberSprite(worldCountX, worldRowY, 0.09f, 0.09f, context);
        float worldNameX = worldCount.minCorner.x + 0.18f;
        worldName = new TextObject(worldNameX, worldRowY, 0.09f, 0.09f, 0.03125f);
        worldName.addTexture(ImageCache.getImage(context, R.drawable.letters));
        sprites.add(levelName);
        sprites.add(levelLabel);
        sprites.add(levelCount);
        sprites.add(loadingText);
        sprites.add(worldLabel);
        sprites.add(worldCount);
        sprites.add(worldName);
        // The logo is a fixed 1.5 by 0.75 box centred on the origin, independent of the panel
        // bounds.
        logo = new TextObject(-0.75f, -0.375f, 1.5f, 0.75f);
        logo.addTexture(ImageCache.getImage(context, R.drawable.logo));
        sprites.add(logo);
        // The bar is as wide as the panel, a quarter as tall, and centred on the origin. A 1.6
        // wide panel gives a bar 0.4 tall with its corner at (-0.8, -0.2).
        float barWidth = this.width;
        float barHeight = 0.25f * barWidth;
        loadingBar = new TextObject(-0.5f * barWidth, -barHeight * 0.5f, barWidth, barHeight);
        loadingBar.addTexture(ImageCache.getImage(context, R.drawable.loading));
        sprites.add(loadingBar);
        // Two digit rows in the top-left corner, one and two rows below the top edge.
        float versionX = this.left;
        versionMajor = ScreenCoords.createNumberSprite(versionX, this.top - 0.09f, 0.09f, 0.09f, context);
        versionMinor = ScreenCoords.createNumberSprite(versionX, this.top - 0.18f, 0.09f, 0.09f, context);
        sprites.add(versionMajor);
        sprites.add(versionMinor);
        try {
            // A missing package name throws NameNotFoundException, which is caught so that
            // setBounds still finishes with versionCode 0.
            this.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            this.versionCode = 0;
        }
    }

    @Override
    public void draw(float[] matrix) {
        // advance the scrolling loading message every 50 frames
        this.frameCounter++;
        // The counter reaches 51 before it resets to 0, so the message moves one step every 51
        // draws.
        if (this.frameCounter > 50) {
            this.frameCounter = 0;
            this.scrollIndex++;
            // Going past the message length wraps back to the start value. For "LOADING..." 11
            // becomes 7.
            if (this.scrollIndex > loadingMessage.length()) {
                this.scrollIndex = loadingMessage.length() - scrollPadding;
            }
        }
        // The message is drawn in every state, before the state-specific sprites.
        loadingText.drawText(matrix, loadingMessage, scrollIndex);
        // The branch below reads this single copy of the state for the whole frame.
        int state = this.state;
        if (state != 0) {
            if (state == 1) {
                (showLogo ? logo : loadingBar).draw(matrix);
            } else if (state == 2) {
                (showLogo ? logo : loadingBar).draw(matrix);
                levelLabel.drawText(matrix, "LEVEL: ");
                int levelNumber = owner.getLevelNumber();
                levelCount.drawCount(matrix, levelNumber);
                // two-digit level numbers need extra room before the name
                if (levelNumber > 9) {
                    // Element 12 of the column-major matrix is its x translation. A level of 10 or
                    // more shifts the name right by one digit width.
                    matrix[12] = matrix[12] + levelCount.width;
                }
                levelName.drawText(matrix, owner.stage.name);
                // The x translation is set to 0 rather than restored, so the world row and any
                // later draws start from zero x offset.
                matrix[12] = 0.0f;
                // The world row shows owner.getMaxLevel() as its number and owner.getLevelName()
                // as its name.
                worldCount.drawNumber(matrix, owner.getMaxLevel());
                worldLabel.drawText(matrix, "WORLD: ");
                worldName.drawText(matrix, owner.getLevelName());
            } else if (state == 3) {
                loadingBar.draw(matrix);
            }
        } else {
            // State 0 shows only the logo with the loading message.
            logo.draw(matrix);
        }
    }
}
