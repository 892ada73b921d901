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

    @Test
    public void launchReachesTheMainMenuOverTheSavedStageWithIntroMusic() {
        TheLastInvader activity = RunGame.start(20000, new PrintStream(OutputStream.nullOutputStream()));
        GameManager game = activity.game;

        assertEquals(7, game.state);
        assertTrue(game.glReady && game.mapGlReady);
        assertEquals(game.settings.getSelectedLevel(), game.getCurrentStageIndex());
        assertNotNull(GameManager.ship);
        assertTrue(game.stage.renderList.length > 0);
        assertTrue(GameManager.uiController.introMusic.isPlaying());
        assertNotNull(activity.googlePlayServicesWrapper);
    }
}
