package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorvolia.thelastinvader.enemy.CpEnemy;
import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.MovingMapObject;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.f.AchievementTable;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The stages played as a player plays them, from the first: from each launch, a held touch steers
 * the ship across the lane and fires, until the stage's clear event; the save panel and the shop
 * lead to the next launch; the stage table's last entry is played until the ship is lost. On the
 * way the ship meets every kind of object, event and renderer that the maps can hold.
 */
@RunWith(RobolectricTestRunner.class)
public class StagesTest {

    private TheLastInvader activity;
    private GameManager game;
    private final List<Throwable> thrown = new ArrayList<>();
    private final Set<Integer> kindsMet = new TreeSet<>();
    private final Set<Integer> eventsDone = new TreeSet<>();
    private final Set<Integer> renderersDrawn = new TreeSet<>();
    /** Every event met, kept: an object's event leaves it once run. */
    private final Set<Object> events = Collections.newSetFromMap(new IdentityHashMap<>());

    /** In play, the frame about to be drawn: the kinds in view and drawn, their renderers, the events done. */
    private void notePlay() {
        if (game.state == 1) {
            noteKinds();
        }
        // the events that end play are seen done once it has ended, until the next load
        if (game.state != 0) {
            noteEvents();
        }
    }

    private void noteKinds() {
        for (int i = 0; i < MainRenderer.drawCount; i++) {
            kindsMet.add(MainRenderer.drawables[i].typeId);
            for (Object renderer : MainRenderer.drawables[i].renderers) {
                renderersDrawn.add(((ObjectRenderer) renderer).getType());
            }
        }
        for (MapObject object : game.stage.renderList) {
            if (object.visible) {
                kindsMet.add(object.typeId);
            }
        }
    }

    private void noteEvents() {
        events.addAll(game.stage.events);
        for (Object object : new ArrayList<Object>(game.stage.objects)) {
            // an object's own events (its death and other ends) and its group's
            if (object instanceof MovingMapObject && ReflectionHelpers.getField(object, "eventMap") != null) {
                events.addAll(((Map) ReflectionHelpers.getField(object, "eventMap")).values());
            }
            if (object instanceof CpEnemy && ((CpEnemy) object).getController() != null
                    && ReflectionHelpers.getField(((CpEnemy) object).getController(), "listeners") != null) {
                events.addAll(ReflectionHelpers.getField(((CpEnemy) object).getController(), "listeners"));
            }
        }
        for (Object event : events) {
            if (((Event) event).done) {
                eventsDone.add(((Event) event).getType());
            }
        }
    }

    /** The numbers in the given ranges (first and last of each pair) that the set lacks. */
    private static String missing(Set<Integer> set, int... ranges) {
        Set<Integer> missing = new TreeSet<>();
        for (int i = 0; i < ranges.length; i += 2) {
            for (int number = ranges[i]; number <= ranges[i + 1]; number++) {
                if (!set.contains(number)) {
                    missing.add(number);
                }
            }
        }
        return missing.toString();
    }

    private void playUntil(BooleanSupplier done, int maxFrames) throws InterruptedException {
        for (int frame = 0; frame < maxFrames && !done.getAsBoolean(); frame++) {
            RunGame.frame(activity, this::notePlay);
        }
        assertTrue(where(), done.getAsBoolean());
    }

    private String where() {
        return "stuck in state " + game.state + " on stage " + game.getCurrentStageIndex()
                + " at z " + GameManager.ship.posZ;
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
        RunGame.frame(activity, this::notePlay);
        RunGame.frame(activity, this::notePlay);
        touch(MotionEvent.ACTION_UP, x, y);
        RunGame.frame(activity, this::notePlay);
        RunGame.frame(activity, this::notePlay);
    }

    /**
     * Where the finger goes across the screen: over the nearest enemy in view ahead of the ship
     * (the lane's x of +-425 spans the screen at the ship's depth), else sweeping the lane.
     */
    private float aim(int frame) {
        MapObject target = null;
        for (MapObject object : game.stage.renderList) {
            if (object instanceof CpEnemy && object.visible && ((CpEnemy) object).state == 0
                    && ((CpEnemy) object).canAct() && object.posZ < GameManager.ship.posZ - 100
                    && Math.abs(object.posX) < 220
                    && (target == null || object.posZ > target.posZ)) {
                target = object;
            }
        }
        float across = target != null ? 0.5f + target.posX / 425
                : 0.5f + 0.4f * (float) Math.sin(frame / 25.0);
        return game.viewWidth * Math.max(0.05f, Math.min(0.95f, across));
    }

    /**
     * The held touch steers the ship, firing, until the condition holds; now and then the finger
     * lifts to use a collected powerup from its HUD button. The ship's lives are kept up.
     */
    private void flyUntil(BooleanSupplier done) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, game.viewWidth / 2f, game.viewHeight * 0.7f);
        for (int frame = 0; frame < 4000 && !done.getAsBoolean(); frame++) {
            GameManager.ship.lives = Math.max(GameManager.ship.lives, 3);
            SparseArray weapons = GameManager.ship.weapons;
            Object weapon = weapons.size() > 0 ? weapons.valueAt(frame / 90 % weapons.size()) : null;
            if (frame % 90 == 45 && game.state == 1 && weapon != null) {
                touch(MotionEvent.ACTION_UP, game.viewWidth / 2f, game.viewHeight * 0.7f);
                SparseArray slots = ReflectionHelpers.getField(game.hudRenderer, "powerUpSlots");
                tap(ReflectionHelpers.getField(slots.get(((Upgrade) weapon).typeId), "button"));
                touch(MotionEvent.ACTION_DOWN, game.viewWidth / 2f, game.viewHeight * 0.7f);
            }
            touch(MotionEvent.ACTION_MOVE, aim(frame), game.viewHeight * 0.7f);
            RunGame.frame(activity, this::notePlay);
        }
        touch(MotionEvent.ACTION_UP, game.viewWidth / 2f, game.viewHeight * 0.7f);
        assertTrue(where(), done.getAsBoolean());
    }

    /** The lowest z of the stage's objects and events: the map's end. */
    private float mapEnd() {
        float end = 0;
        for (Object object : new ArrayList<Object>(game.stage.objects)) {
            end = Math.min(end, ((MapObject) object).posZ);
        }
        for (Object event : game.stage.events) {
            end = Math.min(end, ((Event) event).getPosition());
        }
        return end;
    }

    private Button shopContinue() {
        Map elements = ReflectionHelpers.getField(game.hudRenderer.shop, "elements");
        for (Object entry : elements.entrySet()) {
            if (((Map.Entry) entry).getKey().toString().equals("CONTINUE")) {
                return (Button) ((Map.Entry) entry).getValue();
            }
        }
        return null;
    }

    @Test
    public void everyStagePlaysToItsEndMeetingEveryKindEventAndRendererAndTheLastEntryUntilTheShipIsLost()
            throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
        activity = RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream())).get();
        game = activity.game;
        int last = Difficulty.stageLevels.length - 1;
        game.startLevel(0, 5, StartMode.LOAD_GAME);

        playUntil(() -> game.state == 1, 1500);
        for (int stage = 0; stage < last; stage++) {
            assertEquals(stage, game.getCurrentStageIndex());
            // a stage ends at its clear event, or where an action event flies the ship out
            flyUntil(() -> game.state == 4 || game.state == 19);
            if (game.state == 19) {
                int next = stage + 1;
                playUntil(() -> game.state == 0, 3000);
                playUntil(() -> game.state == 1 && game.getCurrentStageIndex() == next, 1500);
                continue;
            }
            if (stage == last - 1) {
                assertTrue(game.settings.getUnlockedAchievements(0).contains(
                        AchievementTable.findAchievement(Difficulty.stageLevels[stage], game.getDifficultyLevel())));
            }
            playUntil(() -> game.state == 18, 3000);
            tap((Button) ReflectionHelpers.getField(game.hudRenderer.saveContinuePanel, "saveButton"));
            playUntil(() -> game.state == 15, 600);
            tap(shopContinue());
            playUntil(() -> game.state == 1, 1500);
        }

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
        playUntil(() -> game.state == 7, 3000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null) {
                thrown.add(item.throwable);
            }
        }
        assertEquals("[]", thrown.toString());
        // every type number EntityFactory.create builds, but the drone (loadLevel's own), 1005 (none)
        // and the templates that loadLevel takes off the stage with no part in play: 104, 108, and 106,
        // which lends the enemies its mesh
        assertEquals("kinds never met", "[]", missing(kindsMet, 1, 20, 22, 23, 100, 103, 105, 105, 107, 107,
                109, 109, 200, 215, 217, 281, 700, 700, 1000, 1004, 1006, 1016));
        assertEquals("events never done", "[]", missing(eventsDone, 0, 0, 2, 10));
        assertEquals("renderers never drawn", "[]", missing(renderersDrawn, 0, 3, 6, 17));
    }
}
