package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // One game per test class: the game keeps its entity and draw queues in statics.
    @Test
    public void launchReachesTheMenuOverTheSavedStagePausesResumesAndLaunchesAStage() throws InterruptedException {
        ActivityController<TheLastInvader> controller =
                RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream()));
        TheLastInvader activity = controller.get();
        GameManager game = activity.game;

        assertEquals(7, game.state);
        assertTrue(game.glReady && game.mapGlReady);
        assertEquals(game.settings.getSelectedLevel(), game.getCurrentStageIndex());
        assertNotNull(GameManager.ship);
        assertTrue(game.stage.renderList.length > 0);
        assertTrue(GameManager.soundEngine.introMusic.isPlaying());
        assertNotNull(activity.googlePlayServicesWrapper);

        controller.pause();
        assertEquals(2, game.state);
        assertFalse(GameManager.soundEngine.introMusic.isPlaying());
        assertFalse(game.mapGlReady);

        controller.resume();
        // The device gives the resumed view a new surface, on which the GL items are made again.
        activity.renderer.onSurfaceChanged(null, 720, 1280);
        RunGame.frame(activity);
        assertEquals(7, game.state);
        assertTrue(game.glReady && game.mapGlReady);
        assertTrue(GameManager.soundEngine.introMusic.isPlaying());

        // After time in the menu a stage loads and launches into play: the load resets the
        // renderer's frame count, on which the logic thread paces itself.
        for (int i = 0; i < 600; i++) {
            RunGame.frame(activity);
        }
        game.startLevel(0, 5, StartMode.NEW_GAME);
        for (int frames = 0; game.state != 1 && frames < 500; frames++) {
            RunGame.frame(activity);
        }
        assertEquals(1, game.state);

        activity.onBackPressed();
        RunGame.frame(activity);
        RunGame.frame(activity);
        assertEquals(13, game.state);
    }
}
