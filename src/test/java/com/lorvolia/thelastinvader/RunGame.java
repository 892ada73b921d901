package com.lorvolia.thelastinvader;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start example (README, "Start the game"): runs TheLastInvader with Robolectric as its host.
 * It does the host's part only (the audio device, the GL surface, the passing time) and prints the
 * game's state as it changes, until the main menu (state 7) stands over the loaded stage with the
 * intro music playing. Its name keeps it out of surefire's default test patterns:
 * mvn -q test -Dtest=RunGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

    @Test
    public void run() throws InterruptedException {
        start(3000, System.out);
    }

    static ActivityController<TheLastInvader> start(int frameLimit, PrintStream out) throws InterruptedException {
        // The audio device: every track has media info; loaded effects report load-complete below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ActivityController<TheLastInvader> controller = Robolectric.buildActivity(TheLastInvader.class).setup();
        TheLastInvader activity = controller.get();
        GameManager game = activity.game;
        // The GL surface: its size once, then one frame at a time while the main looper idles.
        activity.renderer.onSurfaceChanged(null, 720, 1280);
        boolean effectsLoaded = false;
        int state = Integer.MIN_VALUE;
        for (int frame = 0; frame < frameLimit; frame++) {
            // The game's sound engine, once its logic thread has made it (not one left by an earlier run).
            SoundEngine sound = GameManager.soundEngine != null && GameManager.soundEngine.context == activity
                    ? GameManager.soundEngine : null;
            if (!effectsLoaded && sound != null && sound.initialized) {
                for (Field raw : R.raw.class.getFields()) {
                    try {
                        shadowOf(sound.soundPool).notifyResourceLoaded(raw.getInt(null), true);
                    } catch (IllegalArgumentException | IllegalAccessException notAnEffect) {
                        // music, shaders and maps are not loaded into the pool
                    }
                }
                effectsLoaded = true;
            }
            frame(activity);
            boolean music = sound != null && sound.introMusic != null && sound.introMusic.isPlaying();
            if (game.state != state) {
                state = game.state;
                out.println("frame " + frame + ": state " + state);
            }
            if (state == 7 && music) {
                out.println("main menu over stage " + game.getCurrentStageIndex() + " ("
                        + game.stage.renderList.length + " objects), intro music playing");
                break;
            }
        }
        return controller;
    }

    /**
     * One frame: the surface draws as soon as the game asks for a frame (render when dirty), or
     * after 16 ms without one, then 16 ms pass on the main looper's clock.
     */
    static void frame(TheLastInvader activity) throws InterruptedException {
        frame(activity, () -> { });
    }

    /** One frame, with a look at the game's frame before it is drawn. */
    static void frame(TheLastInvader activity, Runnable beforeDraw) throws InterruptedException {
        int waited = 0;
        for (; waited < 16; waited++) {
            if (takeRenderRequest(activity.surfaceView)) {
                beforeDraw.run();
                activity.renderer.onDrawFrame(null);
                break;
            }
            Thread.sleep(1);
        }
        if (activity.game.state == 0 && waited < 16) {
            // a level loads on its own thread: a loading frame takes its full 16 ms
            Thread.sleep(16 - waited);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The view's GL thread keeps requestRender's flag, since the host has no surface for it to draw on. */
    private static boolean takeRenderRequest(GLSurfaceView view) {
        Object glThread = ReflectionHelpers.getField(view, "mGLThread");
        synchronized (ReflectionHelpers.getStaticField(GLSurfaceView.class, "sGLThreadManager")) {
            boolean requested = ReflectionHelpers.getField(glThread, "mRequestRender");
            ReflectionHelpers.setField(glThread, "mRequestRender", false);
            return requested;
        }
    }
}
