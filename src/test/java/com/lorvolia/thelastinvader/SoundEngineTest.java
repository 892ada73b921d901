/*
 * Tests a SoundEngine built on the Robolectric application by calling its methods directly and
 * reading Robolectric's shadows for playbacks, volumes and positions. setUp gives every music
 * resource a 180 s track, enables the engine, runs it on the test thread and counts listener calls
 * by index. The tests cover sound effects before and after loading, the switch from intro to world
 * music with its fade steps, and saving and restoring the world track position.
 */
package com.lorvolia.thelastinvader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {

    private SoundEngine engine;
    /**
     * Calls to the listener, counted by index: index 1 goes up after loadWorldMusic, and index 0
     * goes up when a fade-out ends.
     */
    private final int[] options = new int[2];

    @Before
    public void setUp() {
        // The host plays a 180 s track for every music resource.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        engine = new SoundEngine(RuntimeEnvironment.getApplication());
        engine.setEnabled(true);
        // run() is called on the test thread, so soundPool and the music players exist before any
        // test uses them.
        engine.run();
        engine.setListener(i -> options[i]++);
    }

    private List<ShadowSoundPool.Playback> played(int res) {
        return shadowOf(engine.soundPool).getResourcePlaybacks(res);
    }

    @Test
    public void effectsPlayOnceLoadedSlowedInSlowMotionAndSilentWhenMuted() {
        ShadowSoundPool pool = shadowOf(engine.soundPool);
        // Until the pool reports the effect as loaded, playSound returns -1.
        assertEquals(-1, engine.playSound(SoundId.FIRE));
        pool.notifyResourceLoaded(R.raw.fire, true);
        // Both effects are marked loaded, and the main looper is idled before ready is expected.
        pool.notifyResourceLoaded(R.raw.notavailable, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.ready);

        // This gives four recorded playbacks: a normal one, one at playbackSpeed 0.2, a
        // playSoundFull that keeps rate 1 despite that speed, and one after muting at volume 0.
        engine.playSound(SoundId.FIRE);
        engine.playbackSpeed = 0.2f;
        engine.playSound(SoundId.FIRE);
        engine.playSoundFull(SoundId.FIRE);
        engine.toggleEnabled();
        engine.playSound(SoundId.FIRE);

        List<ShadowSoundPool.Playback> p = played(R.raw.fire);
        assertEquals(4, p.size());
        assertEquals(1f, p.get(0).rate, 0);
        assertEquals(0.1f, p.get(0).leftVolume, 1e-6);
        assertEquals(0.2f, p.get(1).rate, 0);
        assertEquals(1f, p.get(2).rate, 0);
        assertEquals(0f, p.get(3).leftVolume, 0);
        assertFalse(engine.isEnabled());
    }

    @Test
    public void introCutsToWorldTrackWhichFadesInAndOutToTheListener() {
        engine.switchToIntro();
        assertTrue(engine.introMusic.isPlaying());
        assertEquals(1f, shadowOf(engine.introMusic).getLeftVolume(), 1e-4);

        engine.loadWorldMusic(0);
        assertEquals(1, options[1]);
        engine.switchToWorld();
        assertFalse(engine.introMusic.isPlaying());
        assertTrue(engine.worldMusic.isPlaying());
        for (int i = 0; i < 9; i++) engine.updateFade(1, 1);
        assertEquals(FadeState.FADEIN, engine.fadeState);
        // level 900 on the log curve: 1 - ln(100) / ln(999)
        assertEquals(0.333f, shadowOf(engine.worldMusic).getLeftVolume(), 1e-3);
        // The tenth step ends FADEIN and leaves the track at full volume.
        engine.updateFade(1, 1);
        assertEquals(FadeState.NORMAL, engine.fadeState);
        assertEquals(1f, shadowOf(engine.worldMusic).getLeftVolume(), 1e-4);

        engine.startFadeOut();
        int calls = 0;
        while (engine.fadeState == FadeState.FADEOUT) {
            engine.updateFade(1, 1);
            calls++;
        }
        // It takes 317 fade steps of (1, 1) to leave FADEOUT, after which the listener's index 0
        // has fired once and the track is paused at volume 0.
        assertEquals(317, calls);
        assertEquals(1, options[0]);
        assertFalse(engine.worldMusic.isPlaying());
        assertEquals(0f, shadowOf(engine.worldMusic).getLeftVolume(), 0);

        engine.resumeMusic();
        assertTrue(engine.worldMusic.isPlaying());
    }

    @Test
    public void checkpointRestartSeeksToSavedPositionKeptFifteenSecondsFromTheEnd() {
        engine.loadWorldMusic(1);
        engine.switchToWorld();
        // With a 180000 ms track, fifteen seconds from the end is 165000, so a saved 170000 is
        // pulled back to 165000.
        shadowOf(engine.worldMusic).setCurrentPosition(170000);
        engine.savePosition();
        engine.pauseAll();

        engine.fadeInWorld(true);
        engine.playWorld();
        // The seek takes effect only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(165000, engine.worldMusic.getCurrentPosition());
        engine.updateFade(1, 1);
        assertEquals(6f, engine.worldVolume, 0);
    }

    @Test
    public void checkpointWhileTheNextWorldTrackLoadsWaitsForIt() throws InterruptedException {
        engine.loadWorldMusic(0);
        engine.switchToWorld();
        CountDownLatch preparing = new CountDownLatch(1);
        // The next track takes a moment to prepare, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            preparing.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        engine.loadWorldAsync(1);
        // The wait makes sure loading has started before savePosition, and the test expects
        // currentWorld to read 1 afterwards.
        assertTrue(preparing.await(5, TimeUnit.SECONDS));
        engine.savePosition();
        assertEquals(1, engine.currentWorld);
    }
}
