package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static TheLastInvader start() throws InterruptedException {
        return RunGame.start(3000, new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    public void launchReachesTheMainMenuOverTheSavedStageWithIntroMusic() throws InterruptedException {
        TheLastInvader activity = start();
        GameManager game = activity.game;

        assertEquals(7, game.state);
        assertTrue(game.glReady && game.mapGlReady);
        assertEquals(game.settings.getSelectedLevel(), game.getCurrentStageIndex());
        assertNotNull(GameManager.ship);
        assertTrue(game.stage.renderList.length > 0);
        assertTrue(GameManager.uiController.introMusic.isPlaying());
        assertNotNull(activity.googlePlayServicesWrapper);
    }

    @Test
    public void aStageLoadedAfterTimeInTheMenuLaunchesToPlayAndTheBackKeyPausesIt() throws InterruptedException {
        TheLastInvader activity = start();
        for (int i = 0; i < 600; i++) {
            RunGame.frame(activity);
        }
        // The logic thread paces itself on the renderer's frame count, which the load resets.
        activity.game.startLevel(0, 5, StartMode.NEW_GAME);
        int frames = 0;
        while (activity.game.state != 1 && frames < 500) {
            RunGame.frame(activity);
            frames++;
        }
        assertEquals(1, activity.game.state);

        activity.onBackPressed();
        RunGame.frame(activity);
        RunGame.frame(activity);
        assertEquals(13, activity.game.state);
    }
}
