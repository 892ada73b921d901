/*
 * Drives GameScreen.onBackKey, which takes the current game state, through the menu pages and
 * through play. With state 7, back steps up one page at a time. On reaching the front page, the
 * continue button follows whether the selected slot holds a saved run. With state 1, back only
 * leaves a requested state for the logic thread and leaves the save data alone.
 */
package com.lorvolia.thelastinvader.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundEngine;
import com.lorvolia.thelastinvader.enemy.PlayerShip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void backKeyWalksBackThroughTheMenuPagesAndPausesPlayWithoutTouchingTheSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        GameManager.soundEngine = new SoundEngine(activity);
        GameManager.ship = new PlayerShip(0, "ship", 0);
        GameScreen hud = game.hudRenderer;
        hud.setup(activity, game);

        game.settings.setSelectedSave(4);
        game.settings.setDifficulty(2);
        game.settings.initSave(2);
        game.stageIndex = 1;
        // Slot 4 now holds a saved run at difficulty 2 and stage 1, which the enabled buttons and
        // the final checks depend on.
        game.settings.saveCurrent();

        hud.screenState = MenuPage.SELECT_DIFFICULTY;
        // From the difficulty page, one press goes to the new game page and a second to the front
        // page.
        hud.onBackKey(7);
        assertEquals(MenuPage.NEW_GAME, hud.screenState);
        hud.onBackKey(7);
        assertEquals(MenuPage.FRONT_PAGE, hud.screenState);
        assertTrue(((Button) hud.frontButtons.get(MainMenuOption.CONTINUE_GAME)).isEnabled());
        assertTrue(((Button) hud.frontButtons.get(MainMenuOption.LOAD_GAME)).isEnabled());

        hud.screenState = MenuPage.LOAD_GAME;
        game.settings.setSelectedSave(0);
        // Slot 0 holds no run, so the front page reached now must have continue disabled.
        hud.onBackKey(7);
        assertEquals(MenuPage.FRONT_PAGE, hud.screenState);
        assertFalse(((Button) hud.frontButtons.get(MainMenuOption.CONTINUE_GAME)).isEnabled());

        // back during play asks the logic thread for the pause page; the save stays as it was
        game.settings.setSelectedSave(4);
        hud.onBackKey(1);
        // State 1 is play; back there leaves 13 as the requested state instead of a menu page.
        assertEquals(13, game.requestedState);
        assertEquals(2, game.settings.getDifficulty());
        assertEquals(1, game.settings.getSelectedLevel());
    }
}
