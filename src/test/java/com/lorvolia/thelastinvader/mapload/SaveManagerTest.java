/*
 * Checks that SaveManager keeps slots, difficulty, stage progress, ship state and scores across a
 * restart. A restart is a second SaveManager over the same activity that reads what the first one
 * stored. Runs are saved from the static GameManager.ship and game.stageIndex, and loads are
 * checked on whatever ship GameManager.ship holds afterwards. Regular saves, the checkpoint slot,
 * per-slot difficulty with its reset, and the high and last scores each get their own test.
 */
package com.lorvolia.thelastinvader.mapload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.enemy.PlayerShip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

    private Activity activity;
    private GameManager game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new GameManager(activity, activity);
        // Saving reads the ship from this static field and loads are checked on what it holds
        // afterwards, so each test starts it fresh.
        GameManager.ship = new PlayerShip(0, "ship", 0);
    }

    /** The next start of the game: a new SaveManager over the same preferences. */
    private SaveManager restart() {
        return new SaveManager(game, activity);
    }

    /**
     * Sets the stage index and the ship fields a save is expected to keep; lives, score and cash
     * vary per test, while level 9, range 7.5, fire delay 12 and speed 6.25 are the same every
     * time.
     */
    private PlayerShip flyRun(int stage, int lives, int score, int cash) {
        game.stageIndex = stage;
        PlayerShip ship = GameManager.ship;
        ship.lives = lives;
        ship.crystalProgress = score;
        ship.bonusThreshold = cash;
        ship.setLevel(9);
        ship.baseRange = 7.5f;
        ship.fireDelay = 12f;
        ship.setSpeed(6.25f);
        return ship;
    }

    @Test
    public void savedSlotComesBackAfterARestartWithItsStageAndShip() {
        SaveManager save = game.settings;
        save.setSelectedSave(3);
        save.setDifficulty(1);
        save.initSave(1);
        flyRun(2, 5, 1234, 77);
        save.saveCurrent();

        SaveManager again = restart();
        assertEquals(3, again.getSelectedSave());
        assertEquals(2, again.getSelectedLevel());
        // Stage 2 saved in slot 3 comes back as level 2 selected and level 3 next.
        assertEquals(3, again.getNextLevel());
        assertEquals(3, again.getNextLevelFor(3));
        assertTrue(again.hasCompleted(3));
        assertFalse(again.hasCompleted(2));
        assertTrue(again.hasAnySave());
        assertEquals(1, again.getDifficulty());
        assertTrue(again.getSaveDate(3) > 0);

        // A fresh ship, so every value checked below must come from the load rather than from
        // flyRun.
        GameManager.ship = new PlayerShip(0, "ship", 0);
        again.loadSelectedSave();
        PlayerShip ship = GameManager.ship;
        assertEquals(5, ship.lives);
        assertEquals(1234, ship.crystalProgress);
        assertEquals(77, ship.bonusThreshold);
        assertEquals(9, ship.getLevel());
        // A delta of 0 is enough because 7.5, 12 and 6.25 are exact in binary floating point, so
        // storing and reading them must return them unchanged.
        assertEquals(7.5f, ship.baseRange, 0f);
        assertEquals(12f, ship.fireDelay, 0f);
        assertEquals(6.25f, ship.getMoveSpeed(), 0f);
    }

    @Test
    public void difficultyIsKeptPerSlotAndANewGameResetsOnlyItsOwnSlot() {
        SaveManager save = game.settings;
        save.setSelectedSave(0);
        save.setDifficulty(2);
        save.initSave(2);
        flyRun(1, 1, 500, 900);
        save.saveCurrent();

        save.setSelectedSave(1);
        // Slot 1 has never been given a difficulty, so it reports 0 rather than slot 0's 2.
        assertEquals(0, save.getDifficulty());
        save.setDifficulty(3);
        save.initSave(3);
        assertEquals(0, save.getSelectedLevel());
        assertFalse(save.hasCompleted(1));

        save.setSelectedSave(0);
        assertEquals(2, save.getDifficulty());
        assertEquals(1, save.getSelectedLevel());

        // a new game on slot 0 starts it again with that difficulty's ship
        save.initSave(2);
        // Slot 1 was only initialised, never saved, and slot 0 has just been reset, so no slot
        // counts as saved.
        assertFalse(save.hasAnySave());
        save.loadSelectedSave();
        PlayerShip ship = GameManager.ship;
        assertEquals(PlayerShip.getVolleyForLevel(2), ship.lives);
        assertEquals(0, ship.crystalProgress);
        assertEquals(PlayerShip.getBaseCount(2), ship.bonusThreshold);
        assertEquals(PlayerShip.getSpeedForLevel(2), ship.getMoveSpeed(), 0f);
    }

    @Test
    public void checkpointSaveNeitherSelectsNorCountsAsASlot() {
        SaveManager save = game.settings;
        save.setSelectedSave(2);
        flyRun(3, 2, 800, 40);
        save.saveAutoSlot();

        SaveManager again = restart();
        assertEquals(2, again.getSelectedSave());
        // The checkpoint neither counts as a saved slot nor moves the selected level, which stays
        // 0 instead of the checkpoint's stage 3.
        assertFalse(again.hasAnySave());
        assertEquals(0, again.getSelectedLevel());

        GameManager.ship = new PlayerShip(0, "ship", 0);
        again.loadAutoSave();
        assertEquals(2, GameManager.ship.lives);
        assertEquals(800, GameManager.ship.crystalProgress);
        assertEquals(40, GameManager.ship.bonusThreshold);
    }

    @Test
    public void highScoreOnlyRisesWhileTheLastScoreFollowsEveryRun() {
        SaveManager save = game.settings;
        save.recordLastScore(500);
        save.recordLastScore(200);
        SaveManager again = restart();
        // After 500 then 200, the high score keeps 500 while the last score takes 200; the later
        // 900 beats 500 and becomes the new high score.
        assertEquals(500, again.getHighScore());
        assertEquals(200, again.getLastScore());
        again.recordLastScore(900);
        assertEquals(900, restart().getHighScore());
    }
}
