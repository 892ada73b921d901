/*
 * Coordinates a level's life cycle and the game's state machine for the whole app, through one
 * instance stored in a static field next to the shared ship, shadow manager, sound engine,
 * difficulty and speed scale. startLevel prepares or replaces the Stage and starts a LevelLoader
 * on its own thread. loadLevel expands the stage's templates into pools, wires the player ship to
 * its parts, lays out camera and shadow bounds, then queues a GameRenderTask and blocks until
 * setupTextures has uploaded textures and vertex buffers and set mapGlReady. changeState is the
 * synchronized switch over integer state codes that sets camera modes, sound, timers and scores
 * before telling the HUD. Threads meet on this object's monitor through timed waits, volatile
 * flags and the frameTime handshake between setFrameTime and waitUntil.
 */
package com.lorvolia.thelastinvader;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.lorvolia.thelastinvader.enemy.Bullet;
import com.lorvolia.thelastinvader.enemy.CpEnemy;
import com.lorvolia.thelastinvader.enemy.Drone;
import com.lorvolia.thelastinvader.enemy.EnemyBullet;
import com.lorvolia.thelastinvader.enemy.EntityFactory;
import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.MovingMapObject;
import com.lorvolia.thelastinvader.enemy.NukeMissile;
import com.lorvolia.thelastinvader.enemy.ParticleSpray;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.RenderableMesh;
import com.lorvolia.thelastinvader.event.CameraEvent;
import com.lorvolia.thelastinvader.event.CheckpointEvent;
import com.lorvolia.thelastinvader.event.SpeedEvent;
import com.lorvolia.thelastinvader.mapload.SaveManager;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.renderer.RendererFactory;
import com.lorvolia.thelastinvader.screen.GameScreen;
import com.lorvolia.thelastinvader.screen.ScrollingBackground;
import com.lorvolia.thelastinvader.f.AchievementEntry;
import com.lorvolia.thelastinvader.f.AchievementTable;
import com.lorvolia.thelastinvader.f.PlayServicesWrapper;
import com.lorvolia.thelastinvader.f.SignInListener;
import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderManager;
import com.lorvolia.thelastinvader.shader.ShaderProgram;
import com.lorvolia.thelastinvader.shader.ShaderType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class handles loading the levels, and keeps track of tasks that have been sent to the GLSurfaceView.
 */
public class GameManager implements SignInListener {
    /**
     * Speed multiplier that loadLevel derives from difficulty; pauseGame stores it in savedScale
     * and sets it to 0, and state 14 restores it.
     */
    public static float scale = 1.2f;
    /**
     * Copy of the stored difficulty, refreshed by loadLevel and read by getDifficultyScale, stage
     * quality selection and camera depth checks.
     */
    public static int difficulty = 0;
    public static ShadowManager shadowManager;
    /**
     * Set by loadLevel from the stage; many methods here use it without a null check, so they need
     * loadLevel to have run first.
     */
    public static PlayerShip ship;
    /**
     * Set by the constructor, so getInstance returns the most recently built manager.
     */
    public static GameManager instance;
    /**
     * pauseGame and state 2 check this for null, while the other uses here call it directly.
     */
    public static SoundEngine soundEngine;
    /**
     * Filled by initialiseLights with each cached program that supports fog, and sized exactly to
     * their count.
     */
    public ShaderProgram[] lights;
    public Stage stage;
    public GameScreen hudRenderer;
    public ScrollingBackground sceneRenderer;
    /**
     * Either the ship's crystal progress from the last updateScore or the stored last score loaded
     * by refreshScores.
     */
    public int lastScore;
    // -----------------------------------------
    // Overlays / HUD
    // -----------------------------------------
    public CheckpointEvent checkpoint;
    // -----------------------------------------
    // Specific States
    // -----------------------------------------
    public volatile int state = -1;
    /**
     * Holds the stored high score rather than the running score: refreshScores, updateScore and
     * onScoreChanged all set it from or to the high score.
     */
    public int score = 0;
    /**
     * Step of the intro climb run by updateCamera, 0 to 4; prepareIntro sets it back to 0.
     */
    public int cameraPhase = 0;
    /**
     * -1 until startLevel runs; getLevelIndex and getLevelName index Difficulty arrays with it, so
     * they need a level to have been started.
     */
    public int stageIndex = -1;
    public GameCamera cameraController;
    public SaveManager settings;

    // boolean flag only accessed from synchronised methods/blocks
    volatile boolean glContextCreated = false;
    /**
     * Set true only at the end of a successful setupTextures pass; startLevel, resetGlState and
     * failed attempts clear it, and waitForReady polls it.
     */
    volatile boolean mapGlReady = false;
    /**
     * Outcome of initGlItems; resetGlState clears it.
     */
    volatile boolean glReady = false;
    /**
     * Both stay -1 until setSize; framebuffer sizes, unprojection and getQualityLevel use them.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    /**
     * State to return to: state 2 records it and state 3 or 6 switches to it.
     */
    int nextState = 0;
    /**
     * Countdown set by the ending states (150 to 400) and reduced by decrementTimer.
     */
    float timer = 0;
    // Frame management
    private boolean frameReady = false;
    /**
     * Guarded by this; setFrameTime raises it and wakes threads blocked in waitUntil.
     */
    private long frameTime = 0;

    // Level Specific Parameters
    ArrayList bullets, particles, enemies;
    /**
     * Surface view whose queueEvent runs tasks on the GL side and whose input handler changeState
     * clears.
     */
    GameSurfaceView eventQueue;
    /**
     * Set by onGlContextCreated; initGlItems does nothing until it is true.
     */
    boolean initialised = false;
    int menuIndex;
    /**
     * Stage whose textures and buffers were last uploaded; -1 makes setupTextures regenerate every
     * texture.
     */
    int lastTextureStage = -1;
    /**
     * Holds FrameBuffer objects made by createFrameBuffers, which destroys the old ones before
     * refilling it.
     */
    ArrayList frameBuffers = new ArrayList();
    /**
     * -1 means no shared buffer; resetGlState sets it to -1 so the next upload generates a new one
     * without deleting the old id.
     */
    int vertexBufferId = -1;
    Context context;
    Activity activity;
    PlayServicesWrapper playServices;

    MainRenderer renderer;

    /**
     * During the intro, climbSpeed is the vertical step per unit of delta and cameraHeight is
     * reused as the forward speed along z from phase 2 on.
     */
    float cameraHeight = 3.5f, climbSpeed = 0f;
    float cameraTimer = 0;
    /**
     * -1 until pauseGame saves the current scale here.
     */
    float savedScale = -1;
    final float minHeight = 0.08f;
    FloatBuffer vertexBuffer;
    /**
     * Written by requestState; volatile so a write from one thread is seen by another.
     */
    public volatile int requestedState = -1;
    /**
     * Cycles through 0, 1 and 2 and is persisted through settings.
     */
    int resolutionMode;
    long frameCounter = 0L;
    private static String logTag = "CpGame";
    /**
     * Stage index handed to the last LevelLoader; -1 after the Stage object is replaced, so the
     * next load counts as a changed stage.
     */
    int lastStage = -1;
    /**
     * Written only by setFogScale here.
     */
    static float fogScale;

    /**
     * The camera, renderers and settings are built before DeviceHelper.init and the resolution
     * read, which both use settings. The renderer and event queue are not set here, so setRenderer
     * and setEventQueue must be called before methods that use them.
     */
    public GameManager(Context context, Activity activity) {
        this.requestedState = -1;
        this.activity = activity;
        this.context = context;
        this.cameraController = new GameCamera(this);
        this.sceneRenderer = new ScrollingBackground();
        this.hudRenderer = new GameScreen();
        instance = this;
        this.settings = new SaveManager(this, activity);
        DeviceHelper.init(context, activity, this.settings);
        this.resolutionMode = this.settings.getResolutionMode();
        shadowManager = new ShadowManager(this);
    }

    /**
     * Loads stage 0 and enters state 5, which runs the intro through prepareIntro.
     */
    private void startNewGame() {
        this.startLevel(0, 5, StartMode.NEW_GAME);
    }

    /**
     * Each ParticleSpray template is replaced in the stage by ten copies; two templates give
     * twenty sprays. The index is decremented after a removal so the object that moves into that
     * slot is not skipped, and the copies go into the stage only after the scan so they are never
     * expanded again. The finished list is then registered as the shared pool of MovingMapObject.
     */
    private void collectPendingEntities() {
        this.particles = new ArrayList();

        int index;
        for (index = 0; index < this.stage.objects.size(); ++index) {
            MapObject object = (MapObject) this.stage.objects.get(index);
            if (object instanceof ParticleSpray) {
                this.spawnExplosionGroup(object);
                this.stage.removeObject(object);
                --index;
            }
        }

        for (index = 0; index < this.particles.size(); ++index) {
            ParticleSpray spray = (ParticleSpray) this.particles.get(index);
            this.stage.addObject(spray);
        }

        MovingMapObject.setSharedPool(this.particles);
    }

    /**
     * score gets the high score here, not the last run's score.
     */
    private void refreshScores() {
        this.lastScore = this.settings.getLastScore();
        this.score = this.settings.getHighScore();
    }

    /**
     * Programs are bound before their uniforms are set because glUniform writes to the program
     * currently in use. The fog colour comes from the four components of Viewport.viewport, the
     * maximum fog depth from its width and the minimum from its height; programs without the
     * rebind flag or without fog are left alone.
     */
    private void setupFog() throws ShaderException {
        Iterator iterator = ShaderManager.cachedPrograms.values().iterator();

        while (iterator.hasNext()) {
            ShaderProgram program = (ShaderProgram) iterator.next();
            if (program.isRebindNeeded() && program.fogEnabled) {
                program.bind();
                Viewport fog = Viewport.getInstance();
                int location = program.getLocation(ShaderProgram.fogColourUniform);
                float[] colour = fog.viewport;
                GLES20.glUniform4f(location, colour[0], colour[1], colour[2], colour[3]);
                GLES20.glUniform1f(program.getLocation("uFogMaxDepth"), fog.width);
                GLES20.glUniform1f(program.getLocation("uFogMinDepth"), fog.height);
                GlUtil.checkGlError("setupFog()");
            }
        }

    }


    /**
     * The ten copies are named PGROUP0 to PGROUP9 and share the source's first mesh and its
     * renderer scale.
     */
    private void spawnExplosionGroup(MapObject source) {
        int typeId = source.typeId;

        for (int groupIndex = 0; groupIndex < 10; ++groupIndex) {
            MapObject spray = (ParticleSpray) EntityFactory.create(-1, typeId, "PGROUP" + groupIndex, this);
            spray.addMesh(source.getFirstMesh());
            spray.getRenderer().scale = source.getRenderer().scale;
            this.particles.add(spray);
        }

    }

    private void logMessage(String message) {
        ToastHelper.show(message, ToastDuration.SHORT);
    }

    public static void setFogScale(float value) {
        fogScale = value;
    }

    /**
     * Before map GL setup has completed every mesh rebuilds its buffers, whatever the caller asked
     * for.
     */
    private void uploadMeshBuffers(boolean rebuild) throws ShaderException {
        if (!this.mapGlReady) {
            rebuild = true;
        }

        Iterator iterator = this.stage.meshes.iterator();

        while (iterator.hasNext()) {
            RenderableMesh renderable = (RenderableMesh) iterator.next();
            renderable.uploadBuffers(rebuild);
        }

    }

    /**
     * Packs every render group of every stage mesh into one GL array buffer. Nothing happens when
     * a buffer already exists and rebuild is false; otherwise the old id is deleted first so only
     * one shared buffer is held.
     */
    private void uploadVertexBuffer(boolean rebuild) throws ShaderException {
        if (this.vertexBufferId == -1 || rebuild) {
            if (this.vertexBufferId != -1) GLES20.glDeleteBuffers(1, new int[] {this.vertexBufferId}, 0);
            int[] bufferIds = new int[1];
            GLES20.glGenBuffers(1, bufferIds, 0);
            this.vertexBufferId = bufferIds[0];
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId);
            GlUtil.checkGlError("glBindBuffer");
            int byteSize = 0;

            // first pass: byte offsets and total size of the shared buffer
            for (Iterator iterator = this.stage.meshes.iterator(); iterator.hasNext(); ) {
                RenderableMesh renderable = (RenderableMesh) iterator.next();
                renderable.vboHandle = this.vertexBufferId;

                // Byte offsets run on across meshes: if two groups give 36 and 60 bytes, their
                // offsets are 0 and 36 and the buffer is 96 bytes.
                for (int groupIndex = 0; groupIndex < renderable.renderGroups.size(); ++groupIndex) {
                    Mesh group = (Mesh) renderable.renderGroups.get(groupIndex);
                    group.vertexOffset = byteSize;
                    byteSize += group.getByteSize();
                    renderable.totalStride += group.vertexCount;
                }
            }

            // A direct buffer in native byte order is what glBufferData reads from.
            this.vertexBuffer = ByteBuffer.allocateDirect(byteSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
            int vertexOffset = 0;
            int floatOffset = 0;

            // second pass: copy every group's data into the shared buffer
            for (Iterator iterator = this.stage.meshes.iterator(); iterator.hasNext(); ) {
                RenderableMesh renderable = (RenderableMesh) iterator.next();
                // totalStride was summed in the first pass and is reset here so the second pass
                // counts it again from zero.
                renderable.totalStride = 0;
                // stride records the vertex index where this mesh starts. With meshes of groups 3
                // and 5 vertices and then 4 vertices, firstVertex becomes 0, 3 and 8, stride 0 and
                // 8, and totalStride 8 and 4.
                renderable.stride = vertexOffset;

                for (int groupIndex = 0; groupIndex < renderable.renderGroups.size(); ++groupIndex) {
                    Mesh group = (Mesh) renderable.renderGroups.get(groupIndex);
                    group.firstVertex = vertexOffset;
                    ((Buffer) group.data).position(0);
                    ((Buffer) this.vertexBuffer).position(floatOffset);
                    this.vertexBuffer.put(group.data.asFloatBuffer());
                    floatOffset += group.floatCount;
                    int vertexCount = group.vertexCount;
                    vertexOffset += vertexCount;
                    renderable.totalStride += vertexCount;
                }
            }

            ((Buffer) this.vertexBuffer).position(0);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, byteSize, this.vertexBuffer, GLES20.GL_STATIC_DRAW);
            GlUtil.checkGlError("BufferData");
            GlUtil.checkGlError("BufferData");
        }
    }

    /**
     * The batch mode decides between each mesh owning its buffers and one buffer shared by all
     * meshes.
     */
    private void refreshBuffers(boolean rebuild) throws ShaderException {
        System.gc();

        if (GameConfig.batchMode == BatchMode.INDIVIDUAL) {
            this.uploadMeshBuffers(rebuild);
        } else {
            this.uploadVertexBuffer(rebuild);
        }
    }

    public final static float getDifficultyScale() {
        // Difficulty 2 gives 1.2 and difficulty 3 gives 1.4. Every other difficulty gives 1.
        return difficulty == 2 ? 1.2f : (difficulty == 3 ? 1.4f : 1);
    }

    public static GameManager getInstance() {
        return instance;
    }

    /**
     * Does nothing until onGlContextCreated has set initialised. Failures are retried up to 100
     * times, 200 ms apart; glReady stays false if every attempt fails.
     */
    void initGlItems() {
        if (!this.initialised) {
            return;
        }

        // Dithering is turned on and the renderer's remembered texture binding is cleared before
        // any texture work.
        GLES20.glEnable(GLES20.GL_DITHER);
        ObjectRenderer.resetBoundTexture();
        int attempt = 0;

        while (attempt < 100) {
            try {
                ShaderManager.initialiseLoaded();
                this.sceneRenderer.attachProgram(ShaderManager.getLoaded(ShaderType.TWODIMENSION));
                this.hudRenderer.loadTextures(ShaderManager.getLoaded(ShaderType.TWODIMENSION));
                if (GameConfig.mipmapsEnabled) {
                    this.createFrameBuffers();
                }

                // The shadow framebuffer is sized to the view, so setSize must have run before
                // this.
                shadowManager.createFramebuffer(this.viewWidth, this.viewHeight);
            } catch (ShaderException exception) {
                exception.printStackTrace();
                Log.e(logTag, "Failed to initialiseGeneralGLItems() - GL problem (attempts: " + attempt + ")");
                this.glReady = false;

                try {
                    synchronized (this) {
                        // wait releases the monitor while it sleeps, and a notifyAll from
                        // setFrameTime can end it before 200 ms.
                        this.wait(200L);
                    }
                } catch (InterruptedException ignored) {
                }

                ++attempt;
                continue;
            }

            break;
        }

        // After a break attempt is below 100, so a success on the last allowed attempt still sets
        // glReady.
        this.glReady = attempt < 100;
    }

    /**
     * Counts the fog-capable cached programs first so the lights array fits exactly, then fills it
     * and applies lighting to each. Both passes need the cached programs to stay unchanged and in
     * the same order between them.
     */
    void initialiseLights() throws ShaderException {
        int count = 0;
        Iterator iterator = ShaderManager.cachedPrograms.values().iterator();

        while (iterator.hasNext()) {
            ShaderProgram program = (ShaderProgram) iterator.next();
            if (program.supportsFog()) {
                ++count;
            }
        }

        this.lights = new ShaderProgram[count];
        iterator = ShaderManager.cachedPrograms.values().iterator();
        int index = 0;

        while (iterator.hasNext()) {
            ShaderProgram program = (ShaderProgram) iterator.next();
            if (program.supportsFog()) {
                this.lights[index] = program;
                ++index;
                Lighting.applyLighting(program);
            }
        }

        GlUtil.checkGlError("initialiseLights()");
    }

    /**
     * Puts the ship at height 20 at the stage start, stops the climb and restarts updateCamera
     * from phase 0 with the camera along the x axis.
     */
    void prepareIntro() {
        soundEngine.switchToWorld();
        this.applyCameraDistance(20.0F);
        this.climbSpeed = 0.0F;
        this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_ALONG_X_AXIS);
        ship.beginLanding();
        this.cameraPhase = 0;
    }

    synchronized boolean isReady() {
        return this.glContextCreated;
    }

    public void startFlight() {
        this.changeState(4);
    }

    public void startCentreOnShip() {
        this.changeState(9);
    }

    /**
     * A new game is loaded only when stage 0 is not current or the stage's difficulty differs from
     * the stored one; otherwise the selected save is loaded and play re-enters the intro as state
     * 5 without reloading the level.
     */
    public void startOrRestart() {
        if (this.isStateChanged(0)) {
            this.startNewGame();
        } else {
            this.settings.loadSelectedSave();
            this.changeState(5);
        }

    }

    public void requestGameOver() {
        this.changeState(17);
    }

    /**
     * A surface that is not ready is only logged. The three shader types used before any level are
     * created and the scene and HUD renderers loaded before initialised is set, which is what lets
     * initGlItems run.
     */
    void onGlContextCreated() {
        if (!this.renderer.surfaceReady) {
            Log.e(logTag, "mGLContextCreated=false");
        }

        this.initGlContext();
        this.sceneRenderer.load(this.context);
        this.hudRenderer.setup(this.context, this);
        this.initialised = true;
    }

    /**
     * The order matters. Templates are expanded into pools before their types are removed, and
     * each ship part is fetched before its type is removed. difficulty is set to the stored
     * one, and scale is derived from it.
     */
    public void loadLevel() {
        difficulty = this.getDifficultyLevel();
        scale = getDifficultyScale();
        // The enemy and particle pools must be built while their templates are still in the stage,
        // since each expansion removes its template.
        this.initEnemies();
        this.collectPendingEntities();
        this.initBullets();
        // Type 400 can go now because initBullets has already fetched it as the bullets' shadow
        // source.
        this.stage.removeType(400);
        this.stage.removeType(500);
        this.stage.removeType(401);
        // The ship and several parts are chosen per difficulty through getObjectForQuality; the
        // rest are fetched by type alone.
        ship = (PlayerShip) this.stage.getObjectForQuality(100, this.getDifficultyLevel());
        ship.setController((NukeMissile) this.stage.getObject(103));
        ship.setTargetEntity((MovingMapObject) this.stage.getObject(106));
        ship.setFirstObject(this.stage.getObjectForQuality(102, this.getDifficultyLevel()));
        ship.setTrailObject((MovingMapObject) this.stage.getObjectForQuality(107, this.getDifficultyLevel()));
        MovingMapObject shieldObject = (MovingMapObject) this.stage.getObject(109);
        ship.setShieldObject(shieldObject);
        this.stage.removeType(109);
        this.stage.removeType(102);
        this.stage.removeType(103);
        this.stage.removeType(106);
        this.stage.removeType(107);
        this.stage.removeType(108);
        // The ship's bullet array copies the pool in list order, 48 entries after initBullets.
        ship.bulletPool = new Bullet[this.bullets.size()];
        int index = 0;

        for (Iterator iterator = this.bullets.iterator(); iterator.hasNext(); ++index) {
            ship.bulletPool[index] = (Bullet) iterator.next();
        }

        // The drone is added before sortAndPrepareCamera so the sort and the camera pass include
        // it.
        Drone drone = (Drone) EntityFactory.create(0, 21, "", this);
        drone.setController(ship);
        this.stage.addObject(drone);
        this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_NORMAL);
        this.sortAndPrepareCamera();
        this.applyCameraDistance(150.0F);
        // Without a speed event the ship keeps its current speedScale.
        SpeedEvent speedEvent = this.stage.getSpeedEvent();
        if (speedEvent != null) {
            this.setShipSpeed(speedEvent.getTargetSpeed());
        }

        // The frame count restarts in step with the logic thread's ticks, which waitUntil compares it
        // with; restarting it at 0 would hold the logic thread until it had caught up. The renderer's
        // lock keeps a frame drawn meanwhile from being counted back.
        MainRenderer renderer = this.getRenderer();
        synchronized (renderer) {
            renderer.frameCount = GameLogic.elapsedTicks;
        }
        System.gc();
        // setReady marks the level loaded; waitForReady then blocks this thread until the GL side
        // has finished its setup.
        this.setReady(true);
        this.waitForReady();
    }

    public void onTargetReached() {
        this.changeState(18);
    }

    /**
     * Marks the surface, map setup and general GL setup as not ready and forgets the shared buffer
     * id, so the next setup regenerates everything; state 2 calls this.
     */
    void resetGlState() {
        this.getRenderer().surfaceReady = false;
        this.mapGlReady = false;
        this.glReady = false;
        this.vertexBufferId = -1;
    }

    /**
     * Polls every 50 ms until the renderer's surface is ready, queues a GameRenderTask on the
     * surface view, then polls until mapGlReady is set. Neither loop has a time limit.
     */
    void waitForReady() {
        while (!this.getRenderer().surfaceReady) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            } catch (InterruptedException ignored) {
            }
        }

        this.eventQueue.queueEvent(new GameRenderTask(this));

        while (!this.mapGlReady) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * With a checkpoint the death state 21 uses a 150 timer; without one state 11 uses 300.
     */
    public void onPlayerDeath() {
        this.changeState(this.checkpoint != null ? 21 : 11);
    }

    /**
     * Queues a GameUpdateTask on the surface view; updateCamera calls this once, when the intro
     * climb passes height 150.
     */
    void queueSetup() {
        this.eventQueue.queueEvent(new GameUpdateTask(this));
    }

    void clearScene() {
        this.sceneRenderer.ensureImages();
    }

    /**
     * Steps 0 to 1 to 2 and back to 0, then stores the new mode.
     */
    public void cycleResolutionMode() {
        ++this.resolutionMode;
        if (this.resolutionMode > 2) {
            this.resolutionMode = 0;
        }

        this.settings.setResolutionMode(this.resolutionMode);
    }

    public void toggleSound() {
        soundEngine.toggleEnabled();
        this.settings.setSoundEnabled(soundEngine.isEnabled());
    }

    /**
     * The ship is made inactive and sound paused; state 14 puts scale back from savedScale.
     */
    void pauseGame() {
        this.savedScale = scale;
        scale = 0.0F;
        ship.setActive(false);
        if (soundEngine != null) {
            soundEngine.pauseAll();
        }

    }

    /**
     * Sorts the stage objects for drawing, applies the difficulty's quality, then gives each
     * moving object the world corners of the screen at depth 150. The corners use the altitude of
     * the camera event that applies at the object's z, or the default projection when none does,
     * and the pass also works out the z span that the shadow frustum must cover.
     */
    void sortAndPrepareCamera() {
        Collections.sort(this.stage.objects, new RenderOrderComparator());
        this.stage.applyQuality(difficulty);
        float[] topLeft = new float[2];
        float[] bottomRight = new float[2];
        ArrayList cameraEvents = this.stage.getCameraEvents();
        MapObject[] objects = this.stage.renderList;
        float nearestLead = 100000.0F;
        float furthestLead = -100000.0F;

        for (MapObject object : objects) {
            if (object instanceof MovingMapObject) {
                // last camera event that lies beyond the object's z position
                int eventIndex = cameraEvents.size() - 1;
                CameraEvent cameraEvent;

                while (true) {
                    if (eventIndex < 0) {
                        cameraEvent = null;
                        break;
                    }

                    cameraEvent = (CameraEvent) cameraEvents.get(eventIndex);
                    if (cameraEvent.getPosition() > object.posZ) {
                        break;
                    }

                    --eventIndex;
                }

                if (cameraEvent == null) {
                    GlUtil.unprojectPoint(this, 0.0F, 0.0F, 150.0F, topLeft);
                    GlUtil.unprojectPoint(this, this.viewWidth, this.viewHeight, 150.0F, bottomRight);
                } else {
                    GlUtil.unprojectPointAtDepth(this, 0.0F, 0.0F, 150.0F, topLeft, cameraEvent.getAltitude());
                    GlUtil.unprojectPointAtDepth(this, this.viewWidth, this.viewHeight, 150.0F, bottomRight, cameraEvent.getAltitude());
                }

                object.onPositionChanged(topLeft, bottomRight);
            }

            float leadStart = object.leadStart;
            // Only large enabled objects count: 300 by 300 gives 90000 and qualifies, 200 by 300
            // gives 60000 and does not. Names starting with starter and lead starts at or below
            // -300 are also ignored.
            if (object.enabled && leadStart < nearestLead && !object.objectName.startsWith("starter") && leadStart > -300.0F && object.getWidth() * object.getHeight() >= 80000.0F) {
                nearestLead = leadStart;
            }

            // Interactive objects are aligned behind others along the light direction, and their
            // lead end widens the shadow range if it is under 300.
            if (object.interactive) {
                object.alignBehind(this.stage.renderList, Lighting.lightVector);
                float leadEnd = object.leadEnd;
                if (leadEnd > furthestLead && leadEnd < 300.0F) {
                    furthestLead = leadEnd;
                }
            }

            object.checkCameraDepth(this, difficulty);
        }

        // If no object qualified, nearestLead stays 100000 and furthestLead -100000.
        float[] origin = new float[2];
        GlUtil.unprojectPointAtDepth(this, 0.0F, 0.0F, nearestLead, origin, this.stage.getCameraSetting());
        float[] lightVector = Lighting.lightVector;
        // The frustum is sheared by the light's slope over the depth range: with a range of 200
        // and a tangent of 0.5 the offset is -100.
        float angleY = (float) Math.atan2(lightVector[2], lightVector[1]);
        double depthRange = furthestLead - nearestLead;
        double tanY = Math.tan(angleY);
        double tanX = Math.tan((float) Math.atan2(lightVector[2], lightVector[0]));
        shadowManager.setFrustum(origin[0], MainRenderer.aspectRatio, -(float) (tanY * depthRange), -(float) (depthRange * tanX));
    }

    public void decrementTimer(float amount) {
        this.timer -= amount;
    }

    public void setMenuIndex(int index) {
        this.menuIndex = index;
    }

    /**
     * Runs on the caller's thread and leaves the level load to a new thread. The existing Stage is
     * kept across stages that map to the same Difficulty.stageLevels entry and replaced otherwise.
     */
    public void startLevel(int newStage, int startState, StartMode mode) {
        this.changeState(0);
        this.hudRenderer.getLoadingBackground().onResult(0, "");
        this.mapGlReady = false;
        ShaderManager.releaseAll();
        if (this.stage != null) {
            MainRenderer.resetDrawCount();
            this.stage.finish(this);
            this.stage.reset();
            this.hudRenderer.showDebug = false;
            // Needs the old stageIndex to be a valid index, which holds whenever a stage has been
            // created by an earlier call.
            if (this.isStageChanged(this.stageIndex, newStage)) {
                this.stage.release();
                this.stage = new Stage(this);
                this.lastStage = -1;
            }
        } else {
            this.stage = new Stage(this);
        }

        System.gc();
        int mapId = Difficulty.getMapId(newStage);
        this.stageIndex = newStage;
        boolean stageChanged = this.lastStage != this.stageIndex;
        // The checkpoint survives only a state 22 restart of the same stage; replacing the Stage
        // sets lastStage to -1, so that case also clears it.
        if (stageChanged || startState != 22) {
            this.setCheckpoint(null);
        }

        LevelLoader loader = new LevelLoader(this.context, mapId, this, startState, stageChanged, mode);
        // lastStage is updated before the loader thread starts, so the next call compares against
        // this load.
        this.lastStage = this.stageIndex;
        (new Thread(loader)).start();
    }

    /**
     * Each bullet shares the template's first mesh, takes shadowSource's first mesh through
     * setMesh and gets a type 2 extra renderer animating with period 5 in mode 2. Each also gets a
     * new Polygon built from the template's first polygon. The template type is then removed,
     * leaving only the pool copies in the stage.
     */
    void spawnBullets(int count, int typeId, String name, MapObject shadowSource) {
        Bullet template = (Bullet) this.stage.getObject(typeId);
        float[] bounds = template.getRotationSpeed();

        for (int bulletIndex = 0; bulletIndex < count; ++bulletIndex) {
            Bullet bullet = (Bullet) EntityFactory.create(-1, typeId, name, this);
            bullet.addMesh(template.getFirstMesh());
            bullet.setPrevPos(bounds);
            bullet.setMesh(shadowSource.getFirstMesh());
            bullet.setExtraRenderer(RendererFactory.createRenderer(2, this.cameraController));
            bullet.extraRenderer.setAnimationPeriod(5);
            bullet.extraRenderer.setAnimationMode(2);
            ArrayList polygons = new ArrayList();
            polygons.add(new Polygon((Polygon) template.polygons.get(0)));
            bullet.setPolygons(polygons);
            bullet.computeBounds();
            this.bullets.add(bullet);
        }

        this.stage.removeType(typeId);
    }

    void spawnEnemies(int count, EnemyBullet template) {
        for (int enemyIndex = 0; enemyIndex < count; ++enemyIndex) {
            EnemyBullet enemy = (EnemyBullet) EntityFactory.create(-1, template.typeId, template.objectName, this);

            // When the factory gave the copy a different renderer type, its renderers are replaced
            // by one of the template's type before the mesh is attached.
            if (template.getRenderer().getType() != enemy.getRenderer().getType()) {
                ObjectRenderer renderer = RendererFactory.createRenderer(template.getRenderer().getType(), this.getCameraController());
                enemy.clearRenderers();
                enemy.addMeshWithRenderer(template.getFirstMesh(), renderer);
            } else {
                enemy.addMesh(template.getFirstMesh());
            }

            enemy.copyFrom(template);
            // Phases start at 10000 and count up, so the third copy gets 10002.
            enemy.phase = enemyIndex + 10000;
            this.enemies.add(enemy);
        }

    }

    @Override
    public void onScoreChanged(long newScore) {
        // The long is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low 32
        // bits, and it is stored as the high score without comparison.
        this.settings.setHighScore((int) newScore);
        this.score = (int) newScore;
    }

    public void setRenderer(MainRenderer renderer) {
        this.renderer = renderer;
    }

    public void setEventQueue(GameSurfaceView surfaceView) {
        this.eventQueue = surfaceView;
    }

    /**
     * A non-null checkpoint also saves the auto slot and the sound position; null only clears it.
     */
    public void setCheckpoint(CheckpointEvent checkpoint) {
        this.checkpoint = checkpoint;
        if (checkpoint != null) {
            this.settings.saveAutoSlot();
            soundEngine.savePosition();
        }

    }

    public void setPlayServices(PlayServicesWrapper services) {
        this.playServices = services;
    }

    @Override
    public void onSignInChanged(boolean signedIn) {
    }

    /**
     * Stages count as the same when they share a Difficulty.stageLevels value; both indexes must
     * be within that array.
     */
    boolean isStageChanged(int firstStage, int secondStage) {
        int[] levels = Difficulty.stageLevels;
        return levels[firstStage] != levels[secondStage];
    }

    /**
     * Type 400 supplies the shadow mesh, 48 bullets of type 101 are made, and type 104 is removed.
     */
    void initBullets() {
        MapObject shadowSource = this.stage.getObject(400);
        this.bullets = new ArrayList();
        this.spawnBullets(48, 101, "TYPE_BULLET", shadowSource);
        this.stage.removeType(104);
    }

    /**
     * Runs the intro climb one step per call; step is 0.08 times delta, so with delta 1 the climb
     * speed reaches 3.5 after about 44 calls of phase 0. Heights 150, 350 and 450 move the phases
     * on, phase 3 lasts until cameraTimer drops below 0, and phase 4 brings the ship back to 150
     * and enters state 1 once the camera reports it has finished moving.
     */
    public void updateCamera(float delta) {
        float step = 0.08F * delta;
        switch (this.cameraPhase) {
            case 0:
                // The check is made before adding, so the speed can end up to one step above 3.5.
                if (this.climbSpeed < 3.5F) {
                    this.climbSpeed += step;
                }

                ship.startSpin();
                ship.translate(0.0F, this.climbSpeed * delta, 0.0F);
                if (ship.posY >= 150.0F) {
                    this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_TRACK_UPWARDS);
                    ++this.cameraPhase;
                    // Called only at the move from phase 0 to phase 1, so the task is queued once
                    // per intro.
                    this.queueSetup();
                }
                break;
            case 1:
                ship.translate(0.0F, this.climbSpeed * delta, 0.0F);
                if (ship.posY >= 350.0F) {
                    this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_FROM_ABOVE);
                    ship.setUsesAltView(true);
                    shadowManager.setClipPlanes(this.stage.clipNear, this.stage.clipFar);
                    ++this.cameraPhase;
                    // Forward speed starts at 0 here and phase 2 raises it by one step per call
                    // toward 3.5.
                    this.cameraHeight = 0.0F;
                }
                break;
            case 2:
                ship.translate(0.0F, this.climbSpeed * delta, -this.cameraHeight * delta);
                if (this.cameraHeight < 3.5F) {
                    this.cameraHeight += step;
                }

                if (ship.posY >= 450.0F) {
                    ++this.cameraPhase;
                    // With delta 1 this lasts 13 calls of phase 3, since the timer must go below
                    // 0.
                    this.cameraTimer = 12.0F;
                } else if (ship.posY >= 400.0F) {
                    this.climbSpeed -= step;
                    if (this.climbSpeed < 0.5D) {
                        this.climbSpeed = 0.5F;
                    }
                }
                break;
            case 3:
                ship.translate(0.0F, this.climbSpeed * delta, -this.cameraHeight * delta);
                this.cameraTimer -= delta;
                if (this.cameraTimer < 0.0F) {
                    // From phase 4 on the ship descends at 3.5 per unit of delta.
                    this.climbSpeed = -3.5F;
                    ++this.cameraPhase;
                    this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_WAIT_FOR_SHIP_TO_SETTLE);
                } else if (this.climbSpeed > -3.5f) {
                    this.climbSpeed -= step;
                }
                break;
            case 4:
                ship.translate(0.0F, this.climbSpeed * delta, -this.cameraHeight * delta);
                // This eases 5% of the gap toward the ship speed on each call, and the step
                // does not depend on delta.
                this.cameraHeight += 0.05F * (this.getShipSpeed() - this.cameraHeight);
                this.cameraTimer -= delta;
                // The timer keeps falling from phase 3, so the settle mode follows about 60
                // further units of delta.
                if (this.cameraController.getCameraMode() == CameraMode.CAMERA_MODE_WAIT_FOR_SHIP_TO_SETTLE && this.cameraTimer < -60.0F) {
                    this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_SETTLE_DEFAULT_HEIGHT);
                }
                if (ship.posY < 170.0F) {
                    ship.setShielded(false);
                    if (ship.posY > 150.0F) {
                        // Near the floor the descent slows, but the cap at -0.5 keeps it moving
                        // down until height 150.
                        this.climbSpeed += step;
                        if (this.climbSpeed > -0.5D) {
                            this.climbSpeed = -0.5F;
                        }
                    } else {
                        // The ship is held at height 150 until the camera finishes moving, and
                        // only then does play start as state 1.
                        ship.posY = 150.0F;
                        this.climbSpeed = 0.0F;
                        if (this.cameraController.getCameraMode() == CameraMode.CAMERA_MODE_FINISHED_MOVING) {
                            this.changeState(1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * notifyAll wakes threads in waitUntil and any thread in a timed wait on this monitor.
     */
    public synchronized void setFrameTime(long time) {
        this.frameTime = time;
        this.notifyAll();
    }

    /**
     * Performs the map-specific GL setup after polling every 50 ms for the surface. Up to 10
     * attempts run 100 ms apart, each doing the steps in order: shaders, lights, shadow textures,
     * fog, textures, vertex buffers, renderers and scene uploads. mapGlReady is set only when
     * every step succeeded.
     */
    void setupTextures(boolean regenerate) {
        if (this.lastTextureStage == -1) {
            regenerate = true;
        }

        while (!this.getRenderer().surfaceReady) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            } catch (InterruptedException ignored) {
            }
        }

        int attempt = 0;

        while (attempt < 10) {
            try {
                ShaderManager.initialiseCached();
                this.initialiseLights();
                shadowManager.bindShadowTextures();
                this.setupFog();
                if (regenerate) {
                    // One glGenTextures call makes an id for every texture, and the ids are handed
                    // out in the order the texture map iterates.
                    int[] textureIds = new int[this.stage.textures.size()];
                    GLES20.glGenTextures(this.stage.textures.size(), textureIds, 0);
                    GlUtil.checkGlError("glGenTextures");
                    Iterator iterator = this.stage.textures.values().iterator();

                    for (int index = 0; iterator.hasNext(); ++index) {
                        Texture texture = (Texture) iterator.next();
                        texture.textureId = textureIds[index];
                        GlUtil.loadTexture(texture);
                    }
                } else if (this.lastTextureStage != this.stageIndex) {
                    // only textures without an id yet need generating
                    for (Texture texture : (Collection<Texture>) this.stage.textures.values()) {
                        if (texture.textureId == -1) {
                            int[] textureIds = new int[1];
                            GLES20.glGenTextures(1, textureIds, 0);
                            GlUtil.checkGlError("glGenTextures");
                            texture.textureId = textureIds[0];
                            GlUtil.loadTexture(texture);
                        }
                    }
                }

                // The vertex buffers are rebuilt only when the stage really changed, and
                // lastTextureStage follows only once they are, so a retry still rebuilds them.
                boolean stageChanged = this.lastTextureStage != this.stageIndex;
                this.refreshBuffers(stageChanged);
                this.lastTextureStage = this.stageIndex;
                System.gc();

                for (MapObject object : this.stage.renderList) {
                    object.updateRenderers();
                }

                for (Bullet bullet : (ArrayList<Bullet>) this.bullets) {
                    bullet.updateRenderers();
                }

                this.sceneRenderer.uploadPending();
                this.mapGlReady = true;
            } catch (ShaderException exception) {
                String message = "Error during initialisation of GL (attempt: " + attempt + "): " + exception.getMessage();
                Log.e(logTag, message);
                ++attempt;
                this.mapGlReady = false;

                try {
                    synchronized (this) {
                        this.wait(100L);
                    }
                } catch (InterruptedException ignored) {
                }

                continue;
            }

            break;
        }

        // After 10 failed attempts the error is logged and shown to the player as a toast.
        if (!this.mapGlReady) {
            Log.e(logTag, "!mMapSpecificGLSetupComplete");
            this.logMessage("Couldn't initialise GL");
        }
    }

    /**
     * Returns false only when the given stage is current and the stage was loaded at the stored
     * difficulty.
     */
    public boolean isStateChanged(int stageNumber) {
        if (this.getCurrentStageIndex() == stageNumber && this.stage.getDifficulty() == this.getDifficultyLevel()) {
            return false;
        }
        return true;
    }

    /**
     * Creates the three shader types needed before any level: 2D, framebuffer copy and shadow
     * depth.
     */
    void initGlContext() {
        ShaderManager.setContext(this.context);
        ShaderManager.createLoaded(ShaderType.TWODIMENSION);
        ShaderManager.createLoaded(ShaderType.SIMPLEFROMFRAMEBUFFER);
        ShaderManager.createLoaded(ShaderType.SHADOWDEPTHSHADER);
    }

    /**
     * Moves the ship down at climbSpeed, which grows by 0.01 per call up to about 3.5, while
     * closing 1% of the x and z gap to the attached sprite each call; a gap of 100 moves it 1.
     * Once the ship is less than 10 above the sprite, state 18 is entered.
     */
    public void updateCameraDescent(float delta) {
        if (this.climbSpeed < 3.5F) {
            this.climbSpeed += 0.01F;
        }

        PlayerShip player = ship;
        MapObject target = player.attachedSprite;
        float stepX = (target.posX - player.posX) * 0.01F;
        float stepZ = (target.posZ - player.posZ) * 0.01F;
        player.translate(stepX, -this.climbSpeed, stepZ);
        if (ship.posY < ship.attachedSprite.posY + 10.0F) {
            this.onTargetReached();
        }

    }

    public void setCurrentStage(int stageNumber) {
        this.stageIndex = stageNumber;
    }

    /**
     * Blocks without a time limit until setFrameTime reports a time at least this large;
     * interrupts are swallowed and the wait resumes.
     */
    public synchronized void waitUntil(long time) {
        while (this.frameTime < time) {
            try {
                this.wait();
            } catch (InterruptedException ignored) {
            }
        }

        this.frameReady = true;
    }

    synchronized void setReady(boolean created) {
        this.glContextCreated = created;
    }

    /**
     * Replaces each EnemyBullet template with ten copies, using the same index step-back and
     * deferred adding as collectPendingEntities, then registers the pool with CpEnemy. Every copy
     * must be a CpEnemy for the second loop's cast.
     */
    void initEnemies() {
        this.enemies = new ArrayList();

        int index;
        for (index = 0; index < this.stage.objects.size(); ++index) {
            MapObject object = (MapObject) this.stage.objects.get(index);
            if (object instanceof EnemyBullet) {
                this.spawnEnemies(10, (EnemyBullet) object);
                this.stage.removeObject(object);
                --index;
            }
        }

        for (index = 0; index < this.enemies.size(); ++index) {
            CpEnemy enemy = (CpEnemy) this.enemies.get(index);
            this.stage.addObject(enemy);
        }

        CpEnemy.setPool(this.enemies);
    }

    public void requestState(int value) {
        this.requestedState = value;
    }

    /**
     * Records the ship's crystal progress as the last score and shows a toast when it beats the
     * stored high score. score is then read back from settings, so settings decides what the high
     * score is.
     */
    public void updateScore(boolean levelCompleted) {
        this.lastScore = ship.crystalProgress;
        if (this.lastScore > this.settings.getHighScore()) {
            ToastHelper.show("High Score Updated: " + this.lastScore, ToastDuration.SHORT);
        }
        this.settings.recordLastScore(this.lastScore);

        this.score = this.settings.getHighScore();
        if (this.playServices != null) {
            if (levelCompleted) {
                int currentStage = this.stageIndex;
                // The achievement is unlocked when the completed stage is the second-to-last index
                // or the next stage has a different level value; if stageLevels began 0, 0, 1,
                // completing stage 1 would qualify and stage 0 would not.
                if (currentStage == Difficulty.stageLevels.length - 2 || this.isStageChanged(currentStage, currentStage + 1)) {
                    AchievementEntry achievement = AchievementTable.findAchievement(Difficulty.stageLevels[this.stageIndex], this.stage.getDifficulty());
                    this.playServices.unlockAchievement(achievement);
                    // On the lowest difficulty, past stage 0 and with fewer than 2 lives, event
                    // 1003 is sent to the ship.
                    if (this.getDifficultyLevel() == 0 && levelCompleted && this.stageIndex != 0 && ship.lives < 2) {
                        ToastHelper.show("Extra Shield!", ToastDuration.SHORT);
                        ship.onEvent(1003, 0L);
                    }
                }
            }

            // The score is submitted whenever play services are set, whether or not an achievement
            // was unlocked.
            this.playServices.submitScore(this.score);
        }

    }

    /**
     * Old framebuffers are released before new ones are made. frameBuffers ends up holding the
     * secondary buffer at index 0 and the primary at index 1.
     */
    void createFrameBuffers() throws ShaderException {
        for (int index = 0; index < this.frameBuffers.size(); ++index) {
            ((FrameBuffer) this.frameBuffers.get(index)).destroy();
        }

        this.frameBuffers.clear();
        System.gc();
        int halfWidth = this.viewWidth / 2;
        int halfHeight = this.viewHeight / 2;
        FrameBuffer primary;
        FrameBuffer secondary;
        // A 1920x1080 view gives halfHeight 540, so primary is 960x540 and secondary 256x512. A
        // 1280x720 view gives 360, so primary is 256x512 and secondary 640x360, and a height of
        // exactly 1024 uses one buffer for both.
        if (halfHeight > 512) {
            primary = new FrameBuffer(halfWidth, halfHeight);
            primary.create();
            secondary = new FrameBuffer(256, 512);
            secondary.create();
        } else if (halfHeight < 512) {
            primary = new FrameBuffer(256, 512);
            primary.create();
            secondary = new FrameBuffer(halfWidth, halfHeight);
            secondary.create();
        } else {
            primary = new FrameBuffer(halfWidth, halfHeight);
            primary.create();
            secondary = primary;
        }

        this.frameBuffers.add(secondary);
        this.frameBuffers.add(primary);
    }

    public final void setShipSpeed(float speed) {
        ship.speedScale = speed;
    }

    /**
     * Persists the difficulty and starts a save for it; the static difficulty picks it up at the
     * next loadLevel.
     */
    public void setDifficultyLevel(int value) {
        this.settings.setDifficulty(value);
        this.settings.initSave(value);
    }

    public void requestMenu() {
        this.changeState(19);
    }

    void setTimer(float value) {
        this.timer = value;
    }

    /**
     * Synchronized, and clears input first. Several codes switch to another state before it is
     * stored: 6 to nextState, 12 to 5, 14 and 22 to 1. Code 3 stores nextState and returns without
     * telling the HUD.
     */
    public synchronized void changeState(int newState) {
        this.eventQueue.inputHandler.resetInput();
        switch (newState) {
            case 0:
                this.sceneRenderer.reset();
                break;
            case 1:
                MapObject.meshTest = false;
                soundEngine.switchToWorld();
                ship.setUsesAltView(true);
                ship.resumeFlight();
                this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_NORMAL);
                break;
            case 2:
                // From play (state 1) a pause is set up: the HUD is told 13 and 13 becomes
                // nextState, so a later state 3 lands on 13. From any other state the sound is
                // paused and the current state becomes nextState.
                this.resetGlState();
                if (this.state == 1) {
                    this.pauseGame();
                    this.hudRenderer.onEventCode(13);
                    this.nextState = 13;
                    break;
                }
                if (soundEngine != null) {
                    soundEngine.pauseAll();
                }
                this.nextState = this.state;
                break;
            case 3:
                // Music resumes only when returning to state 7.
                if (this.nextState == 7) {
                    soundEngine.resumeMusic();
                }

                this.state = this.nextState;
                return;
            // States 4, 9 and 19 end a level as completed and record the score; 19 runs the
            // longest timer, 400.
            case 4:
                this.setTimer(300.0F);
                ship.beginExit();
                soundEngine.startFadeOut();
                this.updateScore(true);
                break;
            case 5:
                this.prepareIntro();
                MainRenderer.time = 0.0F;
                break;
            case 6:
                Log.e(logTag, "Setting state to: " + this.nextState);
                newState = this.nextState;
                break;
            case 7:
                this.refreshScores();
                this.sceneRenderer.show();
                MapObject.meshTest = true;
                this.applyCameraDistance(20.0F);
                ship.beginWarp();
                this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_MENU);
                soundEngine.switchToIntro();
                shadowManager.reset();
                break;
            case 9:
                this.climbSpeed = 0;
                this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_CENTRE_ON_SHIP);
                ship.setLandingState();
                soundEngine.startFadeOut();
                this.updateScore(true);
                break;
            // States 11, 17 and 21 end the run without completion, and all three record the score
            // as failed.
            case 11:
                this.stage.finish(this);
                this.setTimer(300.0F);
                getInstance().getCameraController().setCameraMode(CameraMode.CAMERA_MODE_DEATH);
                soundEngine.startFadeOut();
                this.updateScore(false);
                break;
            case 12:
                newState = 5;
                this.prepareIntro();
                break;
            case 13:
                this.pauseGame();
                break;
            case 14:
                scale = this.savedScale;
                soundEngine.resumeMusic();
                newState = 1;
                break;
            case 15:
                this.applyCameraDistance(20.0F);
                ship.beginWarp();
                this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_SHOP);
                break;
            case 17:
                this.stage.finish(this);
                this.setTimer(250.0F);
                soundEngine.startFadeOut();
                this.updateScore(false);
                break;
            case 18:
                this.hudRenderer.saveContinuePanel.deselectAll();
                break;
            case 19:
                this.setTimer(400.0F);
                ship.beginExit();
                soundEngine.startFadeOut();
                this.updateScore(true);
                break;
            // Like 4, but the score is not recorded.
            case 20:
                this.setTimer(300.0F);
                ship.beginExit();
                soundEngine.startFadeOut();
                break;
            case 21:
                this.stage.finish(this);
                this.setTimer(150.0F);
                getInstance().getCameraController().setCameraMode(CameraMode.CAMERA_MODE_DEATH);
                soundEngine.startFadeOut();
                this.updateScore(false);
                break;
            case 22:
                // Requires checkpoint to be set. The ship restarts at the checkpoint's z and
                // play resumes as state 1.
                float checkpointZ = this.checkpoint.getPosition();
                ship.moveTo(0.0F, 150.0F, checkpointZ);
                ship.startInvulnerability();
                this.stage.restoreCheckpoint(this.checkpoint);
                MapObject.meshTest = false;
                soundEngine.fadeInWorld(true);
                soundEngine.playWorld();
                ship.setUsesAltView(true);
                ship.resumeFlight();
                this.cameraController.setCameraMode(CameraMode.CAMERA_MODE_NORMAL);
                newState = 1;
                break;
            default:
                break;
        }

        this.state = newState;
        this.hudRenderer.onEventCode(this.state);
    }

    public void requestRespawn() {
        this.changeState(20);
    }

    /**
     * Moves the ship to x 0 at the given height and the stage's start z.
     */
    void applyCameraDistance(float height) {
        float[] corner = new float[2];
        GlUtil.unprojectPoint(this, this.viewWidth, this.viewHeight, 150.0F, corner);
        float startZ = this.stage.getStartZ();
        ship.moveTo(0.0F, height, startZ);
    }

    public GameCamera getCameraController() {
        return this.cameraController;
    }

    /**
     * One-based number of the current stage.
     */
    public int getLevelNumber() {
        return this.stageIndex + 1;
    }

    /**
     * One more than the current stage's Difficulty.stageLevels entry.
     */
    public int getMaxLevel() {
        return this.getLevelIndex() + 1;
    }

    public int getCurrentStageIndex() {
        return this.stageIndex;
    }

    /**
     * Needs stageIndex within Difficulty.stageLevels, so a level must have been started.
     */
    public int getLevelIndex() {
        return Difficulty.stageLevels[this.stageIndex];
    }

    public int getQualityLevel() {
        // 1280x720 is 921600 pixels, which is under the limit, so it returns 2.
        // 1920x1080 returns 1.
        return this.viewWidth * this.viewHeight < 1000000 ? 2 : 1;
    }

    public final int getDifficultyLevel() {
        return this.settings.getDifficulty();
    }

    public MapObject getTargetEntity() {
        return this.stage.getObject(500);
    }

    public final float getShipSpeed() {
        return ship.speedScale;
    }

    public float getTimer() {
        return this.timer;
    }

    public PlayServicesWrapper getPlayServices() {
        return this.playServices;
    }

    public MainRenderer getRenderer() {
        return this.renderer;
    }

    /**
     * Re-reads the stored mode on each call, so the field tracks settings.
     */
    public int getResolutionMode() {
        this.resolutionMode = this.settings.getResolutionMode();
        return this.resolutionMode;
    }

    public int getHeight() {
        return this.viewHeight;
    }

    public int getWidth() {
        return this.viewWidth;
    }

    /**
     * Looks up the name by the current stage's level value, not by the stage index.
     */
    public String getLevelName() {
        return Difficulty.levelNames[this.getLevelIndex()];
    }

    /**
     * Runs the general GL setup and then forces full texture regeneration.
     */
    public void renderFrame() {
        this.initGlItems();
        this.setupTextures(true);
    }
}
