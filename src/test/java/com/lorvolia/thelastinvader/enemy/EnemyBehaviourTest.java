/*
 * Tests enemy and powerup classes on their own under Robolectric, built with EntityFactory.create
 * or their constructors on a plain Activity. gameInPlay sets up the static state these classes
 * share: a running SoundEngine in GameManager.soundEngine, the ShaderManager context, a
 * MainRenderer and a new Stage. Each test that needs a ship puts its own in GameManager.ship.
 * Several tests set private fields with ReflectionHelpers, or fill the static
 * MainRenderer.drawables and drawCount, before one call whose result they then check.
 */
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
        // After one levelUp the price is 8 + 5 × 2 = 18.
        assertEquals(18, damage.getCooldown(ship));
        for (int i = 0; i < 5; i++) {
            ship.levelUp();
        }
        // After seven levels the price would be 8 + 35 = 43, so it is capped at 40.
        assertEquals(40, damage.getCooldown(ship));
    }

    /** A game in play as far as its parts need: sound, shaders, the renderer and a stage. */
    private static GameManager gameInPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager game = new GameManager(activity, activity);
        // This replaces the static engine that every part reads, and runs it on the test thread.
        GameManager.soundEngine = new SoundEngine(activity);
        GameManager.soundEngine.run();
        ShaderManager.setContext(activity);
        // The renderer itself is not kept: the tests read the static MainRenderer.drawables and
        // drawCount.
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
        // Event 1004 gives the ship the nuke upgrade, which is stored in weapons under the same
        // id.
        ship.onEvent(1004, 0);
        Upgrade nuke = (Upgrade) ship.weapons.get(1004);

        assertTrue(nuke.consume());
        assertTrue(missile.isActive());
        // A second consume fails while the missile is still active.
        assertFalse(nuke.consume());
        // the missile grows 0.1 a time unit from 0.5 and is done past 8
        missile.cullAndQueue(80, game.getCameraController());
        // 0.5 + 0.1 × 80 = 8.5, which is past 8, so one call ends the missile and makes the nuke
        // usable again.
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
            // Every shot gets a type-2 renderer as both its main and its extra renderer.
            shot.addRenderer(RendererFactory.createRenderer(2, game.getCameraController()));
            shot.setExtraRenderer(RendererFactory.createRenderer(2, game.getCameraController()));
            pool.add(shot);
        }
        // The pool is set statically on CpEnemy, so enemies share it.
        CpEnemy.setPool(pool);
        WanderBehaviour wanderer = new WanderBehaviour(212, "wanderer");
        // turning (state 3) with its heading already on the ship's bearing
        ReflectionHelpers.setField(wanderer, "state", 3);
        // The target angle and the heading are both 90, so the turn is already complete.
        wanderer.targetAngle = 90;
        wanderer.pos[1] = 90;

        wanderer.onTick(game.getCameraController(), 1);

        // The first slot is fired along heading 90, the second still has state 201 (unused), and
        // the wanderer moves on to state 2.
        assertEquals(0, pool.get(0).state);
        assertEquals(90, pool.get(0).pos[1], 0.001f);
        assertEquals(201, pool.get(1).state);
        assertEquals(2, (int) ReflectionHelpers.getField(wanderer, "state"));
    }

    @Test
    public void aDumbbellsTurnedPartTakesItsBoundsAlongTheTrackWithIt() {
        DumbbellEnemy dumbbell = new DumbbellEnemy(210, "dumbbell");
        CpEnemy part = new CpEnemy(200, "part");
        // The part sits at x 100, y 150, inside a box 20 wide and 20 high, with z from -10 to 10.
        part.posX = 100;
        part.posY = 150;
        part.bounds[0] = new Point2(90, 140, -10);
        part.bounds[1] = new Point2(110, 160, 10);

        // a quarter turn about the centre takes (100, 0) to (0, 100)
        dumbbell.rotateAround(part, 90, 0, 0);

        // The turn moves the part's x of 100 onto z. The box's z range moves to 90..110, its x
        // range lands at -10, and its y range stays 140..160.
        assertEquals(100, part.posZ, 0.001f);
        assertEquals(-10, part.bounds[0].x, 0.001f);
        assertEquals(90, part.bounds[0].z, 0.001f);
        assertEquals(110, part.bounds[1].z, 0.001f);
        assertEquals(140, part.bounds[0].y, 0.001f);
        assertEquals(160, part.bounds[1].y, 0.001f);
    }

    @Test
    public void aFreezeUsedAgainFreezesTheEnemiesInSightThen() {
        GameManager game = gameInPlay();
        GameManager.ship = new PlayerShip(0, "ship", 0);
        FreezePowerup freeze = (FreezePowerup) EntityFactory.create(0, 1013, "freeze", game);
        freeze.addStock();
        // 200 enemies in sight at each use, more than the 300 slots hold over both
        for (int use = 0; use < 2; use++) {
            for (int i = 0; i < 200; i++) {
                // Every use fills 200 new enemies, which makes 400 over the two uses.
                MainRenderer.drawables[i] = new MovingMapObject(200, "enemy");
            }
            MainRenderer.drawCount = 200;
            assertTrue(freeze.consume());
            assertTrue(((MovingMapObject) MainRenderer.drawables[199]).frozen);
            // 301 time units end the freeze, and the last enemy in sight is unfrozen.
            freeze.decayTimer(301);
            assertFalse(((MovingMapObject) MainRenderer.drawables[199]).frozen);
        }
    }

    @Test
    public void aSpeedBoostUsedAgainSpeedsTheShipUpAgain() {
        GameManager game = gameInPlay();
        PlayerShip ship = new PlayerShip(0, "ship", 0);
        GameManager.ship = ship;
        PowerupSpeedBoost boost = (PowerupSpeedBoost) EntityFactory.create(0, 1015, "boost", game);
        for (int use = 0; use < 2; use++) {
            assertTrue(boost.consume());
            // 0.4 a time unit up to 9, then 0.12 a time unit back down, and it restocks
            boost.decayTimer(10);
            // From a speed scale of 1, ten units at 0.4 give 1 + 4 = 5.
            assertEquals(5, ship.speedScale, 0.001f);
            while (!boost.canUse) {
                boost.decayTimer(10);
            }
            // The boost stops only when it has restocked, and by then the ship is back to a speed
            // scale of 1.
            assertEquals(1, ship.speedScale, 0.001f);
        }
    }

    @Test
    public void aScorePickupSpawnedAgainShowsAgain() {
        GameManager game = gameInPlay();
        GameManager.ship = new PlayerShip(0, "ship", 0);
        ScorePickup pickup = (ScorePickup) EntityFactory.create(0, 700, "score", game);
        for (int spawn = 0; spawn < 2; spawn++) {
            pickup.spawnFrom(new CpEnemy(200, "enemy"));
            // it fades 0.006 a call, drawn, until it goes dormant
            for (int i = 0; i < 100; i++) {
                // drawCount is reset before each call, so the count shows only the pickup queuing
                // itself once.
                MainRenderer.drawCount = 0;
                pickup.cullAndQueue(1, game.getCameraController());
                assertEquals(1, MainRenderer.drawCount);
            }
            // The pickup keeps fading until it goes dormant (state not 0), and the second spawn
            // checks that it shows again.
            while (pickup.state == 0) {
                MainRenderer.drawCount = 0;
                pickup.cullAndQueue(1, game.getCameraController());
            }
        }
    }

    @Test
    public void aSwoopPlacedAwayFromXZeroStartsAtItsLimit() {
        SwoopBehaviour swoop = new SwoopBehaviour(228, "swoop");
        swoop.posX = 50;
        swoop.bounds[0] = new Point2(40, 140, -10);
        swoop.bounds[1] = new Point2(60, 160, 10);

        // the lane at the flight height spans x -400 to 400
        swoop.onPositionChanged(new float[] {-400, -300}, new float[] {400, 300});

        // The swoop starts at x 50, not at 0, so it is moved to the lane's lower limit of -400.
        assertEquals(-400, swoop.posX, 0.001f);
    }

    @Test
    public void aTogglingForcefieldStaysOnForItsOnTimeAndOffForItsOffTime() {
        GameManager game = gameInPlay();
        ForcefieldBehaviour field = (ForcefieldBehaviour) EntityFactory.create(0, 241, "field", game);
        // The field is on for 100 time units and then off for 50.
        field.setDurations(new float[] {100, 50});

        field.onTick(game.getCameraController(), 60);
        assertTrue(field.canAct());
        // 60 + 40 reaches the 100-unit on time, so the field switches off.
        field.onTick(game.getCameraController(), 40);
        assertFalse(field.canAct());
        // Another 50 units reach the off time, so the field switches back on.
        field.onTick(game.getCameraController(), 50);
        assertTrue(field.canAct());
    }
}
