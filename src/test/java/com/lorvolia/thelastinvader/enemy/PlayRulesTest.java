package com.lorvolia.thelastinvader.enemy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.Material;
import com.lorvolia.thelastinvader.Mesh;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.SoundEngine;
import com.lorvolia.thelastinvader.Stage;
import com.lorvolia.thelastinvader.renderer.RendererFactory;
import com.lorvolia.thelastinvader.shader.ShaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/**
 * The rules play rests on, with the ship, enemies, shots and pickups built by EntityFactory as the
 * level loader builds them, under a camera that looks at the lane from behind and above.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    private GameManager game;
    private GameCamera camera;
    private PlayerShip ship;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new GameManager(activity, activity);
        GameManager.soundEngine = new SoundEngine(activity);
        GameManager.soundEngine.run();
        ShaderManager.setContext(activity);
        // in play, as changeState(1) leaves it (a game started by an earlier test class may be in its menu)
        MapObject.meshTest = false;
        new GameLogic(activity, new MainRenderer(game), game, null, null);
        camera = game.getCameraController();
        camera.setZoom(0, 0, 0, 1.5f);
        camera.lookAt(0, 500, 230, 0, 150, -100, 0, 1, 0);

        game.stage = new Stage(game);
        MapObject explosion = new MapObject(500, "explosion");
        explosion.addMesh(new RenderableMesh("explosion"));
        game.stage.addObject(explosion);
        ship = (PlayerShip) EntityFactory.create(0, 100, "ship", game);
        ship.setController((NukeMissile) EntityFactory.create(0, 103, "nuke", game));
        GameManager.ship = ship;
        place(ship, 10, 0, 0);
    }

    /**
     * A square collision shape of the given half size, then the position on the lane (y 150).
     */
    private static void place(MapObject object, float half, float x, float z) {
        Polygon square = new Polygon();
        square.addPoint(-half, 0, -half);
        square.addPoint(-half, 0, half);
        square.addPoint(half, 0, half);
        square.addPoint(half, 0, -half);
        square.updateNormals();
        ArrayList<Polygon> shapes = new ArrayList<>();
        shapes.add(square);
        object.setPolygons(shapes);
        object.computeBounds();
        object.moveTo(x, 150, z);
    }

    private CpEnemy enemyAt(float x, float z) {
        CpEnemy enemy = (CpEnemy) EntityFactory.create(0, 200, "enemy", game);
        EntityFactory.initSprite(enemy, game);
        place(enemy, 20, x, z);
        return enemy;
    }

    @Test
    public void aShotThatDestroysAnEnemyScoresItsPoints() {
        CpEnemy enemy = enemyAt(0, -60);
        enemy.setHp(5);
        Bullet bullet = (Bullet) EntityFactory.create(-1, 101, "TYPE_BULLET", game);
        place(bullet, 2, 0, 0);
        ship.bulletPool = new Bullet[] {bullet};
        Drone drone = (Drone) EntityFactory.create(0, 21, "", game);
        drone.setController(ship);

        ship.volleyReady = true;
        ship.fireVolley(1, camera);
        // 7 units of speed for 7 time units carry the shot 49 units ahead, into the enemy
        drone.cullAndQueue(7, camera);
        enemy.cullAndQueue(1, camera);

        assertEquals(100, enemy.state);
        assertEquals(1, bullet.state);
        assertEquals(20, ship.crystalProgress);
    }

    @Test
    public void anEnemyShotThatReachesTheShipCostsAShield() {
        EnemyBullet shot = (EnemyBullet) EntityFactory.create(-1, 215, "shot", game);
        place(shot, 2, 0, 0);
        ArrayList<EnemyBullet> pool = new ArrayList<>();
        pool.add(shot);
        CpEnemy.setPool(pool);
        CpEnemy gunner = enemyAt(-60, 0);
        gunner.setInSight(true);
        gunner.setFireChance(1);

        gunner.cullAndQueue(1, camera);
        // fired along +x at 4.5 a time unit: 13 units later the shot is over the ship
        shot.cullAndQueue(13, camera);

        assertEquals(3, ship.lives);
        assertEquals(1, ship.state);
        assertEquals(100, shot.state);
    }

    @Test
    public void aDamagePowerupTouchedByTheShipRaisesItsWeaponLevel() {
        Upgrade powerup = (Upgrade) EntityFactory.create(0, 1009, "damage", game);
        // the pickup's mesh, then the animated flash it shows once taken, with its own renderer
        powerup.addMesh(new RenderableMesh("orb"));
        RenderableMesh flash = new RenderableMesh("flash");
        Mesh group = new Mesh();
        group.setMaterial(new Material("flash"));
        flash.addGroup(group);
        powerup.addMeshWithRenderer(flash, RendererFactory.createRenderer(2, camera));
        place(powerup, 10, 0, 0);

        powerup.cullAndQueue(1, camera);

        assertEquals(2, ship.getLevel());
        assertEquals(203, powerup.pickupPhase);
    }

    @Test
    public void anEnemyOverlappingTheShipAtACornerHitsIt() {
        // the squares (half sizes 10 and 20) overlap 5 by 5, their centres 35 apart
        CpEnemy enemy = enemyAt(25, -25);

        enemy.cullAndQueue(1, camera);

        assertEquals(3, ship.lives);
    }
}
