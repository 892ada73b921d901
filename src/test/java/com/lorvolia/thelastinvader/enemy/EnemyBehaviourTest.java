package com.lorvolia.thelastinvader.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.SoundEngine;
import com.lorvolia.thelastinvader.Stage;
import com.lorvolia.thelastinvader.renderer.RendererFactory;
import com.lorvolia.thelastinvader.shader.ShaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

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

    /** A game in play as far as its parts need: sound, shaders, the renderer and a stage. */
    private static GameManager gameInPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        GameManager.uiController = new SoundEngine(activity);
        GameManager.uiController.run();
        ShaderManager.setContext(activity);
        new MainRenderer(game);
        game.stage = new Stage(game);
        return game;
    }

    @Test
    public void aBoughtNukeLaunchesTheShipsMissileWhichRestocksItWhenDone() {
        GameManager game = gameInPlay();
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

    @Test
    public void aWandererLinedUpWithTheShipFiresAlongItsHeadingAndCruisesOn() {
        GameManager game = gameInPlay();
        GameManager.ship = new PlayerShip(0, "ship", 0);
        // bullet type 0's ten slots, all free
        ArrayList<EnemyBullet> pool = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            EnemyBullet shot = new EnemyBullet(215, "shot");
            shot.addRenderer(RendererFactory.createRenderer(2, game.getCameraController()));
            shot.setExtraRenderer(RendererFactory.createRenderer(2, game.getCameraController()));
            pool.add(shot);
        }
        CpEnemy.setPool(pool);
        WanderBehaviour wanderer = new WanderBehaviour(212, "wanderer");
        // turning (state 3) with its heading already on the ship's bearing
        ReflectionHelpers.setField(wanderer, "state", 3);
        wanderer.targetAngle = 90;
        wanderer.pos[1] = 90;

        wanderer.onTick(game.getCameraController(), 1);

        assertEquals(0, pool.get(0).state);
        assertEquals(90, pool.get(0).pos[1], 0.001f);
        assertEquals(201, pool.get(1).state);
        assertEquals(2, (int) ReflectionHelpers.getField(wanderer, "state"));
    }

    @Test
    public void aDumbbellsTurnedPartTakesItsBoundsAlongTheTrackWithIt() {
        DumbbellEnemy dumbbell = new DumbbellEnemy(210, "dumbbell");
        CpEnemy part = new CpEnemy(200, "part");
        part.posX = 100;
        part.posY = 150;
        part.bounds[0] = new Point2(90, 140, -10);
        part.bounds[1] = new Point2(110, 160, 10);

        // a quarter turn about the centre takes (100, 0) to (0, 100)
        dumbbell.rotateAround(part, 90, 0, 0);

        assertEquals(100, part.posZ, 0.001f);
        assertEquals(-10, part.bounds[0].x, 0.001f);
        assertEquals(90, part.bounds[0].z, 0.001f);
        assertEquals(110, part.bounds[1].z, 0.001f);
        assertEquals(140, part.bounds[0].y, 0.001f);
        assertEquals(160, part.bounds[1].y, 0.001f);
    }
}
