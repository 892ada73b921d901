/*
 * Plays the game's audio in two ways: short effects go through one SoundPool, each wrapped in a
 * SoundEffect keyed by SoundId, while the intro and per-world music each use a MediaPlayer. A
 * background run() either loads the effects plus the intro track (mode 0, the default) or swaps in
 * a world track (mode 1, set by loadWorldAsync). Effects become playable only once onLoadComplete
 * flags them, and ready turns true when the NOTAVAILABLE sample, loaded last, completes. Music
 * levels live on a 0 to 999 scale that updateFade steps for fades and applyVolume maps to a
 * logarithmic player gain times the master volume.
 */
package com.lorvolia.thelastinvader;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.lorvolia.thelastinvader.event.OptionListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoundEngine implements SoundPool.OnLoadCompleteListener,MediaPlayer.OnErrorListener,Runnable,
        MediaPlayer.OnCompletionListener {

    /**
     * Scans the SoundId constants comparing toString() with name and returns null rather than
     * throwing when nothing matches, so callers must check for null.
     */
    public static SoundId fromName(String name) {

        final Set<SoundId> names = EnumSet.allOf(SoundId.class);

        for (SoundId soundId : names)
            if (soundId.toString().equals(name))
                return soundId;

        return null;
    }


    /**
     * Handed to SoundEffect through its static setSoundPool in the constructor.
     */
    SoundPool soundPool;
    Context context;
    /**
     * Master gain from 0 to 1 that applyVolume multiplies into the music gain; setEnabled sets it
     * to 1 or 0.
     */
    public float volume;
    /**
     * Receives onOption(1) when a world track finishes loading and onOption(0) when a fade-out
     * completes.
     */
    OptionListener listener;

    MediaPlayer introMusic, worldMusic;
    public final float baseVolume = 0.85f;

    /**
     * Position in milliseconds stored by savePosition and sought to by fadeInWorld(true).
     */
    int savedPosition;
    /**
     * 999 is full level on the music scale; logFullVolume is the log of that top, so applyVolume
     * can normalise to 1.
     */
    public float worldVolume = 999;
    static final float logFullVolume = (float)Math.log(999);
    private float introVolume = 999;

    /**
     * Only a value of 1 lets updateFade restart world music in the NORMAL state.
     */
    public float playbackSpeed = 1.0f;

    FadeState fadeState = FadeState.NORMAL;

    /**
     * True from API 23 on, where the world track's playback rate can be changed.
     */
    private boolean pitchEnabled = false;
    PlaybackParams playbackParams;

    /**
     * Remembers which track resumeMusic should start again.
     */
    GameState musicState = GameState.NONE;
    /** only works for API level 23 or higher */
    @TargetApi(23)
    private void applyPlaybackRate(float rate) {
        // Pitch and speed get the same factor, so a rate of 1 restores normal playback.
        playbackParams.setPitch(rate);
        playbackParams.setSpeed(rate);
        worldMusic.setPlaybackParams(playbackParams);
    }


    /**
     * Maps SoundId to its SoundEffect; onLoadComplete searches its values to enable the one whose
     * pool id loaded.
     */
    HashMap loadedSounds;

    public SoundEngine(Context context)
    {

        this.context = context;
        loadedSounds = new HashMap<SoundId,SoundEffect>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most 14 effect streams play at once; the pre-Lollipop branch passes the same
            // limit.
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(14).build();
        } else
            soundPool = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);


        SoundEffect.setSoundPool(soundPool);

        // PlaybackParams exists only from API 23, so on older devices pitchEnabled stays false,
        // playbackParams stays null and switchToWorld skips applyPlaybackRate.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pitchEnabled = true;
            playbackParams = new PlaybackParams();
            playbackParams.setSpeed(1);
            playbackParams.setPitch(1);

        }


    }

    /**
     * Maps a 0 to 999 level to a gain of max(1 − ln(1000 − vol)/ln 999, 0): 999 gives 1, 900 about
     * 0.33, 500 about 0.10, and 0 clamps to 0, so most audible change sits near the top of the
     * scale. The level is also recorded in musicLevel for setVolume.
     */
    private void applyVolume(MediaPlayer mp,float vol)
    {
        musicLevel = vol;
        // log of 0 is undefined, so the scale is shifted by one before taking the log
        // dividing by the log scale gives us a fraction of full volume (silence=0, full=1)
        float fullVolFraction =  Math.max(1 - (float) (Math.log(999 - (vol - 1)) / logFullVolume), 0);
        // scale by the master volume
        fullVolFraction *= volume;
        mp.setVolume(fullVolFraction,fullVolFraction);
    }

    /**
     * Pool id of the NOTAVAILABLE sample, read by onLoadComplete on the pool's callback; -1 until
     * loadSound assigns it.
     */
    private volatile int readySoundId = -1;
    /**
     * Set once the last-loaded sample finishes loading.
     */
    volatile boolean ready = false;
    /**
     * Last level passed to applyVolume for either player; setVolume reapplies it to both.
     */
    float musicLevel;
    int currentWorld = -1;

    boolean silent = false;

    /**
     * run() loads this looping intro after the effects and before setting initialized.
     */
    private void loadIntroMusic()
    {
        introMusic = MediaPlayer.create(context,R.raw.intromusic);
        introMusic.setOnErrorListener(this);
        applyVolume(introMusic,introVolume);
        introMusic.setLooping(true);
    }

    /**
     * Starts the intro without touching its volume or position, so it resumes where pauseAll left
     * it.
     */
    private void playIntro() {introMusic.start();}

    /**
     * soundId must be one loadAllSounds registered; returns -1 until onLoadComplete has enabled
     * the effect, otherwise whatever SoundEffect.play returns.
     */
    public int playSound(SoundId soundId)
    {

        SoundEffect sound = ((SoundEffect) loadedSounds.get(soundId));
        if (!sound.enabled) {
            Log.e("CpSoundEngine", "Sound not loaded: " + soundId);
            return -1;
        }
        return sound.play();
    }

    /**
     * Like playSound but plays at the given rate through SoundEffect.playWithRate.
     */
    public int playSound(SoundId soundId,float playbackSpeed)
    {

        SoundEffect sound = ((SoundEffect) loadedSounds.get(soundId));
        if (!sound.enabled) {
            Log.e("CpSoundEngine", "Sound not loaded: " + soundId);
            return -1;
        }
        return sound.playWithRate(playbackSpeed);
    }

    /**
     * Uses one volume for both the left and right channels.
     */
    int loadSound(SoundId soundid,int resource,float volume)
    {
        return loadSound(soundid,resource,volume,volume);
    }

    /**
     * Level added per updateFade call during FADEIN: at the 100 set by switchToWorld, 0 passes 999
     * on the tenth call, while the 6 set by fadeInWorld takes 167 calls; a finished fade-in resets
     * it to 100.
     */
    float fadeStep = 100;

    /**
     * Synchronized like onLoadComplete, so a load that finishes early waits until the SoundEffect
     * for its id is in the map.
     */
    synchronized int loadSound(SoundId soundid,int resource,float lvolume,float rvolume)
    {
        int id = soundPool.load(context, resource, 1);
        // An id of 0 is only logged; the entry is stored anyway.
        if (id == 0) {
            Log.e("CpSoundEngine", "soundid=0, " + soundid);
        }
        loadedSounds.put(soundid,new SoundEffect(id,soundid,this,lvolume,rvolume));
        // Set under the lock, so onLoadComplete cannot see the id before it is known.
        if (soundid == SoundId.NOTAVAILABLE) readySoundId = id;
        return id;
    }
    /**
     * Clears whichever listener is set; the argument is not compared.
     */
    public void clearListener(OptionListener listener)
    {
        this.listener = null;
    }
    /**
     * The new master volume takes effect at once on each loaded player, reapplied at musicLevel.
     */
    void setVolume(float vol)
    {
        volume = vol;
        if (introMusic != null)
            applyVolume(introMusic,musicLevel);
        if (worldMusic != null)
            applyVolume(worldMusic,musicLevel);
    }

    boolean initialized = false;
    boolean enabled = true;
    /**
     * Each call moves a fade one step, so fade length is counted in calls. FADEOUT and FADEIN
     * dereference both players, so worldMusic and introMusic must be loaded before either state is
     * set.
     */
    public synchronized void updateFade(float deltaTime, int gameState) {
        MediaPlayer mp;
        float vol = 0;
        switch (fadeState)
        {
            case FADEOUT:
                // A stopped world track drops straight to 0, so this call ends the fade.
                if (!worldMusic.isPlaying()) worldVolume = 0;
                worldVolume -= 3;
                // Stepping down 3 from 999 falls below 50 on the 317th call; then both players
                // pause and the listener gets onOption(0).
                if (worldVolume < 50) {
                    worldVolume = 0;
                    pauseAll();
                    fadeState = FadeState.NORMAL;
                    if (this.listener != null)
                        listener.onOption(0);
                }
                applyVolume(worldMusic,worldVolume);
                // When the intro is playing it fades too, and its level rather than the world's is
                // applied after the switch; otherwise only the world level set above changes.
                if (introMusic.isPlaying()) {
                    introVolume -= 3;
                    if (introVolume < 50) {
                        introVolume = 0;
                        pauseAll();
                        fadeState = FadeState.NORMAL;
                    }
                    mp = introMusic;
                    vol = introVolume;
                    break;
                }
                return;
            case FADEIN:
                if (worldMusic.isPlaying())
                {
                    worldVolume +=fadeStep;
                    // Overshoot is clamped to 999, which also ends the fade and restores the
                    // default step.
                    if (worldVolume > 999)
                    {
                        worldVolume = 999;
                        fadeState = FadeState.NORMAL;
                        fadeStep=100;
                    }
                    mp = worldMusic;
                    vol = worldVolume;
                    break;
                }
                // Reached only when the world track is not playing.
                if (introMusic.isPlaying()) {
                    introVolume += fadeStep;
                    if (introVolume > 999) {
                        introVolume = 999;
                        fadeState = FadeState.NORMAL;
                        fadeStep = 100;
                    }
                    mp = introMusic;
                    vol = introVolume;
                    break;
                }
                return;
            case NORMAL:
                // In the normal state the world track restarts only while gameState is 1, it has
                // not run to its end, speed is 1 and pitch control is unavailable.
                if (worldMusic == null || gameState != 1) return;
                                if (!worldMusic.isPlaying()&&!pitchEnabled && playbackSpeed == 1
                  && !worldFinished)
                worldMusic.start();
                return;
            // LOADING, set while loadWorldMusic swaps tracks, does nothing here.
            default:
                return;
        }
            applyVolume(mp,vol);
    }

    public synchronized void loadWorldMusic(int id)
    {
        // Asking for the world already loaded does nothing, so the current track keeps its
        // position.
        if (id == currentWorld) return;
        // The other methods that use worldMusic are synchronized too, so none of them meets it
        // released or null while it is replaced.
        this.fadeState = FadeState.LOADING;
        // The old player is reset and released before the new one is created.
        if (worldMusic != null)
        {
            worldMusic.reset();
            worldMusic.release();
            worldMusic = null;
        }
        System.gc();
        // Looks up the raw resource by name with a one-based number: world 0 loads world1music.
        int resid = context.getResources().getIdentifier("world"+(id+1)+"music", "raw", context.getPackageName());
        worldMusic = MediaPlayer.create(context,resid);
        worldMusic.setOnCompletionListener(this);
        worldMusic.setOnErrorListener(this);

        currentWorld = id;

        // NORMAL is restored before the listener hears onOption(1), so a fade the callback starts
        // is not overwritten.
        this.fadeState = FadeState.NORMAL;
        if (listener != null) listener.onOption(1);


    }
    public void stopSound(SoundId id,int streamid)
    {
        // Ignored until the effect has loaded.
        if (!((SoundEffect) loadedSounds.get(id)).enabled) return;
        ((SoundEffect) loadedSounds.get(id)).stopStream(streamid);
    }
    public void setListener(OptionListener listener) {

        this.listener = listener;
    }

    /**
     * Muting sets the master volume to 0 instead of pausing, so music keeps its position.
     */
    public void setEnabled(boolean enabled) {
        this.enabled =enabled;
        setVolume(enabled ? 1.0f : 0.0f);
    }
    public boolean isEnabled() { return enabled;}
    public void toggleEnabled() {setEnabled(!enabled);}
    public void pauseWorld()
    {
        // Needs a loaded world track; pauseAll checks for null before calling this.
        if (worldMusic.isPlaying()) worldMusic.pause();
    }

    public void startFadeOut()
    {
        // updateFade then lowers the levels by 3 per call until the music pauses.
        fadeState = FadeState.FADEOUT;
    }
    private boolean worldFinished = false;

    int mode;
    private int pendingWorld;

    /**
     * Runs loadWorldMusic on a new thread through run(); mode and pendingWorld are fields, so a
     * second call before the thread reads them replaces the first request.
     */
    public void loadWorldAsync(int world) {
        mode = 1;
        pendingWorld = world;
        Thread t = new Thread(this);
        t.start();
    }

    public synchronized void fadeInWorld(boolean resume)
    {
        // The saved position is capped 15 s before the end: a 120000 ms track saved at 110000
        // restarts at 105000. The fade then rises from silence in steps of 6.
        if (resume) {
            if (savedPosition > (worldMusic.getDuration() - 15000))
                savedPosition = worldMusic.getDuration() - 15000;
            worldMusic.seekTo(savedPosition);
        }
        fadeStep = 6;
        worldVolume = 0;
        fadeState = FadeState.FADEIN;
    }

    /**
     * Plays at rate 1 whatever playbackSpeed holds.
     */
    public final int playSoundFull(SoundId id)
    {
        SoundEffect sound = ((SoundEffect) loadedSounds.get(id));
        if (!sound.enabled) {
            Log.e("CpSoundEngine", "Sound not loaded: " + id);
            return -1;
        }
        return ((SoundEffect) loadedSounds.get(id)).playWithRate(1.0f);
    }

    public int playWobble(SoundId id)
    {
        SoundEffect sound = ((SoundEffect) loadedSounds.get(id));
        // Returns -1 without logging while the effect is unloaded.
        if (!sound.enabled) return -1;
        return ((SoundEffect) loadedSounds.get(id)).playWobble();

    }

    /**
     * NOTAVAILABLE goes last; its completion is the one that sets ready.
     */
    void loadAllSounds()
    {

        loadSound(SoundId.BUTTONPUSH,R.raw.buttonpush,0.5f);
        loadSound(SoundId.BUTTONPUSH2,R.raw.buttonpush2,0.5f);
        loadSound(SoundId.FIRE,R.raw.fire,0.10f);
        loadSound(SoundId.HITENEMY,R.raw.hitenemy,0.40f * 0.8f);
        loadSound(SoundId.HITBALLENEMY,R.raw.hitballenemy,0.60f * 0.8f);
        loadSound(SoundId.HITENEMY_INDESTRUCTIBLE,R.raw.hitenemyindestructible,0.30f * 0.8f);
        loadSound(SoundId.EXPLODE,R.raw.enemyexplode,0.3f,0.3f);
        loadSound(SoundId.SHIPEXPLODE,R.raw.shipexplode,1f,1f);
        loadSound(SoundId.SHIPDAMAGE,R.raw.shipdamage,0.8f,0.8f);
        loadSound(SoundId.SCOREBONUS,R.raw.scorebonus,0.8f);
        loadSound(SoundId.DOOR,R.raw.doorloop,0.80f * 0.8f);

        loadSound(SoundId.ENEMYBULLET0,R.raw.enemybullet0,0.9f);
        loadSound(SoundId.ENEMYBULLET1,R.raw.enemybullet1,0.8f);
        loadSound(SoundId.ENEMYBULLET2,R.raw.enemybullet2,0.4f);
        loadSound(SoundId.ENEMYBULLET3,R.raw.enemybullet3,0.9f);
        loadSound(SoundId.HITROCK,R.raw.hitrock,0.2f);
        loadSound(SoundId.MOVEABLEBLOCK,R.raw.moveableblock,0.2f);
        loadSound(SoundId.POWERUP_COLLECT,R.raw.powerup,0.8f);
        loadSound(SoundId.POWERUP_COLLECT_COIN,R.raw.powerupcoin,1.0f);
        loadSound(SoundId.POWERUP_EXPLODENUKE,R.raw.explodenuke,0.9f);
        loadSound(SoundId.POWERUP_SLOWMOTION,R.raw.slowmotion,0.9f);
        loadSound(SoundId.FORCEFIELD_ON,R.raw.forcefieldclickon,0.4f);
        loadSound(SoundId.FORCEFIELD_SHUTDOWN,R.raw.forcefieldshutdown,0.5f);
        loadSound(SoundId.WINDRUSHSOUND,R.raw.windrush,0.4f);
        loadSound(SoundId.LIGHTNING,R.raw.lightningstrike,0.8f);
        loadSound(SoundId.CRYSTAL,R.raw.crystal,0.8f);
        loadSound(SoundId.FREEZE,R.raw.freeze,0.8f);
        loadSound(SoundId.FLYBY,R.raw.flyby,0.4f);
        loadSound(SoundId.SWOOP,R.raw.swoop,0.45f);
        loadSound(SoundId.HITENEMYBIG,R.raw.hitenemybig,0.6f);
        loadSound(SoundId.CLOAK,R.raw.cloak,0.7f);
        loadSound(SoundId.UNCLOAK,R.raw.uncloak,0.7f);
        loadSound(SoundId.CREATOR,R.raw.creator,0.9f);
        loadSound(SoundId.SWOOSH,R.raw.swoosh,0.3f);
        loadSound(SoundId.ROCKCLUNK,R.raw.rockclunk,0.9f);
        loadSound(SoundId.ENEMYBULLET4,R.raw.enemybullet4,0.2f);
        loadSound(SoundId.ENEMYBULLET10,R.raw.enemybullet10,0.2f);
        loadSound(SoundId.ENEMYSHIELDHIT,R.raw.enemyshieldhit,0.4f);
        loadSound(SoundId.ENEMYBULLETDISK,R.raw.enemybulletdisk,0.8f);
        loadSound(SoundId.EGGCRACK,R.raw.eggcrack,0.6f);
        loadSound(SoundId.ENEMYBULLETFIRE,R.raw.enemybulletfire,0.5f);
        loadSound(SoundId.ROCKDOOROPEN,R.raw.rockdooropen,0.60f);
        loadSound(SoundId.DOORCLUNK,R.raw.doorclunk,0.8f);
        loadSound(SoundId.FIREBULLET2,R.raw.firebullet2,0.4f);
        loadSound(SoundId.NOTAVAILABLE,R.raw.notavailable,0.8f);

    }
    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion, which marks a failing world track as finished.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("CpSoundEngine","Error in : "+mp+", "+what+", "+extra);
        return false;
    }
    public void stopSound(int streamId) {
        soundPool.stop(streamId);
    }

    public synchronized void pauseAll() {
        if (introMusic != null) introMusic.pause();

        if (worldMusic != null) pauseWorld();
    }

    public synchronized void switchToIntro()
    {
        // Does nothing until run() has loaded the intro; the intro is rewound only if it was
        // stopped or paused, and starts at full level with no fade.
        if (!initialized) return;
        if (worldMusic != null && worldMusic.isPlaying()) worldMusic.pause();
        if (!introMusic.isPlaying()) introMusic.seekTo(0);
        fadeState = FadeState.NORMAL;
        introVolume = 999;
        applyVolume(introMusic,introVolume);
        introMusic.start();
        musicState = GameState.INTRO;
    }

    /**
     * Needs a loaded world track. One not already playing starts from 0 at silence and unlooped so
     * onCompletion can fire, then FADEIN raises it 100 per updateFade call.
     */
    public synchronized void switchToWorld()
    {
        if (initialized && introMusic != null && introMusic.isPlaying()) introMusic.pause();
        if (!worldMusic.isPlaying()) {
        worldVolume = 0;
        applyVolume(worldMusic,worldVolume);
                worldMusic.seekTo(0);
                worldMusic.start();
            worldMusic.setLooping(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                applyPlaybackRate(1);
        }
        fadeStep = 100;
        fadeState = FadeState.FADEIN;
        worldFinished = false;
        musicState = GameState.WORLD;
    }

    public synchronized void resumeMusic() {

        // Starts whichever track switchToIntro or switchToWorld last chose; nothing plays if
        // neither has run.
        if (musicState == GameState.WORLD) playWorld();
        else
            if (musicState == GameState.INTRO) playIntro();
    }

    public synchronized void playWorld() {

        worldMusic.start();
    }


    public synchronized void savePosition() {
        // Kept for a later fadeInWorld(true).
        this.savedPosition = worldMusic.getCurrentPosition();
    }



    @Override
    public synchronized void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // Linear search for the effect whose pool id matches; the break enables only the first
        // match.
        Set set = loadedSounds.entrySet();
        Iterator i = set.iterator();
        while(i.hasNext()){
            Map.Entry me = (Map.Entry)i.next();
            if (((SoundEffect)me.getValue()).soundId == soundId)
            {
                ((SoundEffect)me.getValue()).enabled = true;
                break;
            }
        }
        if (soundId == readySoundId) ready = true;
    }

    @Override
    public void run() {
        // A run with mode still 0 loads the effects and intro, then sets initialized so
        // switchToIntro may proceed.
        switch (mode)
        {
            case 0:
                this.loadAllSounds();
                this.loadIntroMusic();
                initialized = true;
                break;
            case 1:
                loadWorldMusic(pendingWorld);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the world player counts; worldFinished stops updateFade from restarting it until
        // switchToWorld clears the flag.
        if (mp == worldMusic) worldFinished = true;
    }
}
