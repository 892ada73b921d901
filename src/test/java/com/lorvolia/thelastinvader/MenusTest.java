/*
 * Robolectric tests that run the whole game through RunGame and work its menus with synthetic
 * touches. saveSlot writes slots through the game's own SaveManager before the start; each test
 * then waits in the front menu, state 7, and taps buttons by turning their menu-space centres into
 * view pixels and playing frames until the logic thread has taken both press and release. Covered
 * are continuing and loading a slot, buying in the shop, the sound, vibration and resolution
 * toggles, and the website button.
 */
package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.mapload.SaveManager;
import com.lorvolia.thelastinvader.screen.MainMenuOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private TheLastInvader activity;
    private GameManager game;

    /**
     * Stores a slot as the game does when a stage is saved: a fresh slot for the difficulty, its
     * ship, then the stage reached and the ship's cash and lives. The game is not running yet; the
     * slot is written into the preferences of the activity the start will use.
     */
    private static void saveSlot(int slot, int stage, int lives, int cash) {
        // The activity is built but not set up, so onCreate never runs; the GameManager made on it
        // serves only to reach its SaveManager.
        TheLastInvader host = Robolectric.buildActivity(TheLastInvader.class).get();
        GameManager maker = new GameManager(host, host);
        SaveManager save = maker.settings;
        // Saving reads the static ship, so one is put there first; the stage, lives and cash set
        // below are what the slot stores.
        GameManager.ship = new PlayerShip(0, "ship", 0);
        save.setSelectedSave(slot);
        save.setDifficulty(0);
        save.initSave(0);
        save.loadSelectedSave();
        maker.stageIndex = stage;
        GameManager.ship.lives = lives;
        GameManager.ship.bonusThreshold = cash;
        save.saveCurrent();
    }

    private void startGame() throws InterruptedException {
        // Game output goes to a null stream; 7 is the front menu's state, the one the menu buttons
        // are tapped from.
        activity = RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream())).get();
        game = activity.game;
        assertEquals(7, game.state);
    }

    private void playUntil(BooleanSupplier done, int maxFrames) throws InterruptedException {
        for (int frame = 0; frame < maxFrames && !done.getAsBoolean(); frame++) {
            RunGame.frame(activity);
        }
        assertTrue("stuck in state " + game.state, done.getAsBoolean());
    }

    /**
     * A finger pressed at a point of the menu's coordinates, held while the logic thread takes the
     * press and a few frames are drawn, then lifted, as the view reports it.
     */
    private void tapAt(float x, float y) throws InterruptedException {
        float aspect = MainRenderer.getAspectRatio();
        // Menu x runs from -1 at the left to 1 at the right and y from aspect at the top to
        // -aspect at the bottom; x = 0, y = 0 maps to the view's centre and y = aspect to pixel
        // row 0.
        float px = (x + 1) / 2 * game.viewWidth;
        float py = (aspect - y) / (2 * aspect) * game.viewHeight;
        long now = SystemClock.uptimeMillis();
        // The frame count is noted before the press, so the wait counts only frames drawn after
        // it; the finger lifts once the long-press flag is clear and more than three frames are
        // drawn, and the tap ends when the logic thread has cleared touchReleased.
        long drawn = activity.renderer.frameCount;
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        playUntil(() -> !activity.gameLogic.longPress && activity.renderer.frameCount > drawn + 3, 300);
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, px, py, 0));
        playUntil(() -> !activity.gameLogic.touchReleased, 300);
    }

    private void tap(TextObject button, float dx, float dy) throws InterruptedException {
        // dx and dy shift the centre for buttons whose corners are relative to a parent, as a shop
        // row's buy button is.
        tapAt(dx + (button.minCorner.x + button.maxCorner.x) / 2, dy + (button.minCorner.y + button.maxCorner.y) / 2);
    }

    private Button frontButton(MainMenuOption option) {
        return (Button) ((Map) ReflectionHelpers.getField(game.hudRenderer, "frontButtons")).get(option);
    }

    private Object page() {
        return ReflectionHelpers.getField(game.hudRenderer, "screenState");
    }

    @Test
    public void continueGameResumesTheSelectedSlot() throws InterruptedException {
        saveSlot(3, 2, 2, 7);
        saveSlot(1, 1, 5, 40);
        // Slot 1 is saved last, and the menu opens with its stage index 1, not slot 3's stage 2.
        startGame();
        assertEquals(1, game.getCurrentStageIndex());
        Button continueGame = frontButton(MainMenuOption.CONTINUE_GAME);
        assertTrue(continueGame.isEnabled());

        tap(continueGame, 0, 0);
        // State 15 is the shop state a stage opens in between stages; slot 1's lives 5 and cash 40
        // come back on the ship.
        playUntil(() -> game.state == 15, 600);
        assertEquals(1, game.settings.getSelectedSave());
        assertEquals(1, game.getCurrentStageIndex());
        assertEquals(5, GameManager.ship.lives);
        assertEquals(40, GameManager.ship.bonusThreshold);
    }

    @Test
    public void loadGameListsTheSavedSlotsAndLoadsTheChosenOne() throws InterruptedException {
        saveSlot(3, 2, 2, 7);
        saveSlot(1, 1, 5, 40);
        startGame();

        tap(frontButton(MainMenuOption.LOAD_GAME), 0, 0);
        playUntil(() -> "LOAD_GAME".equals(page().toString()), 300);
        RunGame.frame(activity);
        RunGame.frame(activity);
        SparseArray slots = (SparseArray) ReflectionHelpers.getField(game.hudRenderer, "slotSprites");
        for (int i = 0; i < 5; i++) {
            TextObject slot = (TextObject) slots.get(i);
            boolean saved = i == 1 || i == 3;
            // a saved slot shows its level/world label, an empty one the empty-slot image, kept small
            assertEquals(saved, slot.textureVisible.get(1));
            assertEquals(!saved, slot.textureVisible.get(2));
            assertEquals(saved, slot.scale > 0.2f);
        }

        tap((TextObject) slots.get(3), 0, 0);
        playUntil(() -> game.state == 15, 600);
        // Slot 3 brings back what saveSlot(3, 2, 2, 7) stored: stage 2, lives 2 and cash 7.
        assertEquals(3, game.settings.getSelectedSave());
        assertEquals(2, game.getCurrentStageIndex());
        assertEquals(2, GameManager.ship.lives);
        assertEquals(7, GameManager.ship.bonusThreshold);
    }

    @Test
    public void theShopSellsWhatTheCashCoversAndContinuesToTheLaunch() throws InterruptedException {
        saveSlot(0, 2, 3, 35);
        startGame();
        // between stages the next stage opens in the shop state
        game.startLevel(2, 15, StartMode.LOAD_GAME);
        playUntil(() -> game.state == 15, 600);
        PlayerShip ship = GameManager.ship;
        assertEquals(35, ship.bonusThreshold);
        int shotLevel = ship.getLevel();
        int lives = ship.lives;

        Object shop = game.hudRenderer.shop;
        SparseArray items = (SparseArray) ReflectionHelpers.getField(shop, "items");
        Object shotDamage = items.get(1009);
        Object addShield = items.get(1003);
        // A row's price is its upgrade's getCooldown for this ship.
        long shotPrice = ((Upgrade) ReflectionHelpers.getField(shotDamage, "upgrade")).getCooldown(ship);
        long shieldPrice = ((Upgrade) ReflectionHelpers.getField(addShield, "upgrade")).getCooldown(ship);
        // Precondition for the rest: 35 covers the shot upgrade but not both; if the shot cost 20,
        // 15 would remain and the shield must cost more than 15.
        assertTrue(shotPrice <= 35 && shieldPrice > 35 - shotPrice);
        tapBuy(shotDamage);
        assertEquals(shotLevel + 1, ship.getLevel());
        assertEquals(35 - shotPrice, ship.bonusThreshold);
        // what is left does not cover a shield: its row says so and a tap buys nothing
        Button shieldBuy = ReflectionHelpers.getField(addShield, "buyButton");
        // currentIndex 2 is the buy button's state for a row the remaining cash does not cover.
        assertEquals(2, shieldBuy.currentIndex);
        tapBuy(addShield);
        assertEquals(lives, ship.lives);
        assertEquals(35 - shotPrice, ship.bonusThreshold);
        // the shop's reminder for a ship whose shots lag behind the stage
        assertEquals("Don't forget to buy Shot Upgrades! Enemies get tougher!", ShadowToast.getTextOfLatestToast());

        for (Object entry : ((Map) ReflectionHelpers.getField(shop, "elements")).entrySet()) {
            // The CONTINUE element is found by the string form of its key; tapping it moves on to
            // state 5 with the stage index still 2.
            if (((Map.Entry) entry).getKey().toString().equals("CONTINUE")) {
                tap((Button) ((Map.Entry) entry).getValue(), 0, 0);
            }
        }
        playUntil(() -> game.state == 5, 300);
        assertEquals(2, game.getCurrentStageIndex());
    }

    /** The buy button of a shop row, placed relative to its row at the list's current scroll. */
    private void tapBuy(Object row) throws InterruptedException {
        // The buy button's corners are relative to its row, so the tap adds the row's minBounds
        // and the list's scrollY to its centre.
        Point2 origin = ReflectionHelpers.getField(row, "minBounds");
        float scroll = ReflectionHelpers.getField(game.hudRenderer.shop, "scrollY");
        tap((Button) ReflectionHelpers.getField(row, "buyButton"), origin.x, origin.y + scroll);
    }

    @Test
    public void soundVibrationAndResolutionTogglesAreKeptInThePreferences() throws InterruptedException {
        startGame();
        SaveManager save = game.settings;
        // Starting values are read first, so each toggle is checked against whatever the
        // preferences held.
        boolean sound = save.isSoundEnabled();
        boolean vibration = DeviceHelper.vibrationEnabled;
        int resolution = save.getResolutionMode();

        Button soundButton = frontButton(MainMenuOption.TOGGLE_SOUND);
        tap(soundButton, 0, 0);
        assertEquals(!sound, save.isSoundEnabled());
        assertEquals(!sound, GameManager.soundEngine.isEnabled());
        // The sound button shows index 1 after turning sound off and 0 after turning it on.
        assertEquals(sound ? 1 : 0, soundButton.currentIndex);

        Button vibrateButton = frontButton(MainMenuOption.TOGGLE_VIBRATE);
        tap(vibrateButton, 0, 0);
        assertEquals(!vibration, DeviceHelper.vibrationEnabled);
        assertEquals(!vibration, save.isVibrateEnabled());

        Button resolutionButton = frontButton(MainMenuOption.TOGGLE_RESOLUTION);
        tap(resolutionButton, 0, 0);
        // The resolution mode cycles through three values, so mode 2 goes back to 0, and the
        // button's index follows the mode.
        assertEquals((resolution + 1) % 3, save.getResolutionMode());
        assertEquals(save.getResolutionMode(), resolutionButton.currentIndex);
    }

    @Test
    public void theWebsiteButtonOpensTheSiteWithAViewIntent() throws InterruptedException {
        startGame();
        tap(frontButton(MainMenuOption.LOAD_WEBSITE), 0, 0);
        // Robolectric records the started activity instead of opening it, so the intent can be
        // read back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.studio.example", started.getDataString());
    }
}
