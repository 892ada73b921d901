package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.f.AchievementTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The stages played as a player plays them: from each launch, a held touch steers the ship across
 * the lane and fires, until the stage's clear event; the save panel and the shop lead to the next
 * launch; the stage table's last entry is played until the ship is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class StagesTest {

    private TheLastInvader activity;
    private GameManager game;
    private final List<Throwable> thrown = new ArrayList<>();

    private void playUntil(BooleanSupplier done, int maxFrames) throws InterruptedException {
        for (int frame = 0; frame < maxFrames && !done.getAsBoolean(); frame++) {
            RunGame.frame(activity);
        }
        assertTrue("stuck in state " + game.state + " at z " + GameManager.ship.posZ, done.getAsBoolean());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(Button button) throws InterruptedException {
        float aspect = MainRenderer.getAspectRatio();
        float x = ((button.minCorner.x + button.maxCorner.x) / 2 + 1) / 2 * game.viewWidth;
        float y = (aspect - (button.minCorner.y + button.maxCorner.y) / 2) / (2 * aspect) * game.viewHeight;
        touch(MotionEvent.ACTION_DOWN, x, y);
        RunGame.frame(activity);
        RunGame.frame(activity);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The held touch sweeps across the lane, the ship following and firing, until the condition holds. */
    private void flyUntil(BooleanSupplier done) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, game.viewWidth / 2f, game.viewHeight * 0.7f);
        for (int frame = 0; frame < 4000 && !done.getAsBoolean(); frame++) {
            GameManager.ship.lives = Math.max(GameManager.ship.lives, 3);
            float x = game.viewWidth * (0.5f + 0.4f * (float) Math.sin(frame / 25.0));
            touch(MotionEvent.ACTION_MOVE, x, game.viewHeight * 0.7f);
            RunGame.frame(activity);
        }
        touch(MotionEvent.ACTION_UP, game.viewWidth / 2f, game.viewHeight * 0.7f);
        assertTrue("stuck in state " + game.state + " at z " + GameManager.ship.posZ, done.getAsBoolean());
    }

    /** The lowest z of the stage's objects and events: the map's end. */
    private float mapEnd() {
        float end = 0;
        for (Object object : new ArrayList<Object>(game.stage.objects)) {
            end = Math.min(end, ((MapObject) object).posZ);
        }
        for (Object event : (List) ReflectionHelpers.getField(game.stage, "events")) {
            end = Math.min(end, ((Event) event).getPosition());
        }
        return end;
    }

    private Button shopContinue() {
        Map elements = ReflectionHelpers.getField(game.hudRenderer.starField, "elements");
        for (Object entry : elements.entrySet()) {
            if (((Map.Entry) entry).getKey().toString().equals("CONTINUE")) {
                return (Button) ((Map.Entry) entry).getValue();
            }
        }
        return null;
    }

    @Test
    public void theFinalStageClearsIntoTheShopAndTheLastEntryPlaysUntilTheShipIsLost() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
        activity = RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream())).get();
        game = activity.game;
        int last = Difficulty.stageLevels.length - 1;
        game.startLevel(last - 1, 5, StartMode.LOAD_GAME);

        for (int stage = last - 1; stage < last; stage++) {
            playUntil(() -> game.state == 1, 1500);
            assertEquals(stage, game.getCurrentStageIndex());
            flyUntil(() -> game.state == 4);
            assertTrue(game.settings.getUnlockedLevels(0).contains(
                    AchievementTable.findAchievement(Difficulty.stageLevels[stage], game.getShields())));
            playUntil(() -> game.state == 18, 600);
            tap((Button) ReflectionHelpers.getField(game.hudRenderer.saveContinuePanel, "saveButton"));
            playUntil(() -> game.state == 15, 600);
            tap(shopContinue());
        }

        playUntil(() -> game.state == 1, 1500);
        assertEquals(last, game.getCurrentStageIndex());
        float end = mapEnd() - 600;
        flyUntil(() -> GameManager.ship.posZ < end);
        assertEquals(1, game.state);
        // an enemy's hits on the last life, until one lands after the ship's invulnerable spell
        GameManager.ship.lives = 1;
        playUntil(() -> {
            GameManager.ship.takeHit(game.stage.getObject(200));
            return game.state == 11;
        }, 600);
        playUntil(() -> game.state == 7, 1500);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null) {
                thrown.add(item.throwable);
            }
        }
        assertEquals("[]", thrown.toString());
    }
}
