/*
 * Runs the game loop on its own thread. run() creates the sound engine, waits for the surface and
 * GL setup, and loads the selected level. It then loops forever: it times each frame and acts on
 * game.state. Touch callbacks from the UI thread write volatile input fields, and the loop reads
 * and clears them. Most states end in updateWorld, which scrolls the camera, resets the per-frame
 * entity counters, queues visible objects, resolves collisions, then requests a render and waits
 * for the next tick. The static arrays and counters are shared with other classes, so they must
 * only be refilled between the counter reset and the collision loops.
 */
package com.lorvolia.thelastinvader;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lorvolia.thelastinvader.enemy.CpEnemy;
import com.lorvolia.thelastinvader.enemy.MapObject;
import com.lorvolia.thelastinvader.enemy.Rock;
import com.lorvolia.thelastinvader.f.PlayServicesWrapper;

public class GameLogic implements Runnable {
	private static String logTag = " CpGameLogic";
	private long startTime = -1;

	/**
	 * Each of these static arrays gets 300 slots in the constructor, and the matching count field
	 * says how many leading slots are valid for the current frame.
	 */
	public static CpEnemy[] shots;
	public static CpEnemy[] obstacles;

	public static CpEnemy[] enemies;
	public static MapObject[] effects;
	MapObject[] activeEffects;

	public static int obstacleCount;

	public static int enemyCount;
	public static int shotCount;

	public static int effectCount;

	/**
	 * Only the first particleCount rocks take part in the pairwise collision pass, and
	 * particleCount is reset to 0 at the start of every updateWorld.
	 */
	public static Rock[] particles = new Rock[50];
	public static int particleCount = 0;

	/**
	 * The frame counter that game.waitUntil paces against. It is passed before being incremented,
	 * so tick n waits for n.
	 */
	public static long elapsedTicks = 0;

	/**
	 * The distance scrolled this frame, which is frameDelta times the ship's speedScale. States 0
	 * and 15 reuse the last value.
	 */
	public static float scrollDistance = 1;

	/**
	 * frameTimeMs is the measured frame time. frameScale is that time over 16.7 ms, capped at 2.
	 * frameDelta is frameScale times GameManager.scale, possibly slowed further for combos.
	 */
	float frameTimeMs = 0;
	float frameScale;
	long lastFrameTime = 0;
	public static float frameDelta = 1;
	int pendingCheckpoint = -1;
	float pendingDistance = 0;

	public static int comboCount = 0;

	private final float minBound = 0.0f;
	private final float maxBound = 1.0f;

	public GameManager game;
	boolean longPress = false;

	TheLastInvader activity;

	MainRenderer renderer;
	Context context;
	GameSurfaceView surfaceView;

	/**
	 * 
	 * Touch control state...
	 * 
	 */
	Vector2 tempVector = new Vector2(0, 0);
	float touchX = 0;
	float touchY = 0;

	/**
	 * Written by the UI-thread touch callbacks and read by the loop thread, so they are volatile.
	 */
	volatile float inputX = 0;
	volatile float inputY = 0;
	volatile boolean hasTouch = false;
	volatile boolean pauseRequested = false;
	volatile boolean touchReleased = false;

	/**
	 * updateGameOver only acts while this is 0, and nothing in this class changes it.
	 */
	int menuStep = 0;

	/**
	 * 
	 * Scratch buffers reused by unproject.
	 * 
	 */

	private int[] viewportRect = { 0, 0, 0, 0 };
	/**
	 * viewA and viewB receive the touch point unprojected onto the near (depth 0) and far (depth
	 * 1) planes, and viewDelta holds the ray between them; they are reused on every touch instead
	 * of being reallocated.
	 */
	private float[] viewA = new float[4];
	private float[] viewB = new float[4];
	private float[] viewDelta = new float[3];

	/**
	 * elapsedTicks and the entity arrays are static, so building a new instance replaces the
	 * arrays and tick count seen by every other class.
	 */
	public GameLogic(Context context, MainRenderer renderer, GameManager game, GameSurfaceView surfaceView, TheLastInvader activity) {

		this.activity = activity;
		this.context = context;
		this.renderer = renderer;
		this.game = game;
		this.surfaceView = surfaceView; // queueEvent

		game.setEventQueue(surfaceView);
		// A new game's renderer counts its frames from 0, and the ticks it is paced against start there too.
		elapsedTicks = 0;

		/**
		 * Allocate storage for game entities ...
		 *
		 */
		enemies = new CpEnemy[300];
		shots = new CpEnemy[300];
		effects = new MapObject[300];
		obstacles = new CpEnemy[300];
	}

	/**
	 * Clears pendingCheckpoint on every level start before delegating to the game.
	 */
	private void startLevel(int stage, int startState, StartMode mode) {
		pendingCheckpoint = -1;
		game.startLevel(stage, startState, mode);
	}

	/**
	 * 
	 * 
	 * UI Touch controls
	 * 
	 * @param motionX
	 * @param motionY
	 */
	private void handleTouchCamera(final float motionX, final float motionY) {

		// Refreshed on each touch so that the unprojection uses the current view size.
		viewportRect[2] = game.viewWidth;
		viewportRect[3] = game.viewHeight;

		// Android touch y grows downward while GL window y grows upward, so the value is mirrored
		// about the view height.
		final float windowY = viewportRect[3] - motionY; // flip !
		final float WINDOWX = motionX;

		// unproject the touch point on the near and far planes
		GlUtil.unproject(WINDOWX, windowY, 0f, game.cameraController.viewMatrix, 0, game.cameraController.projectionMatrix, 0, viewportRect, 0, viewA, 0);
		GlUtil.unproject(WINDOWX, windowY, 1f, game.cameraController.viewMatrix, 0, game.cameraController.projectionMatrix, 0, viewportRect, 0, viewB, 0);

		viewDelta[0] = viewB[0] - viewA[0]; // DIST X
		viewDelta[1] = viewB[1] - viewA[1]; // DIST Y
		viewDelta[2] = viewB[2] - viewA[2]; // DIST Z

		// distanceYToZero / viewDelta[1] is the ray parameter where the touch ray crosses the
		// ship's height; the x and z are interpolated with it. For example, with viewA y 10, viewB
		// y -10 and ship y 0, the parameter is -10 / -20 = 0.5, which is the midpoint of the ray.
		float distanceYToZero = game.ship.posY - viewA[1];

		float multi = (distanceYToZero / viewDelta[1]) * viewDelta[2] + viewA[2];

		// The ship keeps its own height, and the target z is given relative to the camera eye z.
		game.ship.setTargetPosition((distanceYToZero / viewDelta[1]) * viewDelta[0] + viewA[0],
				game.ship.posY, multi - game.cameraController.eyePosition[2]);
	}

	/**
	 * Counts the timer down. Once it goes negative, the score is finalised and the next stage
	 * starts with CONTINUE_NO_SAVE; until then the world keeps running.
	 */
	private void updateGameOver() {

		game.decrementTimer(frameDelta);

		// volleyReady is cleared each frame in the non-play states; only state 1 sets it true, and
		// only for a touch the HUD did not consume.
		game.ship.volleyReady = false;

		switch (menuStep) {
		case 0:
			if (game.getTimer() < 0) {
				game.updateScore(true);
				startLevel(game.getCurrentStageIndex() + 1, 1, StartMode.CONTINUE_NO_SAVE);
			} else {
				updateWorld();
			}
			break;
		}

	}

	/**
	 * Counts the timer down, then reloads the selected level in start state 7 with LOAD_GAME;
	 * until then the world keeps running.
	 */
	private void updateLoadingState() {

		game.decrementTimer(frameDelta);

		game.ship.volleyReady = false;

		if (game.getTimer() < 0) {

			startLevel(game.settings.getSelectedLevel(),
					7,
					StartMode.LOAD_GAME);

		} else {

			updateWorld();
		}
	}

	private void createGooglePlayServices() {

		// The wrapper lives on the activity and is created only once. It registers the HUD and the
		// game as listeners, connects only when sign-in is enabled, and is handed to the game; a
		// second call only logs.
		if (activity.googlePlayServicesWrapper == null) {

			activity.googlePlayServicesWrapper = new PlayServicesWrapper(
					surfaceView,
					activity,
					game.settings);
			activity.googlePlayServicesWrapper.addListener(game.hudRenderer);
			activity.googlePlayServicesWrapper.addListener(game);

			if (activity.googlePlayServicesWrapper.isSignInEnabled()) {
				activity.googlePlayServicesWrapper.connect();
			}

			game.setPlayServices(activity.googlePlayServicesWrapper);

		} else {

			Log.w(logTag, "mActivity.mGooglePlayServicesWrapper already created: " + activity.googlePlayServicesWrapper);
		}

	}

	public void requestPause() {
		pauseRequested = true;
	}

	// called when an initial finger touch is made.
	public void onTouchDown(float x, float y) {
		// State 15 is the shop; the loop's case 15 consumes this flag once as a touch move.
		if (game.state == 15) {
			longPress = true;
		}

		queueTouch(x, y);
	}

	// called when a touch finger sweep fast (fling).
	public boolean onFling(float velocityX) {

		// Always reports the fling as handled.
		game.hudRenderer.shop.setScrollVelocity(velocityX);

		return true;
	}

	/**
	 * Must run after the surface is ready. It queues GlInitTask on the GL thread, then polls
	 * glReady every 150 ms. Interrupts are ignored, so it keeps waiting.
	 */
	void waitForRender() {

		waitForSurface();

		surfaceView.queueEvent(new GlInitTask(this));

		while (!game.glReady) {

			try {
				synchronized (this) {
					wait(150);
				}
			} catch (InterruptedException e) {

			}
		}

	}

	// stores a touch only in the states that handle touch input
	public void queueTouch(float x, float y) {
		// Touch-up is recorded in every state by onTouchUp, so touchReleased can stay set until a
		// touch-handling state or resetInput clears it.
		if (game.state == 1
				|| game.state == 7
				|| game.state == 13
				|| game.state == 15
				|| game.state == 18) {
			inputX = x;
			inputY = y;
			hasTouch = true;
		}
	}

	public void onBackPressed() {
		game.hudRenderer.onBackKey(game.state);
	}

	/**
	 * Each touch-handling state clears touchReleased after passing the release to the HUD, so
	 * every release is delivered once.
	 */
	public void onTouchUp(float x, float y) {
		hasTouch = false;
		touchReleased = true;
		inputX = x;
		inputY = y;
	}

	void pause() {
		// updateWorld sleeps in one-second steps for as long as the state is 2 or 6.
		game.changeState(2);
		hasTouch = false;
	}

	public void resetInput() {
		pauseRequested = false;
		hasTouch = false;
		touchReleased = false;
	}

	void resume() {

		resetInput();

		// Zeroing lastFrameTime makes the first frame after resume use the nominal 16.7 ms instead
		// of the length of the pause. The loop in run returns when it sees state 3.
		game.isReady();

		/* ready to next loop */
		lastFrameTime = 0;
		game.changeState(3);
	}

	void updateWorld() {
		/**
		 * 
		 * reset effects cache array...
		 * 
		 * 
		 */
		activeEffects = game.stage.renderList;

		// ship.gravity is set to the same scroll distance that is passed to the scene renderer.
		scrollDistance = frameDelta * game.ship.speedScale;

		game.cameraController.update(-scrollDistance);
		game.sceneRenderer.scroll(game.ship.gravity = scrollDistance);

		/**
		 * reset the particle counter and the effects counters
		 * 
		 * 
		 */
		particleCount = 0;
		enemyCount = 0;
		shotCount = 0;
		comboCount = 0;
		effectCount = 0;
		obstacleCount = 0;

		// reset combo count
		comboCount = 0;

		/**
		 * 
		 * Reset world point lights count...
		 * 
		 */

		PointLights.reset();

		// Shaders receive this as their time uniform; with frameDelta 1 it advances 0.007 per
		// frame.
		MainRenderer.time += frameDelta * 0.007;

		// Maps eye y 500 to 0 and each further 200 to 1. For example, eye y 700 gives 1, so
		// trailOffset is (1 + 2) * 18 = 54.
		float segmentPos = (game.cameraController.eyePosition[1] - 500) / 200;

		game.ship.trailOffset = (segmentPos + 2.0f) * 18;

		game.ship.underAttack = false;

		game.ship.shieldDrain = frameDelta;

		MapObject effect = null;

		// Every map object is visited, so each slot in stage.renderList must be non-null.
		for (int i = 0; i < activeEffects.length; i++) {

			effect = activeEffects[i];

			effect.cullAndQueue(frameDelta, game.cameraController);
		}

		// The ship moves by frameScale scaled by difficulty, not by frameDelta, so combo slow
		// motion does not slow the ship.
		game.ship.update(frameScale * GameManager.getDifficultyScale(),
				frameDelta,
				game.cameraController);

		/**
		 * 
		 * Shoot enemies...
		 * 
		 * 
		 */

		for (int enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {

			// Tests every enemy against every shot, skipping enemies whose canAct is false.
			for (int shotIndex = 0; shotIndex < shotCount; shotIndex++) {

				if (enemies[enemyIndex].canAct()
						&& shots[shotIndex].collidesWithBox(enemies[enemyIndex])) {

					shots[shotIndex].killIfEmpty();
				}

			}
		}

		/**
		 * 
		 * 
		 * shot obstacles...
		 * 
		 * 
		 */

		for (int obstacleIndex = 0; obstacleIndex < obstacleCount; obstacleIndex++) {

			// Obstacles are only checked while the camera eye z is below their top (posZ +
			// height). An obstacle that collides with none of the first effectCount effects starts
			// falling.
			if (game.cameraController.eyePosition[2] < obstacles[obstacleIndex].posZ + obstacles[obstacleIndex].height) {

				boolean shotDidHitSomething = false;

				for (int shotIndex = 0; shotIndex < effectCount; shotIndex++) {

					if (obstacles[obstacleIndex].collides(effects[shotIndex])) {

						shotDidHitSomething = true;

						break;
					}

				}

				if (!shotDidHitSomething) {

					obstacles[obstacleIndex].startFall();
				}

			}
		}

		/**
		 * 
		 * Particle collisions...
		 * 
		 * 
		 */

		int startIndex = 1;

		float overlap;
		// Visits each unordered pair once, because startIndex is always i + 1.
		for (int i = 0; i < particleCount - 1; i++) {
			for (int j = startIndex; j < particleCount; j++) {

				overlap = particles[i].overlap(particles[j]);

				if (overlap > 0) {

					// play it...
					GameManager.soundEngine.playWobble(SoundId.ROCKCLUNK);

					Rock particleA = particles[i];
					Rock particleB = particles[j];

					float particleSpeed = (float) Math.sqrt(particleA.velocity[0] * particleA.velocity[0]
							+ particleA.velocity[2] * particleA.velocity[2]);

					tempVector.dx = particleA.posX - particleB.posX;
					tempVector.dy = particleA.posZ - particleB.posZ;
					tempVector.normalize();

					// Both rocks are moved by the overlap in opposite directions along their
					// horizontal separation. Both then take rock A's horizontal speed, pointing
					// away from each other. For example, with A at x 1, B at x 0, overlap 0.2 and
					// A's speed 3, A moves to 1.2 with vx 3, and B moves to -0.2 with vx -3.
					particleA.translate(tempVector.dx * overlap,
							0.0f,
							tempVector.dy * overlap);
					particleB.translate(-tempVector.dx * overlap,
							0.0f,
							-tempVector.dy * overlap);

					particleA.velocity[0] = tempVector.dx * particleSpeed;
					particleA.velocity[2] = tempVector.dy * particleSpeed;

					particleB.velocity[0] = -tempVector.dx * particleSpeed;
					particleB.velocity[2] = -tempVector.dy * particleSpeed;
				}

			}
			startIndex++;
		}

		/**
		 * 
		 * 
		 * Ended collisions section ...
		 * 
		 */

		while (game.state == 2
				|| game.state == 6) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

			Log.w(logTag, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!PAUSING + mGame.mGameState="
					+ game.state);
		}

		// Asks for a frame, then waits for the current tick before advancing, which paces the loop
		// to the renderer.
		surfaceView.requestRender();
		game.waitUntil(elapsedTicks);
		++elapsedTicks;
	}

	void waitForSurface() {
		while (!game.getRenderer().surfaceReady) {
			try {
				synchronized (this) {
					wait(50);
				}
			} catch (InterruptedException e) {

			}
		}
	}

	@Override
	public void run() {
		// The sound engine is created before the state changes, because the frame loop uses it
		// every iteration.
		GameManager.soundEngine = new SoundEngine(context);
		GameManager.soundEngine.setEnabled(game.settings.isSoundEnabled());

		renderer.game = game;
		// In state 10 the renderer clears to white while the surface and GL resources are
		// prepared.
		game.changeState(10);

		waitForSurface();

		// The order matters: the surface must be ready before the GL context setup, and GL items
		// must be ready before state 0 and the first level load.
		game.onGlContextCreated();

		waitForRender();

		game.changeState(0);

		surfaceView.requestRender();

		new Thread(GameManager.soundEngine).start();

		startLevel(game.settings.getSelectedLevel(),
				7,
				StartMode.LOAD_GAME);

		createGooglePlayServices();

		while (true) {
			long currentTime = SystemClock.elapsedRealtime();
			// The first frame, and the first frame after resume, assume one nominal 60 fps
			// frame.
			if (lastFrameTime == 0)
				frameTimeMs = 16.7f;
			else
				frameTimeMs = currentTime
						- lastFrameTime;

			lastFrameTime = currentTime;

			// 16.7 ms is one frame at 60 fps
			frameScale = Math.min(2.0f, frameTimeMs / 16.7f);

			frameDelta = frameScale * GameManager.scale;

			// slow motion while a combo is running and the screen is not touched
			if (!hasTouch
					&& comboCount > 0
					&& 1 == game.state
					&& game.stageIndex != Difficulty.noSlowdownStage) {

				// For example, a frameDelta of 1 becomes 0.2, and sound playback is slowed to
				// match; the noSlowdownStage stage is exempt.
				frameDelta *= 0.2f;
				GameManager.soundEngine.playbackSpeed = 0.2f;

			} else {
				GameManager.soundEngine.playbackSpeed = 1;
			}

			GameManager.soundEngine.updateFade(frameDelta, game.state);

			// Cases ending in continue skip the tail of the loop, because updateWorld already
			// renders and waits. Only states 0 and 15 break out to the tail, and state 3 ends the
			// thread.
			switch (game.state) {

			case 0:

				break;

			case 1:

				game.ship.volleyReady = false;

				if (touchReleased) {

					game.hudRenderer.onTouchUp(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

					touchReleased = false;
				}

				// Resetting requestedState to -1 makes this switch to state 13 fire only once.
				if (game.requestedState == 13) {

					game.changeState(13);

					game.hudRenderer.setTouchEnabled(false);

					game.requestedState = -1;

					continue;
				}

				// A touch the HUD did not consume steers the ship toward the touched point and
				// enables firing.
				if (hasTouch) {

					if (!game.hudRenderer.onTouchDown(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight)) {

						touchX = inputX;
						touchY = inputY;

						handleTouchCamera(touchX, touchY);

						game.ship.volleyReady = true;
					}

				} else {
					game.hudRenderer.setTouchEnabled(true);
				}

				if (pauseRequested) {
					pauseRequested = false;
				}

				game.stage.update(game.cameraController.eyePosition[2]);

				updateWorld();

				continue;

			case 3:

				return;

			// While the timer stays negative, onTargetReached is called on every frame until the
			// state changes.
			case 4:

				game.decrementTimer(frameDelta);

				game.ship.volleyReady = false;

				updateWorld();

				if (game.getTimer() < 0) {

					game.onTargetReached();
				}

				continue;

			case 5:

				game.updateCamera(frameDelta);

				updateWorld();

				continue;

			case 7:

				updateWorld();

				if (hasTouch) {
					game.hudRenderer.onTouchDown(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);
				} else if (touchReleased) {
					game.hudRenderer.onTouchUp(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

					touchReleased = false;
				}

				continue;

			case 9:

				game.ship.volleyReady = false;

				game.updateCameraDescent(scrollDistance);

				updateWorld();

				continue;

			case 11:

				game.ship.volleyReady = false;

				game.decrementTimer(frameDelta);

				if (game.getTimer() < 0) {

					startLevel(game.settings.getSelectedLevel(),
							7,
							StartMode.LOAD_GAME);

					continue;
				}

				updateWorld();

				continue;

			case 13:

				updateWorld();

				if (touchReleased) {
					game.hudRenderer.onTouchUp(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

					touchReleased = false;

				} else if (hasTouch) {

					game.hudRenderer.onTouchDown(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

				}

				continue;

			// In the shop, a release is a tap and the pending longPress is a move. While the
			// finger is down, the shop's onTouchUp is called every frame.
			case 15:

				if (touchReleased) {

					game.hudRenderer.shop.onTap(inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

					touchReleased = false;

				} else if (longPress) {

					game.hudRenderer.shop.onTouchMove(inputX, inputY, game.viewWidth, game.viewHeight);

					longPress = false;
				}

				if (hasTouch) {

					game.hudRenderer.shop.onTouchUp(
							inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);
				}

				game.hudRenderer.shop.update();

				break;

			// States 17 and 21 behave the same: after the countdown they restart the current stage
			// from the last checkpoint in start state 22.
			case 17:

				game.ship.volleyReady = false;

				game.decrementTimer(frameDelta);

				if (game.getTimer() < 0) {

					startLevel(game.getCurrentStageIndex(),
							22,
							StartMode.RESTART_LAST_CHECKPOINT);

					continue;
				}

				updateWorld();

				continue;

			case 18:

				if (hasTouch) {

					game.hudRenderer.saveContinuePanel.onHover(inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

				} else if (touchReleased) {

					game.hudRenderer.saveContinuePanel.onClick(inputX,
							inputY,
							game.viewWidth,
							game.viewHeight);

					touchReleased = false;
				}

				game.ship.volleyReady = false;

				updateWorld();

				continue;

			case 19:

				updateGameOver();

				continue;

			case 20:

				updateLoadingState();

				continue;

			case 21:

				game.ship.volleyReady = false;

				game.decrementTimer(frameDelta);

				if (game.getTimer() < 0) {

					startLevel(game.getCurrentStageIndex(),
							22,
							StartMode.RESTART_LAST_CHECKPOINT);

					continue;
				}

				updateWorld();

				continue;

			default:

				continue;
			}

			// Reached only by states 0 and 15, which scroll the scene by the last scrollDistance
			// and pace themselves here.
			game.sceneRenderer.scroll(scrollDistance);

			surfaceView.requestRender();

			game.waitUntil(elapsedTicks);
			++elapsedTicks;
		}

	}

}
