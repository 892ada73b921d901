package com.lorvolia.thelastinvader;

import android.content.Context;

import com.lorvolia.thelastinvader.mapload.SaveManager;
import com.lorvolia.thelastinvader.mapload.XmlMapLoader;

/**
 * Loads a stage on its own thread (GameManager.startLevel): the map into the stage, then the
 * level, then the start state. The start mode says what happens to the save slot around it.
 */
public class LevelLoader implements Runnable {
    Context context;
    int mapId;
    GameManager game;
    int startState;
    boolean stageChanged;
    StartMode mode;

    public LevelLoader(Context context, int mapId, GameManager game, int startState, boolean stageChanged, StartMode mode) {
        this.context = context;
        this.mapId = mapId;
        this.game = game;
        this.startState = startState;
        this.stageChanged = stageChanged;
        this.mode = mode;
    }

    @Override
    public void run() {
        SaveManager save = game.settings;
        // The ship of the finished stage is stored before the map replaces it.
        if (mode == StartMode.SAVE_AND_CONTINUE) {
            save.saveCurrent();
        } else if (mode == StartMode.CONTINUE_NO_SAVE) {
            save.saveAutoSlot();
        }

        // A stage loaded for the first time clears the cached meshes; a reload reuses them.
        XmlMapLoader.loadMap(context, mapId, game, stageChanged, startState == 22);
        game.loadLevel();
        // The launch and play states start the world track, so the stage's world's is loaded first.
        GameManager.soundEngine.loadWorldMusic(Difficulty.stageLevels[game.stageIndex]);

        // The new ship takes its stats from the slot, or from the automatic save when play goes
        // on without saving or from the last checkpoint.
        if (mode == StartMode.CONTINUE_NO_SAVE || mode == StartMode.RESTART_LAST_CHECKPOINT) {
            save.loadAutoSave();
        } else {
            save.loadSelectedSave();
        }

        game.changeState(startState);
    }
}
