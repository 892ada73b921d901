package com.lorvolia.thelastinvader.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.SoundEngine;
import com.lorvolia.thelastinvader.Stage;
import com.lorvolia.thelastinvader.shader.ShaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EnemyBehaviourTest {

    @Test
    public void everyShopItemIsAnUpgradeAndAStatsPriceRisesWithTheShipsLevelUpToItsCap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        PlayerShip ship = new PlayerShip(0, "ship", 0);
        // the ids the shop lists, built the way the shop builds each panel's item
        for (int id : new int[] {1009, 1006, 1014, 1010, 1003, 1016, 1004, 1008, 1012, 1002, 1013}) {
            Upgrade item = (Upgrade) EntityFactory.create(0, id, "", game);
            assertEquals(id, item.getTypeIndex());
        }

        Upgrade damage = (Upgrade) EntityFactory.create(0, 1009, "", game);
        // 8 plus 5 for each damage level the ship holds, at most 40
        assertEquals(13, damage.getCooldown(ship));
        ship.levelUp();
        assertEquals(18, damage.getCooldown(ship));
        for (int i = 0; i < 5; i++) {
            ship.levelUp();
        }
        assertEquals(40, damage.getCooldown(ship));
    }

    @Test
    public void aBoughtNukeLaunchesTheShipsMissileWhichRestocksItWhenDone() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        GameManager.uiController = new SoundEngine(activity);
        GameManager.uiController.run();
        ShaderManager.setContext(activity);
        new MainRenderer(game);
        game.stage = new Stage(game);
        PlayerShip ship = new PlayerShip(0, "ship", 0);
        GameManager.ship = ship;
        NukeMissile missile = (NukeMissile) EntityFactory.create(0, 103, "nuke", game);
        ship.setController(missile);
        ship.onEvent(1004, 0);
        Upgrade nuke = (Upgrade) ship.weapons.get(1004);

        assertTrue(nuke.consume());
        assertTrue(missile.isActive());
        assertFalse(nuke.consume());
        // the missile grows 0.1 a time unit from 0.5 and is done past 8
        missile.cullAndQueue(80, game.getCameraController());
        assertFalse(missile.isActive());
        assertTrue(nuke.canUse);
    }
}
