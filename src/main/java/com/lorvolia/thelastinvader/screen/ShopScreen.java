/*
 * Runs the upgrade shop: eleven scrollable ShopPanel rows between a fixed upper bar and a continue
 * button, with the ship's cash drawn top right. init builds the whole layout and must come first.
 * load then binds a shader, gathers sprites once and uploads the vertex buffer, and draw needs
 * load to have run. Touch input flows through onTouchMove (records the drag start, highlights),
 * onTouchUp (sets the fling velocity) and onTap (continue or buy). update applies that velocity
 * with decay, clamps the scroll and refreshes each row.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.RenderMode;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.ToastDuration;
import com.lorvolia.thelastinvader.ToastHelper;
import com.lorvolia.thelastinvader.enemy.EntityFactory;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

import java.util.Collection;
import java.util.HashMap;

public class ShopScreen extends VertexBufferHolder {
    private Context context;
    private GameManager owner;
    private String shopName = "CpShop";
    /**
     * Offset added to every row's y in draw. It is kept between -rowHeight and the bound computed
     * in clampScroll.
     */
    private float scrollY = 0.0f;
    float rowHeight = 0.0f;
    float panelHeight = 0.0f;
    float panelWidth = 0.0f;
    float panelTop = 0.0f;
    float panelLeft = 0.0f;
    float panelBottom = 0.0f;
    float panelRight = 0.0f;
    float rowSpacing = 0.0f;
    /**
     * Subtracted from scrollY on each update, then multiplied by 0.9.
     */
    private float scrollVelocity = 0.0f;
    boolean tipShown = false;
    /**
     * dragY is the latest touch y in clip space. dragStartY is the y of the first move of the
     * current gesture.
     */
    float dragY = 0.0f;
    float dragStartY = 0.0f;
    /**
     * True until the first move after a tap or reset. It makes onTouchMove record a new drag
     * start.
     */
    boolean firstTouch = true;
    /**
     * Rows keyed by upgradeType. SparseArray keeps its keys sorted, so valueAt loops visit rows in
     * ascending type number, not in the order they were added.
     */
    SparseArray items = new SparseArray();
    /**
     * Maps ShopElement keys to the fixed Button and TextObject sprites.
     */
    HashMap elements = new HashMap();
    ShaderProgram renderer;
    /**
     * Y of the last row, used by clampScroll.
     */
    private float listBottom;

    /**
     * Binds the upgrade that EntityFactory.create returns for the panel's type. put replaces any
     * panel already stored under that type.
     */
    private void addItem(ShopPanel panel) {
        panel.bind((Upgrade) EntityFactory.create(0, panel.upgradeType, "", this.owner));
        this.items.put(panel.upgradeType, panel);
    }

    private void playClickSound() {
        GameManager.soundEngine.playSound(SoundId.BUTTONPUSH);
    }

    /**
     * Forwards the panel's upgradeType and its upgrade.getCooldown(player) value to the ship.
     */
    private void buyItem(ShopPanel panel) {
        PlayerShip player = GameManager.ship;
        player.onEvent(panel.upgradeType, panel.upgrade.getCooldown(player));
    }

    // keeps the item list between the upper bar and the continue button
    private void clampScroll() {
        // With rowHeight 0.45 and panelTop 1.0, rows run from 0.55 down to -4.45. At scrollY -0.45
        // the first row's top meets the upper bar's bottom at 0.55.
        if (this.scrollY < (-this.rowHeight)) {
            this.scrollY = -this.rowHeight;
        }
        // With panelBottom -1.0 the upper bound is -1.0 + 0.45 + 4.45 = 3.9, which puts the last
        // row at -0.55, just above the continue button. This check runs last, so it wins when the
        // list is shorter than the space.
        float dy = this.scrollY - this.rowHeight;
        if (dy + this.listBottom > this.panelBottom) {
            this.scrollY = (this.panelBottom + this.rowHeight) - this.listBottom;
        }
    }

    public void update() {
        // scrollY falls by the velocity and the velocity then decays by a tenth. A fling at the
        // 0.1 cap moves 0.1 + 0.09 + 0.081 + ... for at most 1.0 in total.
        this.scrollY -= this.scrollVelocity;
        this.scrollVelocity *= 0.9f;
        clampScroll();
        for (int i = 0; i < this.items.size(); i++) {
            ((ShopPanel) this.items.valueAt(i)).updateState(GameManager.ship);
        }
        // The tip shows at most once, when the cash exceeds 20 and either the stage index is
        // above 3 with level under 7, or above 1 with level under 3. The early return skips only
        // the tip.
        if (!this.tipShown && GameManager.ship.bonusThreshold > 20) {
            if ((this.owner.getCurrentStageIndex() <= 3 || GameManager.ship.getLevel() >= 7) && (this.owner.getCurrentStageIndex() <= 1 || GameManager.ship.getLevel() >= 3)) {
                return;
            }
            // tipShown is set only after the toast shows, so later updates skip this block.
            ToastHelper.show("Don't forget to buy Shot Upgrades! Enemies get tougher!", ToastDuration.LONG);
            this.tipShown = true;
        }
    }

    /**
     * Opens the list at its start, at rest, with nothing zoomed, as init leaves it.
     */
    public void resetState() {
        this.scrollY = -this.rowHeight;
        this.scrollVelocity = 0.0f;
        this.firstTouch = true;
        ((Button) this.elements.get(ShopElement.CONTINUE)).setZoomStep(false);
        for (int i = 0; i < this.items.size(); i++) {
            ((ShopPanel) this.items.valueAt(i)).setHighlighted(false);
        }
    }

    /**
     * Limits the speed to the range -0.1 to 0.1. For example, 0.25 becomes 0.1.
     */
    public void setScrollVelocity(float currentScrollVel) {
        if (currentScrollVel < -0.1f) {
            currentScrollVel = -0.1f;
        } else if (currentScrollVel > 0.1f) {
            currentScrollVel = 0.1f;
        }
        this.scrollVelocity = currentScrollVel;
    }

    /**
     * Ends a gesture: firstTouch is reset so the next drag records a new start point.
     */
    public void onTap(float tapX, float tapY, int tapWidth, int tapHeight) {
        Button b = (Button) this.elements.get(ShopElement.CONTINUE);
        TextObject tb = (TextObject) this.elements.get(ShopElement.UPPERBAR);
        this.firstTouch = true;
        // Continue fires only if it is zoomed from an earlier move and the tap is still on it. A
        // tap elsewhere clears its zoom.
        if (b.isZoomed()) {
            if (b.hitTest(tapX, tapY, tapWidth, tapHeight)) {
                playClickSound();
                // Returning skips purchase handling for this tap.
                this.owner.changeState(5);
                return;
            }
            b.setZoomStep(false);
        }
        tb.setZoomStep(false);
        // The tap's clip-space y minus dragStartY gives the drag distance that each row receives
        // along with the current scroll.
        float tapYNorm = ScreenCoords.toClipY(tapY, tapHeight);
        for (int i = 0; i < this.items.size(); i++) {
            ShopPanel panel = (ShopPanel) this.items.valueAt(i);
            // A true result counts as a purchase: the second push sound plays and buyItem runs.
            // Every row's highlight is cleared afterwards.
            if (panel.handleTouch(GameManager.ship, tapX, tapY, tapWidth, tapHeight, this.scrollY, tapYNorm - this.dragStartY)) {
                GameManager.soundEngine.playSound(SoundId.BUTTONPUSH2);
                buyItem(panel);
            }
            panel.setHighlighted(false);
        }
        // Each tap also runs one update step, which moves the scroll, refreshes the rows and may
        // show the tip.
        update();
    }

    /**
     * ShopPanel's static context, screen size and row size are set before any panel is built and
     * are shared by every panel.
     */
    public void init(Context context, GameManager owner, float left, float right, float bottom, float top) {
        this.panelHeight = top - bottom;
        this.panelWidth = right - left;
        this.panelLeft = left;
        this.panelBottom = bottom;
        this.panelRight = right;
        this.panelTop = top;
        this.owner = owner;
        this.context = context;
        ShopPanel.setContext(this.context);
        ShopPanel.setScreenSize(this.panelWidth, this.panelHeight);
        MainRenderer.getAspectRatio();
        this.rowHeight = 0.45f;
        float width = this.panelWidth;
        // The first row sits one rowHeight under the top edge, and each later row sits rowSpacing
        // (0.5) lower. With panelTop 1.0 the rows are at 0.55, 0.05, -0.45 and so on down to
        // -4.45.
        float currentTop = this.panelTop - this.rowHeight;
        this.rowSpacing = this.rowHeight + 0.05f;
        ShopPanel.setShopSize(width, this.rowHeight);
        addItem(new ShopPanel(1009, R.drawable.powerup_shotpower, left, currentTop, "SHOT DAMAGE"));
        float currentTop2 = currentTop - this.rowSpacing;
        addItem(new ShopPanel(1006, R.drawable.powerup_bulletspeedup, left, currentTop2, "SHOT SPEED"));
        float currentTop3 = currentTop2 - this.rowSpacing;
        addItem(new ShopPanel(1014, R.drawable.powerup_bullet_frequency, left, currentTop3, "SHOT FREQUENCY"));
        float currentTop4 = currentTop3 - this.rowSpacing;
        addItem(new ShopPanel(1010, R.drawable.powerup_shipspeed, left, currentTop4, "SHIP SPEED"));
        float currentTop5 = currentTop4 - this.rowSpacing;
        addItem(new ShopPanel(1003, R.drawable.crystalicon, left, currentTop5, "ADD SHIELD"));
        float currentTop6 = currentTop5 - this.rowSpacing;
        addItem(new ShopPanel(1016, R.drawable.powerup_extrabulletdeferred, left, currentTop6, "EXTRA BULLET"));
        float currentTop7 = currentTop6 - this.rowSpacing;
        addItem(new ShopPanel(1004, R.drawable.powerup_nuke, left, currentTop7, "NUKE"));
        float currentTop8 = currentTop7 - this.rowSpacing;
        addItem(new ShopPanel(1008, R.drawable.powerup_overshield, left, currentTop8, "OVERSHIELD"));
        float currentTop9 = currentTop8 - this.rowSpacing;
        addItem(new ShopPanel(1012, R.drawable.powerup_lightning, left, currentTop9, "LIGHTNING"));
        float currentTop10 = currentTop9 - this.rowSpacing;
        addItem(new ShopPanel(1002, R.drawable.powerup_slomo, left, currentTop10, "SLOW MOTION"));
        float currentTop11 = currentTop10 - this.rowSpacing;
        addItem(new ShopPanel(1013, R.drawable.powerup_freeze, left, currentTop11, "FREEZE"));
        // Equals the eleventh row's y. clampScroll depends on it.
        this.listBottom = currentTop11;
        // Continue fills the bottom row across the full panel width. The upper bar and equip label
        // fill the top row.
        Button continueButton = new Button(this.panelLeft, this.panelBottom, this.panelWidth, this.rowHeight);
        continueButton.setRenderMode(RenderMode.RENDER_ALL);
        continueButton.addTexture(ImageCache.getImage(context, R.drawable.slot));
        continueButton.addTexture(ImageCache.getImage(context, R.drawable.continuebutton));
        this.elements.put(ShopElement.CONTINUE, continueButton);
        TextObject upperBar = new TextObject(this.panelLeft, this.panelTop - this.rowHeight, this.panelWidth, this.rowHeight);
        upperBar.addTexture(ImageCache.getImage(context, R.drawable.slot));
        this.elements.put(ShopElement.UPPERBAR, upperBar);
        TextObject equipLabel = new TextObject(this.panelLeft + 0.05f, this.panelTop - this.rowHeight, 1.0f, this.rowHeight);
        equipLabel.addTexture(ImageCache.getImage(context, R.drawable.equipship));
        this.elements.put(ShopElement.EQUIPLABEL, equipLabel);
        // The cash digits are rowHeight/2 square (0.225) at the right edge. The coin icon is
        // rowHeight - 0.1 square (0.35), also at the right edge until draw shifts it left.
        float cashHeight = this.rowHeight - 0.1f;
        float cashWidth = this.rowHeight * 0.5f;
        TextObject cashDisplay = ScreenCoords.createNumberSprite(this.panelRight - cashWidth, (this.panelTop - this.rowHeight) + 0.1f, cashWidth, cashWidth, this.context);
        this.elements.put(ShopElement.CASH_DISPLAY, cashDisplay);
        TextObject coinText = new TextObject(this.panelRight - cashHeight, (this.panelTop - this.rowHeight) + 0.05f, cashHeight, cashHeight);
        coinText.addTexture(ImageCache.getImage(this.context, R.drawable.coinicon));
        this.elements.put(ShopElement.COINLABEL, coinText);
        // Starts the list with the first row directly under the upper bar.
        this.scrollY = -this.rowHeight;
    }

    /**
     * Must follow init, since it walks the rows and elements that init creates.
     */
    public void load(ShaderProgram renderer) throws ShaderException {
        this.renderer = renderer;
        for (int i = 0; i < this.items.size(); i++) {
            ((ShopPanel) this.items.valueAt(i)).uploadAll(renderer);
        }
        for (TextObject text : (Collection<TextObject>) this.elements.values()) {
            text.bindShader(renderer);
        }
        // Sprites are gathered only while the list is empty, so repeated loads do not add
        // duplicates. Row sprites come first, then the elements in HashMap order.
        if (this.sprites.size() == 0) {
            for (int i = 0; i < this.items.size(); i++) {
                ((ShopPanel) this.items.valueAt(i)).collectSprites(this.sprites);
            }
            for (TextObject text : (Collection<TextObject>) this.elements.values()) {
                this.sprites.add(text);
            }
        }
        // The buffer is uploaded on every load, including repeated ones.
        uploadBuffer(true);
    }

    /**
     * Uses the renderer and buffer that load set up, so load must have run.
     */
    public void draw(float[] mvp) {
        this.renderer.bind();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vbo);
        for (int i = 0; i < this.items.size(); i++) {
            ShopPanel panel = (ShopPanel) this.items.valueAt(i);
            // Each row's y is shifted by scrollY. The translation entries 12 and 13 are then set
            // outright to the row's x and that y divided by the aspect ratio.
            float y = panel.minBounds.y + this.scrollY;
            Matrix.translateM(mvp, 0, panel.minBounds.x, y, 0.0f);
            mvp[12] = panel.minBounds.x;
            mvp[13] = y / MainRenderer.getAspectRatio();
            panel.draw(mvp);
        }
        // The translation is cleared so the fixed elements are drawn unscrolled.
        mvp[12] = 0.0f;
        mvp[13] = 0.0f;
        ((TextObject) this.elements.get(ShopElement.CONTINUE)).draw(mvp);
        ((TextObject) this.elements.get(ShopElement.UPPERBAR)).draw(mvp);
        ((TextObject) this.elements.get(ShopElement.EQUIPLABEL)).draw(mvp);
        TextObject cash = (TextObject) this.elements.get(ShopElement.CASH_DISPLAY);
        // The number shown is the ship's cash, bonusThreshold.
        cash.drawNumber(mvp, GameManager.ship.bonusThreshold);
        // place the coin icon left of the drawn digits
        Matrix.translateM(mvp, 0, -(cash.width * cash.digitsRendered), 0.0f, 0.0f);
        ((TextObject) this.elements.get(ShopElement.COINLABEL)).draw(mvp);
    }

    /**
     * Converts the touch y to clip space and, on the first move of a gesture, keeps it as the drag
     * start. Continue zooms while the finger is over it, and each row highlights while its buy
     * area, offset by scrollY, is under the finger.
     */
    public void onTouchMove(float dragX, float dragY, int touchWidth, int touchHeight) {
        Button b = (Button) this.elements.get(ShopElement.CONTINUE);
        this.dragY = ScreenCoords.toClipY(dragY, touchHeight);
        if (this.firstTouch) {
            this.dragStartY = this.dragY;
            this.firstTouch = false;
        }
        if (b.hitTest(dragX, dragY, touchWidth, touchHeight)) {
            b.setZoomStep(true);
        } else {
            b.setZoomStep(false);
        }
        for (int i = 0; i < this.items.size(); i++) {
            ShopPanel panel = (ShopPanel) this.items.valueAt(i);
            if (panel.hitsBuy(dragX, dragY, touchWidth, touchHeight, this.scrollY)) {
                panel.setHighlighted(true);
            } else {
                panel.setHighlighted(false);
            }
        }
    }

    /**
     * The velocity is the last drag y minus the release y. If the drag reached 0.30 and the
     * release is at 0.25, the velocity is 0.05 and update lowers scrollY by 0.05, then by less
     * each step.
     */
    public void onTouchUp(float tapX, float tapY, int touchWidth, int touchHeight) {
        float currentY = ScreenCoords.toClipY(tapY, touchHeight);
        this.scrollVelocity = this.dragY - currentY;
        this.dragY = currentY;
    }
}
