package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorvolia.thelastinvader.enemy.CpEnemy;
import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.event.CheckpointEvent;
import com.lorvolia.thelastinvader.f.AchievementTable;
import com.lorvolia.thelastinvader.screen.MainMenuOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * One game per test class (the game keeps its entities, ship and frame ticks in statics, and a
 * test's end resets the host under it): one test plays a new game, lost ships and a cleared
 * stage on from each other.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    private TheLastInvader activity;
    private GameManager game;
    private final List<Integer> states = new ArrayList<>();

    /** Plays frames until the condition holds, noting each state the game passes through. */
    private void playUntil(BooleanSupplier done, int maxFrames) throws InterruptedException {
        for (int frame = 0; frame < maxFrames && !done.getAsBoolean(); frame++) {
            RunGame.frame(activity);
            if (states.isEmpty() || states.get(states.size() - 1) != game.state) {
                states.add(game.state);
            }
        }
        assertTrue("stuck in state " + game.state + " after " + states, done.getAsBoolean());
    }

    /** A finger pressed on the button's centre and lifted there, as the view reports it. */
    private void tap(Button button) throws InterruptedException {
        float aspect = MainRenderer.getAspectRatio();
        float px = ((button.minCorner.x + button.maxCorner.x) / 2 + 1) / 2 * game.viewWidth;
        float py = (aspect - (button.minCorner.y + button.maxCorner.y) / 2) / (2 * aspect) * game.viewHeight;
        long now = SystemClock.uptimeMillis();
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        RunGame.frame(activity);
        RunGame.frame(activity);
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, px, py, 0));
        RunGame.frame(activity);
        RunGame.frame(activity);
    }

    private Object hudField(String name) {
        return ReflectionHelpers.getField(game.hudRenderer, name);
    }

    /** The ship flies on at the given speed (the speed event's own setter) until the condition holds. */
    private void flyUntil(float speed, BooleanSupplier done) throws InterruptedException {
        game.setShipSpeed(speed);
        playUntil(done, 1500);
    }

    /** An enemy's hit on the ship's last life. */
    private void loseTheShip() {
        GameManager.ship.lives = 1;
        GameManager.ship.takeHit(game.stage.getObject(200));
    }

    @Test
    public void newGameThenLostShipsAndAFailedMissionThenAClearedStageSavedIntoTheShop() throws InterruptedException {
        newGameFromTheMenuPicksASlotAndDifficultyThenLaunchesStageZero();
        aLostShipOrAFailedMissionRestartsFromTheCheckpointAndWithoutOneTheGameIsOver();
        clearingAStageKeepsTheHighScoreUnlocksTheWorldAndSavesIntoTheShopOfTheNext();
    }

    /** A new game from the main menu. */
    private void newGameFromTheMenuPicksASlotAndDifficultyThenLaunchesStageZero() throws InterruptedException {
        activity = RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream())).get();
        game = activity.game;
        assertEquals(7, game.state);

        tap((Button) ((Map) hudField("frontButtons")).get(MainMenuOption.START_NEW_GAME));
        playUntil(() -> "NEW_GAME".equals(hudField("screenState").toString()), 100);
        tap((Button) ((SparseArray) hudField("slotSprites")).get(2));
        assertEquals(2, game.settings.getSelectedSave());
        playUntil(() -> "SELECT_DIFFICULTY".equals(hudField("screenState").toString()), 100);
        tap((Button) ReflectionHelpers.getField(game.hudRenderer.difficultyPanel, "hardButton"));
        playUntil(() -> game.state == 1, 1500);

        assertTrue(states.toString(), states.indexOf(5) >= 0 && states.indexOf(5) < states.indexOf(1));
        assertEquals(0, game.getCurrentStageIndex());
        assertEquals(1, game.settings.getDifficulty());
        assertEquals(1, GameManager.difficulty);
        assertEquals(0, game.settings.getSelectedLevel());
    }

    /** Lost ships and a failed mission, from play on stage 0. */
    private void aLostShipOrAFailedMissionRestartsFromTheCheckpointAndWithoutOneTheGameIsOver() throws InterruptedException {
        states.clear();
        // before the checkpoint: game over, back to the menu over the saved level
        loseTheShip();
        playUntil(() -> game.state == 7, 1500);
        assertTrue(states.toString(), states.contains(11));
        assertEquals(game.settings.getSelectedLevel(), game.getCurrentStageIndex());

        game.startLevel(game.settings.getSelectedLevel(), 5, StartMode.LOAD_GAME);
        playUntil(() -> game.state == 1, 1500);
        flyUntil(40, () -> game.checkpoint != null);
        CheckpointEvent checkpoint = game.checkpoint;
        game.setShipSpeed(1);
        states.clear();
        loseTheShip();
        playUntil(() -> game.state == 1, 1500);
        assertTrue(states.toString(), states.contains(21));
        assertSame(checkpoint, game.checkpoint);
        assertEquals(-3000, GameManager.ship.posZ, 100);

        CpEnemy structure = null;
        for (Object o : game.stage.objects) {
            if (o instanceof CpEnemy && ((MapObject) o).posX == 260) {
                structure = (CpEnemy) o;
            }
        }
        states.clear();
        structure.hit(100, 0);
        playUntil(() -> game.state == 1, 1500);
        assertTrue(states.toString(), states.contains(17));
        assertEquals(-3000, GameManager.ship.posZ, 100);
    }

    /** A cleared stage, from play on stage 0 past its checkpoint. */
    private void clearingAStageKeepsTheHighScoreUnlocksTheWorldAndSavesIntoTheShopOfTheNext() throws InterruptedException {
        int score = game.settings.getHighScore() + 1500;
        GameManager.ship.crystalProgress = 0;
        GameManager.ship.addScore(score);

        flyUntil(60, () -> game.state == 4);
        assertEquals(score, game.settings.getHighScore());
        assertEquals(AchievementTable.findAchievement(0, game.getDifficultyLevel()), game.settings.getUnlockedAchievements(0).get(0));
        playUntil(() -> game.state == 18, 600);

        tap((Button) ReflectionHelpers.getField(game.hudRenderer.saveContinuePanel, "saveButton"));
        playUntil(() -> game.state == 15, 600);
        assertEquals(1, game.getCurrentStageIndex());
        assertEquals(2, game.settings.getSelectedSave());
        assertEquals(1, game.settings.getSelectedLevel());
        assertEquals(score, game.settings.getHighScore());
    }
}
