/*
 * Lays out four stacked difficulty buttons when setBounds runs, zooms whichever one is under the
 * pointer on hover, and on a click plays the push sound, stores the chosen level on the owning
 * GameManager and calls startOrRestart. setBounds is reached from the PanelBase constructor, so
 * the button fields are set before this constructor returns, and hover, click and draw all rely on
 * that.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.RenderMode;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.TextObject;

/**
 * Four difficulty buttons. A choice sets the difficulty level (normal 0, hard 1, mega 2, megaX 3) and
 * closes the menu.
 */
public class DifficultyPanel extends PanelBase {
    private String difficultyLabel = "CpSelectDifficulty";
    private Button hardButton;
    private Button megaButton;
    private Button megaXButton;
    private Button normalButton;

    public DifficultyPanel(Context context, GameManager owner, float left, float right, float bottom, float top) {
        super(context, owner, left, right, bottom, top);
    }

    private void playClickSound() {
        GameManager.soundEngine.playSound(SoundId.BUTTONPUSH);
    }

    private void closeMenu() {
        this.owner.startOrRestart();
    }

    /**
     * Casts every sprite to Button, so sprites must hold only buttons. Each call leaves exactly
     * the buttons under the pointer zoomed and all others unzoomed.
     */
    public void onHover(float hoverX, float hoverY, int viewWidth, int viewHeight) {
        for (int i = 0; i < sprites.size(); i++) {
            Button button = (Button) sprites.get(i);
            if (button.hitTest(hoverX, hoverY, viewWidth, viewHeight)) {
                button.setZoomStep(true);
            } else {
                button.setZoomStep(false);
            }
        }
    }

    @Override
    public void setBounds(Context context, GameManager gameManager, float left, float right, float bottom, float top) {
        super.setBounds(context, gameManager, left, right, bottom, top);
        // Buttons are inset 0.2 from each side and are a quarter as tall as they are wide. Their y
        // positions are absolute, centred on zero, and ignore this.bottom and this.top. For a
        // panel 2.0 wide: width 1.6, height 0.4, so the bottoms are normal 0.8, hard 0.2, mega
        // -0.4 and megaX -1.0, with a 0.2 gap between neighbours.
        float buttonLeft = this.left + 0.2f;
        float buttonWidth = this.width - 0.4f;
        float buttonHeight = buttonWidth / 4.0f;
        float doubleHeight = 2.0f * buttonHeight;
        float halfHeight = 0.5f * buttonHeight;
        normalButton = new Button(buttonLeft, (doubleHeight - halfHeight) + 0.2f, buttonWidth, buttonHeight);
        // Each button layers the shared slot image under its own label image.
        normalButton.setRenderMode(RenderMode.RENDER_ALL);
        normalButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        normalButton.addTexture(ImageCache.getImage(context, R.drawable.normaldifficulty));
        hardButton = new Button(buttonLeft, halfHeight, buttonWidth, buttonHeight);
        hardButton.setRenderMode(RenderMode.RENDER_ALL);
        hardButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        hardButton.addTexture(ImageCache.getImage(context, R.drawable.harddifficulty));
        megaButton = new Button(buttonLeft, -buttonHeight, buttonWidth, buttonHeight);
        megaButton.setRenderMode(RenderMode.RENDER_ALL);
        megaButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        megaButton.addTexture(ImageCache.getImage(context, R.drawable.megadifficulty));
        megaXButton = new Button(buttonLeft, (-doubleHeight) - 0.2f, buttonWidth, buttonHeight);
        megaXButton.setRenderMode(RenderMode.RENDER_ALL);
        megaXButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        megaXButton.addTexture(ImageCache.getImage(context, R.drawable.megaxdifficulty));
        sprites.add(normalButton);
        sprites.add(hardButton);
        sprites.add(megaButton);
        sprites.add(megaXButton);
    }

    @Override
    public void draw(float[] matrix) {
        // Overrides PanelBase.draw, so the sprites' scale is not set from scrollY here.
        for (int i = 0; i < sprites.size(); i++) {
            ((TextObject) sprites.get(i)).draw(matrix);
        }
    }

    /**
     * The push sound plays only on a hit. The return value tells onClick whether this button was
     * the one pressed.
     */
    boolean clickButton(Button button, float mx, float my, int viewWidth, int viewHeight) {
        if (!button.hitTest(mx, my, viewWidth, viewHeight)) {
            return false;
        }
        playClickSound();
        return true;
    }

    /**
     * Hard is tested first, then normal, mega and megaX, and the first hit wins. The chosen
     * button's zoom is cleared so it does not show zoomed the next time the panel opens. A miss
     * returns early, leaving the level and the menu untouched.
     */
    public void onClick(float mx, float my, int viewWidth, int viewHeight) {
        if (clickButton(hardButton, mx, my, viewWidth, viewHeight)) {
            hardButton.setZoomStep(false);
            this.owner.setDifficultyLevel(1);
        } else {
            Button clicked;
            if (clickButton(normalButton, mx, my, viewWidth, viewHeight)) {
                this.owner.setDifficultyLevel(0);
                clicked = normalButton;
            } else if (clickButton(megaButton, mx, my, viewWidth, viewHeight)) {
                this.owner.setDifficultyLevel(2);
                clicked = megaButton;
            } else if (clickButton(megaXButton, mx, my, viewWidth, viewHeight)) {
                this.owner.setDifficultyLevel(3);
                clicked = megaXButton;
            } else {
                return;
            }
            clicked.setZoomStep(false);
        }
        // Reached only after a button was hit and its level was stored.
        closeMenu();
    }
}
