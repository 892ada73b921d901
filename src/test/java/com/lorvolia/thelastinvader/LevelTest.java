/*
 * Robolectric tests on stage 0's map loaded into a game with no logic thread: events fire only
 * once the camera is past their position, a checkpoint restore marks the events behind it done and
 * resets the ship speed, and a still object's matrix carries its map position.
 */
package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.event.CameraEvent;
import com.lorvolia.thelastinvader.event.CheckpointEvent;
import com.lorvolia.thelastinvader.event.ClearEvent;
import com.lorvolia.thelastinvader.event.Event;
import com.lorvolia.thelastinvader.mapload.XmlMapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    /**
     * Loads stage 0's map into a fresh game's stage, as the level loader does, after the parts
     * the game sets up first (sound, shaders, background, HUD). The ship is taken from the stage
     * as loadLevel does.
     */
    private GameManager loadFirstStage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        // soundEngine and ship are static, so each load replaces what an earlier test left in
        // them.
        GameManager.soundEngine = new SoundEngine(activity);
        game.initGlContext();
        game.sceneRenderer.load(activity);
        game.hudRenderer.setup(activity, game);
        game.stage = new Stage(game);
        XmlMapLoader.loadMap(activity, Difficulty.getMapId(0), game, true, false);
        GameManager.ship = (PlayerShip) game.stage.getObjectForQuality(100, game.getDifficultyLevel());
        return game;
    }

    @Test
    public void eventsRunOnlyOnceTheCameraHasPassedThem() {
        GameManager game = loadFirstStage();
        Stage stage = game.stage;
        assertNotNull(GameManager.ship);
        assertEquals(3.5f, stage.getSpeedEvent().getTargetSpeed(), 0.001f);
        CameraEvent raise = (CameraEvent) stage.getCameraEvents().get(0);
        CameraEvent lower = (CameraEvent) stage.getCameraEvents().get(1);
        assertEquals(-1500f, raise.getPosition(), 0.001f);

        // level with the event is not past it
        stage.update(-1500f);
        assertFalse(raise.isDone());

        // Half a unit beyond -1500 is enough: the first camera event fires and switches the camera
        // to high altitude, while the second stays pending.
        stage.update(-1500.5f);
        assertTrue(raise.isDone());
        assertEquals(CameraMode.CAMERA_MODE_HIGH_ALTITUDE_CAMERA, game.getCameraController().getCameraMode());
        assertFalse(lower.isDone());
    }

    @Test
    public void aCheckpointRestoreSkipsTheEventsBehindItAndRestoresTheSpeed() {
        GameManager game = loadFirstStage();
        Stage stage = game.stage;
        CheckpointEvent checkpoint = null;
        Event clear = null;
        for (Object o : stage.events) {
            if (o instanceof CheckpointEvent) {
                checkpoint = (CheckpointEvent) o;
            } else if (o instanceof ClearEvent) {
                clear = (Event) o;
            }
        }
        // A speed other than the map's 3.5, so the restore can be seen to set it back.
        game.setShipSpeed(0.5f);

        stage.restoreCheckpoint(checkpoint);

        for (Object o : stage.events) {
            Event event = (Event) o;
            // Positions fall as the stage goes on, so events at or above the checkpoint's
            // position, the checkpoint itself included, lie behind it and must be done; those
            // below stay pending.
            assertEquals(event.getPosition() >= checkpoint.getPosition(), event.isDone());
        }
        // The clear event lies beyond the checkpoint, so the restore leaves it pending.
        assertFalse(clear.isDone());
        assertEquals(3.5f, game.getShipSpeed(), 0.001f);
    }

    @Test
    public void aStillObjectIsDrawnWhereTheMapPutsIt() {
        GameManager game = loadFirstStage();
        MapObject scenery = game.stage.getObject(0);
        // In the column-major 4 by 4 matrix the translation sits in entries 12, 13 and 14, so they
        // must equal the object's map position; object 0 lies at negative Z.
        float[] matrix = scenery.getRenderer().viewProjMatrix;
        assertEquals(scenery.posX, matrix[12], 0.001f);
        assertEquals(scenery.posY, matrix[13], 0.001f);
        assertEquals(scenery.posZ, matrix[14], 0.001f);
        assertTrue(scenery.posZ < 0);
    }
}
