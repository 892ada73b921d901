/*
 * Offers two buttons after a level: save and continue, or continue without saving. Either choice
 * clears all zoom, moves the owner to the next stage index and starts that stage with the matching
 * StartMode. The buttons are built in setBounds, which runs from the PanelBase constructor, so
 * hover and click can use them immediately.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.RenderMode;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.StartMode;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.Texture;

public class SaveContinuePanel extends PanelBase {
    private String saveLabel = "CpSaveAndContinue";
    private Button continueButton;
    /**
     * Keeps a reference to the save button's label texture.
     */
    Texture saveIcon;
    private Button saveButton;

    public SaveContinuePanel(Context context, GameManager parent, float left, float right, float bottom, float top) {
        super(context, parent, left, right, bottom, top);
    }

    private void playClickSound() {
        GameManager.soundEngine.playSound(SoundId.BUTTONPUSH);
    }

    /**
     * startLevel reads getCurrentStageIndex after this call, so it must run first for the new
     * index to be started.
     */
    private void nextLevel() {
        this.owner.setCurrentStage(this.owner.getCurrentStageIndex() + 1);
    }

    /**
     * Casts every sprite to TextObject and clears its zoom.
     */
    public void deselectAll() {
        for (int i = 0; i < sprites.size(); i++) {
            ((TextObject) sprites.get(i)).setZoomStep(false);
        }
    }

    /**
     * At most one button ends up zoomed. If save is hit, control falls through to unzoom continue.
     * If neither is hit, both are unzoomed.
     */
    public void onHover(float hoverX, float hoverY, int viewWidth, int viewHeight) {
        if (saveButton.hitTest(hoverX, hoverY, viewWidth, viewHeight)) {
            saveButton.setZoomStep(true);
        } else {
            saveButton.setZoomStep(false);
            if (continueButton.hitTest(hoverX, hoverY, viewWidth, viewHeight)) {
                continueButton.setZoomStep(true);
                return;
            }
        }
        continueButton.setZoomStep(false);
    }

    @Override
    void setBounds(Context context, GameManager gameManager, float left, float right, float bottom, float top) {
        super.setBounds(context, gameManager, left, right, bottom, top);
        // Both buttons are inset 0.2 and a quarter as tall as they are wide, on either side of y =
        // 0 with a 0.4 gap. For a panel 2.0 wide the height is 0.4, so save spans 0.2 to 0.6 and
        // continue spans -0.6 to -0.2.
        float buttonLeft = left + 0.2f;
        float buttonWidth = this.width - 0.4f;
        float buttonHeight = buttonWidth / 4.0f;
        saveButton = new Button(buttonLeft, 0.2f, buttonWidth, buttonHeight);
        saveButton.setRenderMode(RenderMode.RENDER_ALL);
        saveButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        saveIcon = ImageCache.getImage(context, R.drawable.saveandcontinue);
        saveButton.addTexture(saveIcon);
        saveButton.setForceDraw(true);
        continueButton = new Button(buttonLeft, -0.2f - buttonHeight, buttonWidth, buttonHeight);
        continueButton.setRenderMode(RenderMode.RENDER_ALL);
        continueButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        continueButton.addTexture(ImageCache.getImage(context, R.drawable.continuewithoutsaving));
        sprites.add(saveButton);
        sprites.add(continueButton);
    }

    @Override
    public void draw(float[] matrix) {
        for (int i = 0; i < sprites.size(); i++) {
            ((TextObject) sprites.get(i)).draw(matrix);
        }
    }

    /**
     * Plays the push sound only on a hit and reports whether the button was hit.
     */
    boolean clickButton(Button button, float mx, float my, int viewWidth, int viewHeight) {
        if (!button.hitTest(mx, my, viewWidth, viewHeight)) {
            return false;
        }
        playClickSound();
        return true;
    }

    /**
     * Save is tested before continue. A tap on neither changes nothing. Both paths clear zoom,
     * advance the stage and start it with the same second argument, and differ only in StartMode.
     */
    public void onClick(float mx, float my, int viewWidth, int viewHeight) {
        if (clickButton(saveButton, mx, my, viewWidth, viewHeight)) {
            deselectAll();
            nextLevel();
            this.owner.startLevel(this.owner.getCurrentStageIndex(), 15, StartMode.SAVE_AND_CONTINUE);
        } else if (clickButton(continueButton, mx, my, viewWidth, viewHeight)) {
            deselectAll();
            nextLevel();
            this.owner.startLevel(this.owner.getCurrentStageIndex(), 15, StartMode.CONTINUE_NO_SAVE);
        }
    }
}
