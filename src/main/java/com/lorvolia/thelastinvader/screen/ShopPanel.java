/*
 * Lays out and draws one upgrade row of the shop: an icon panel, a three-state buy button, a name,
 * cost and owned/maximum counts, and a tap-to-toggle description. The static screen size, shop
 * size and context must be set before bind(), which stores the upgrade and its maximum level and
 * then builds every sprite in layout(). uploadAll() must follow bind() to give those sprites a
 * shader. updateState() reads the player's level and cash to choose the button texture and the
 * haveAvailableUpgrade flag, which handleTouch() then checks before it reports a purchase. draw()
 * shows either the summary rows or the three description lines, chosen by detailsOpen.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.RenderMode;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.mapload.ResourceLoader;
import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

import java.util.ArrayList;

public class ShopPanel {

     // =======================
     // Statics
     // =======================

     private static float screenWidth;
     /**
      * These statics are shared by every panel, so each panel lays out at the same size.
      */
     private static float screenHeight;

     /**
      * Height of one panel; layout() splits it into rows.
      */
     static float shopWidth;
     static float shopHeight;

     // =======================
     // UI
     // =======================

     TextObject detailsLabel;
     TextObject panel;

     Button buyButton;

     TextObject nameLabel;
     TextObject costLabel;

     TextObject priceLabel;
     TextObject ownedCountLabel;
     TextObject slash;
     TextObject totalCountLabel;
     TextObject ownLabel;
     TextObject normalBackground;
     TextObject powerupBackground;

     TextObject descriptionLine1;
     TextObject descriptionLine2;
     TextObject descriptionLine3;

     // =======================
     // Hit boxes
     // =======================

     Point2 minBounds;
     /**
      * Corners of this panel in clip units, where originX and originY give the lower-left corner;
      * handleTouch() shifts touches by the scroll offset before testing them.
      */
     Point2 maxBounds;

     // =======================
     // Config / State
     // =======================

     private boolean haveAvailableUpgrade = false;
     /**
      * Set by bind(); draw(), canAfford() and updateState() all read it.
      */
     Upgrade upgrade;

     /**
      * Stat index passed to PlayerShip.getStat() to read the player's current level.
      */
     int upgradeType;
     int iconResId;
     float originX;
     float originY;
     String label;

     /**
      * Refreshed by updateState(); draw() shows it as the owned count.
      */
     public int ownedLevel = 0;
     private int maxLevel;

     /**
      * Phase of the pulsing details label, advanced by 0.1 on each draw() call.
      */
     float spinAngle = 0;
     /**
      * When true, draw() shows the description lines in place of the name, cost and count rows;
      * taps on the panel toggle it.
      */
     boolean detailsOpen = false;

     // =======================
     // Application / Context
     // =======================

     private static Context appContext;

     // =======================
     // Constructor
     // =======================

     public ShopPanel(
               int upgradeType,
               int resourceId,
               float originX,
               float originY,
               String label
     ) {
          // Only stores the configuration; no sprite exists until bind() calls layout().
          this.upgradeType = upgradeType;
          this.iconResId = resourceId;
          this.originX = originX;
          this.originY = originY;
          this.label = label;
     }

     // =======================
     // Config accessors
     // =======================

     public static void setScreenSize(float width, float height) {
          screenWidth = width;
          screenHeight = height;
     }

     /**
      * Shared by all panels for decoding images; must be set before any bind().
      */
     public static void setContext(Context context) {
          appContext = context;
     }

     // =======================
     // UI helpers
     // =======================

     private void showInsufficientFunds() {
          // Index 2 is the third texture added in layout(), the insufficient-funds image.
          buyButton.selectTexture(2);
          haveAvailableUpgrade = false;
     }

     public static void setShopSize(float width, float height) {
          shopWidth = width;
          shopHeight = height;
     }

     private void showMaxedOut() {
          // Index 1 is the maxed-out image.
          buyButton.selectTexture(1);
          haveAvailableUpgrade = false;
     }

     private void showBuyButton() {
          // Index 0 is the normal buy image; only this state enables purchases.
          buyButton.selectTexture(0);
          haveAvailableUpgrade = true;
     }

     // =======================
     // Layout / Init
     // =======================

     void layout() {
          // A random start in 0..6 puts each panel's pulsing label at a different phase.
          spinAngle = (float) (6 * Math.random());

          minBounds = new Point2(originX, originY, -1);
          maxBounds = new Point2(originX + shopWidth, originY + shopHeight, -1);

          // The icon panel takes the leftmost fifth of the row, and every label starts at its
          // right edge.
          float panelWidth = shopWidth / 5f;
          panel = new TextObject(0, 0, panelWidth, shopHeight);
          // Each icon is decoded here rather than through ImageCache, so every panel holds its own
          // icon texture.
          panel.addTexture(new Texture(ResourceLoader.decodeBitmap(appContext, iconResId)));
// ------------------------------------------------------------
// Button
// ------------------------------------------------------------
          float buttonLeft = screenWidth - screenWidth / 6.5f;
          // The button's right edge lands on screenWidth: it starts one 6.5th of the width before
          // it and is that wide.
          buyButton = new Button(buttonLeft, 0, screenWidth / 6.5f, shopHeight);
          buyButton.addTexture(ImageCache.getImage(appContext, R.drawable.buybutton));
          buyButton.addTexture(ImageCache.getImage(appContext, R.drawable.maxedout));
          buyButton.addTexture(ImageCache.getImage(appContext, R.drawable.insufficientfunds));
          // Only the texture chosen by the show...() helpers is drawn.
          buyButton.setRenderMode(RenderMode.RENDER_CURRENT_ONLY);

          // The height splits into four gaps of h/10 and three rows of (h - 0.4h)/3 = 0.2h. With h
          // = 1, rows start at y 0.1 (cost), 0.4 (details) and 0.7 (name), leaving 0.1 above the
          // top row.
          float h = shopHeight;
          float texCoordHeight = h/10;
          float detailsHeight = (h-4*texCoordHeight)/3;
          float detailsY = texCoordHeight*2+detailsHeight;
          float subsequentLabelY = texCoordHeight*3+2*detailsHeight;

// ------------------------------------------------------------
// Labels (letters sheet)
// ------------------------------------------------------------
          float labelSize = detailsHeight;
          // Labels start where the icon panel ends, at x = shopWidth/5.
          float labelX = panel.width;

// Name label
          nameLabel = new TextObject(
                  labelX,
                  subsequentLabelY,
                  labelSize,
                  labelSize,
                  (1f / 32f)
          );
          nameLabel.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
          // Description letters are 0.54 of a row high in width.
          float w = .9f*detailsHeight*0.6f;
          // Each description line shares a row with a summary sprite (name, details label, cost),
          // and draw() shows only one of each pair.
          descriptionLine1 = new TextObject(labelX, subsequentLabelY,w, detailsHeight*.9f, (1f / 32f));
          descriptionLine1.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
          descriptionLine2 = new TextObject(labelX, detailsY,w, detailsHeight*.9f, (1f / 32f));
          descriptionLine2.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
          descriptionLine3 = new TextObject(labelX, texCoordHeight, w, detailsHeight * .9f, (1f / 32f));
          descriptionLine3.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
// Cost label
          costLabel = new TextObject(
                  labelX,
                  texCoordHeight,
                  detailsHeight*.9f,
                  detailsHeight, (1f / 32f)
          );
          // The bottom row runs left to right from labelX: price at +0.455, OWN at +0.6125, and
          // the owned count at +0.9975, which adds 1.75 × 0.22 = 0.385.
          costLabel.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
// Numeric price
          priceLabel = ScreenCoords.createNumberSprite(
                  labelX + 0.45499998f,
                  texCoordHeight,
                  detailsHeight*.9f,
                  detailsHeight,
                  appContext
          );

// OWN label
          ownLabel = new TextObject(
                  labelX + 0.45499998f+.1575f,
                  texCoordHeight,
                  detailsHeight*.9f,
                  detailsHeight, (1f / 32f)
          );
          ownLabel.addTexture(ImageCache.getImage(appContext, R.drawable.letters));

// Player's owned upgrade level (current purchase level)
          float ownedX = (float) (labelX + 0.45499998f+.1575f + 1.75*.22);
          ownedCountLabel = ScreenCoords.createNumberSprite(
                  ownedX,
                  texCoordHeight,
                  detailsHeight,
                  detailsHeight,
                  appContext
          );
// Slash separating owned/total
          float slashX = ownedX + 0.0875f;
          // slashX sits 0.0875 right of ownedX. totalCountLabel then starts a further 0.0875 per
          // digit of maxLevel, so maxLevel 10 gives floor(log10 10)+1 = 2 digits, or 0.175 past
          // the slash.
          slash = new TextObject(
                  slashX,
                  texCoordHeight,
                  detailsHeight*.9f,
                  detailsHeight
          );
          slash.addTexture(ImageCache.getImage(appContext, R.drawable.slash));

// Maximum purchasable level for this upgrade, shifted right by its digit count
          totalCountLabel = ScreenCoords.createNumberSprite(
                  slashX + ((int) Math.log10(maxLevel) + 1) * 0.05f * 1.75f,
                  texCoordHeight,
                  detailsHeight*.9f,
                  detailsHeight,
                  appContext
          );

          // Both backgrounds cover the whole panel; draw() picks one per upgrade.
          normalBackground = new TextObject(0, 0, shopWidth, shopHeight);
          normalBackground.addTexture(ImageCache.getImage(appContext,R.drawable.shop_upgradebackground));

          powerupBackground = new TextObject(0, 0, shopWidth, shopHeight);
          powerupBackground.addTexture(ImageCache.getImage(appContext,R.drawable.shop_powerupbackground));

          detailsLabel = new TextObject(labelX, detailsY, w, detailsHeight, (1f / 32f));
          detailsLabel.addTexture(ImageCache.getImage(appContext, R.drawable.letters));
     }
     // =======================
     // Data binding
     // =======================

     public void bind(Upgrade save) {
          this.upgrade = save;
          // This must precede layout(), which reads maxLevel to place totalCountLabel.
          this.maxLevel = save.getMaxLevel();
          layout();
     }

     /**
      * Needs the sprites created by bind(); called earlier, every field here is still null.
      */
     public void uploadAll(ShaderProgram shader) throws ShaderException {
          buyButton.bindShader(shader);
          panel.bindShader(shader);
          priceLabel.bindShader(shader);
          nameLabel.bindShader(shader);
          costLabel.bindShader(shader);
          ownedCountLabel.bindShader(shader);
          slash.bindShader(shader);
          ownLabel.bindShader(shader);
          totalCountLabel.bindShader(shader);
          normalBackground.bindShader(shader);
          powerupBackground.bindShader(shader);
          descriptionLine1.bindShader(shader);
          descriptionLine2.bindShader(shader);
          descriptionLine3.bindShader(shader);
          detailsLabel.bindShader(shader);
     }

     // =======================
     // Rendering collection
     // =======================

     public void collectSprites(ArrayList list) {
          // Appends to the caller's list in this order.
          list.add(buyButton);
          list.add(panel);
          list.add(priceLabel);
          list.add(nameLabel);
          list.add(costLabel);
          list.add(ownedCountLabel);
          list.add(ownLabel);
          list.add(ownedCountLabel);
          list.add(slash);
          list.add(totalCountLabel);
          list.add(ownLabel);
          list.add(descriptionLine1);
          list.add(descriptionLine2);
          list.add(descriptionLine3);
          list.add(normalBackground);
          list.add(powerupBackground);
          list.add(detailsLabel);
     }

     // =======================
     // Interaction helpers
     // =======================

     public void setHighlighted(boolean highlighted) {
          buyButton.setZoomStep(highlighted);
     }

     // =======================
     // Rendering
     // =======================

     public void draw(float[] transform) {
          // Repeatable upgrades get the normal background and the others the powerup background.
          TextObject panelBackground = upgrade.isRepeatable() ? normalBackground : powerupBackground;
          panelBackground.draw(transform);



          // The background is drawn first so that the icon and button are drawn after it.
          panel.draw(transform);
          buyButton.draw(transform);
          if (detailsOpen) {
               descriptionLine1.drawText(transform, upgrade.getDescriptionLine(0));
               descriptionLine2.drawText(transform, upgrade.getDescriptionLine(1));
               descriptionLine3.drawText(transform, upgrade.getDescriptionLine(2));

          } else {
               // The scale swings between 0 and 0.36; at 0.1 per frame one pulse takes about
               // 2π/0.1 ≈ 63 draws.
               detailsLabel.scale = 0.18f * (float)(Math.sin(spinAngle)+1);
               spinAngle += .1f;
               detailsLabel.drawText(transform, "TAP FOR DETAILS");
               costLabel.drawText(transform, "COST:");
               ownLabel.drawText(transform, "OWN:");
               nameLabel.drawText(transform, label);
               // Shows the same cost value that canAfford() and updateState() compare with
               // the cash, bonusThreshold.
               priceLabel.drawNumber(transform, upgrade.getCooldown(GameManager.ship));
               // Shows the level from the latest updateState() call, not a live read of the stat.
               ownedCountLabel.drawNumber(transform, ownedLevel);
               slash.draw(transform);
               totalCountLabel.drawNumber(transform, maxLevel);
          }
     }

     public boolean hitsBuy(float tx, float ty, int screenWidth, int screenHeight, float yOffset) {
          // The button is tested relative to the panel's lower-left corner, raised by the list's
          // scroll offset.
          if ( buyButton.hitTestWithOffset(tx, ty, screenWidth, screenHeight, minBounds.x, minBounds.y+yOffset)) {
               return true;
          }
          return false;
     }

     public boolean canAfford(PlayerShip player) {
          // A maxed upgrade is never affordable. Otherwise bonusThreshold is the balance.
          if (ownedLevel >= maxLevel) return false;
          return (player.bonusThreshold >= upgrade.getCooldown(player));
     }

     public boolean handleTouch(
             PlayerShip player,
             float rawX,
             float rawY,
             int screenWidth,
             int screenHeight,
             float yOffset,
             float yDelta
     ) {
          // A touch on the button never toggles the details, whether or not the purchase goes
          // through.
          if (hitsBuy(rawX, rawY, screenWidth, screenHeight, yOffset)) {
               // A purchase needs an earlier updateState() that enabled buying, enough cash at
               // this moment, and the button reporting itself zoomed.
               if (haveAvailableUpgrade && canAfford(GameManager.ship) && buyButton.isZoomed()) {
                    // Closing the details returns the row to its summary view after a purchase.
                    detailsOpen = false;
                    return true;
               }
               return false;
          }

          // Small vertical movement counts as a tap: a yDelta of 0.05 toggles the details, while
          // 0.2 is taken as scrolling and ignored.
          if (Math.abs(yDelta) < 0.1) {
               float x = ScreenCoords.toClipX(rawX, screenWidth);
               float y = ScreenCoords.toClipY(rawY, screenHeight);

               // The scroll offset is subtracted from y so the touch is compared with the panel's
               // unscrolled bounds; points exactly on an edge do not count.
               if (x > minBounds.x && y - yOffset > minBounds.y && x < maxBounds.x && y - yOffset < maxBounds.y) {
                    detailsOpen = !detailsOpen;
               }
          }
          return false;
     }

     public void updateState(PlayerShip player) {
          // Must run before handleTouch() can report a buy, since haveAvailableUpgrade starts
          // false.
          ownedLevel = player.getStat(upgradeType);
          // The maximum level is checked first, so a maxed upgrade shows maxed out even when cash
          // is short.
          if (ownedLevel >= maxLevel) {
               showMaxedOut();
          } else if (player.bonusThreshold < upgrade.getCooldown(player)) {
               showInsufficientFunds();
          } else {
               showBuyButton();
          }
     }
}
