/*
 * Keeps player progress and settings in the Activity's private SharedPreferences. Per-slot keys
 * are prefixed with the slot number (slot 2's level is "2CURRENT_LEVEL"); slots 100 and 101 are
 * the trial and auto slots, and settings keys have no prefix. saveGame copies game.stageIndex and
 * fields of the static GameManager.ship into a slot, and loadSave copies them back. Powerups are
 * stored as a run of "_POWERUP_n" type ids that ends at the first missing index. Every write goes
 * through the one Editor made in the constructor, and each public setter commits right away.
 */
package com.lorvolia.thelastinvader.mapload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.f.AchievementEntry;
import com.lorvolia.thelastinvader.f.AchievementTable;

import java.util.ArrayList;

/**
 * Example use: saveManager.loadTrialSave(), saveManager.saveCurrent(), saveManager.saveAutoSlot().
 *
 */
public class SaveManager {

    /**
     * Written into each save; getLevelProgress reads a stored 0 as a save made before this value
     * was recorded.
     */
    int versionCode = 0;
    SharedPreferences prefs;
    Activity activity;
    SharedPreferences.Editor editor;
    GameManager game;
    /**
     * -1 means no slot is selected; methods keyed on selectedSave then read and write keys
     * prefixed "-1".
     */
    int selectedSave = -1;

    public SaveManager(GameManager game, Activity activity){
        this.game = game;
        this.activity = activity;
        // getPreferences gives a preferences file tied to this Activity class.
        this.prefs = this.activity.getPreferences(Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        selectedSave = prefs.getInt("CURRENTLY_SELECTED_SAVE_GAME", -1);
        Context context = activity.getApplicationContext();

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 11 if the package lookup fails.
            versionCode = 11;
            e.printStackTrace();
        }
    }

    /**
     * Clears the powerups list. Used for updating it.
     *
     * @param saveVal
     */
    private void clearPowerups(int saveVal){
        // Clean up the powerups.
        for(int i = 0; i < 20; i++){
            // Removals are only staged here; the caller's commit applies them together with the
            // new values.
            editor.remove(saveVal + "_POWERUP_" + i);
        }
    }

    public void loadAutoSave()
    {
        // 101 is the auto slot.
        loadSave(101);
    }

    void loadSave(int saveVal) {
        // Keys that are missing load as -1 and are assigned straight to the ship; only the speed
        // below has a difficulty-based default.
        GameManager.ship.lives 			= prefs.getInt(saveVal+"CURRENT_SHIELD_STRENGTH", -1);
        GameManager.ship.crystalProgress 	= prefs.getInt(saveVal+"CURRENT_SCORE", -1);
        GameManager.ship.setLevel(prefs.getInt(saveVal + "SHOT_POWER", -1));
        GameManager.ship.bonusThreshold 	= prefs.getInt(saveVal+"_CASH_", -1);
        GameManager.ship.baseRange 	= prefs.getFloat(saveVal+"BULLET_SPEED", -1);
        GameManager.ship.fireDelay 	= prefs.getFloat(saveVal+"BULLET_FREQUENCY", -1);

        // The fallback speed uses getDifficulty, which reads the selected slot's difficulty, not
        // saveVal's.
        GameManager.ship.setSpeed(prefs.getFloat(saveVal+"SHIP_SPEED", PlayerShip.getSpeedForLevel(getDifficulty())));

        int i = 0;

        // Restore the stored powerups until the first missing entry.
        int k;
        // Replays each stored powerup id as a ship event in index order and stops at the first
        // gap; with entries 0–2 present and 3 missing, three events fire.
        while((k = prefs.getInt(saveVal+"_POWERUP_" + i, -1)) != -1) {
            GameManager.ship.onEvent(k, 0L);
            i++;
        }
    }

    void resetSave(int saveVal, int difficulty){
        // Level 0 makes hasCompleted false for the slot. VERSION_CODE is not written, but a level
        // of 0 never gets the legacy +1.
        editor.putInt(saveVal+"CURRENT_LEVEL", 0);
        editor.putInt(saveVal+"CURRENT_BULLET_TYPE", 0);
        editor.putInt(saveVal+"CURRENT_SHIELD_STRENGTH", PlayerShip.getVolleyForLevel(difficulty));
        editor.putInt(saveVal+"CURRENT_SCORE", 0);
        editor.putInt(saveVal + "SHOT_POWER", PlayerShip.getMaxLevelFor(difficulty));

        editor.putInt(saveVal+"_CASH_", PlayerShip.getBaseCount(difficulty));
        editor.putFloat(saveVal+"BULLET_SPEED", PlayerShip.getLevelRange(difficulty));
        editor.putFloat(saveVal + "BULLET_FREQUENCY", PlayerShip.getLevelDelay(difficulty));
        editor.putFloat(saveVal+"SHIP_SPEED", PlayerShip.getSpeedForLevel(difficulty));

        // Clears the powerup entries in the same commit, so a later load restores no powerups.
        clearPowerups(saveVal);

        editor.commit();
    }

    public void saveStat(AchievementEntry a, int value){
        // Keyed by the entry's googleId, the same key getUnlockedAchievements reads.
        editor.putInt(a.googleId, value);
        editor.commit();
    }

    public void setAutoSignIn(boolean v){
        editor.putBoolean("PLAY_AUTO_SIGN_IN", v);
        editor.commit();
    }

    /**
     * Returns entries whose stored value is at least minStat. Entries never stored read as -1, so a
     * minStat of -1 or less returns all of them.
     */
    public ArrayList getUnlockedAchievements(int minStat){
        ArrayList achievements = new ArrayList();
        for (int i = 0; i < AchievementTable.achievements.length; i++)
        {
            AchievementEntry a = AchievementTable.achievements[i];
            int achievementProgress = prefs.getInt(a.googleId, -1);//default to unknown.
            if (achievementProgress >=  minStat)
                achievements.add(a);
        }

        return achievements;
    }

    /**
     * 100 is the trial slot.
     */
    public void loadTrialSave() {loadSave(100);}

    public void setSoundEnabled(boolean on){
        editor.putBoolean("SOUND_ENABLED", on);
        editor.commit();
    }

    public long getSaveDate(int saveSlot){
        // Returns 0 for a slot that was never saved.
        long timeMs = prefs.getLong(saveSlot + "DATE_TIME", 0);
        return timeMs ;
    }

    public void loadSelectedSave() {
        if (selectedSave == -1){
            // Safe way to make sure we don't pass in an invalid selection.
            return;
        }
        int saveVal = selectedSave;
        loadSave(saveVal);
    }

    public void setVibrateEnabled(boolean on){
        editor.putBoolean("VIBRATE_ENABLED", on);
        editor.commit();
    }

    public long getWorldNumber(int saveSlot){
        // getWorldIndex is zero-based, so this number starts at 1.
        return getWorldIndex(saveSlot) + 1;
    }

    public boolean isAutoSignIn(){
        // Defaults to true when never set.
        return prefs.getBoolean("PLAY_AUTO_SIGN_IN", true);
    }

    public int getNextLevel()
    {
        return getSelectedLevel() + 1;
    }

    public int getNextLevelFor(int saveSlot)
    {
        return getLevelProgress(saveSlot) + 1;
    }

    public int getLevelProgress(int saveSlot)
    {
        // A stored 0 (or no value) marks a save from before VERSION_CODE was written. Example: an
        // old save at level 3 reads as 4, a new one stays 3, and level 0 stays 0 either way.
        int versionCode = prefs.getInt(saveSlot + "VERSION_CODE", 0);
        int level =  prefs.getInt(saveSlot+"CURRENT_LEVEL", 0);
        
        if(versionCode == 0 && level > 0)
        {// Add 1 for saves made before the version code was stored.
            level++;
        }
        return level;
    }

    public long getWorldNumber(){
        return getWorldIndex() + 1;
    }

    public int getSelectedLevel(){
        // With no slot selected this reads "-1" keys, which gives 0.
        return getLevelProgress(selectedSave);
    }

    /**
     * Progress indexes Difficulty.stageLevels directly; progress beyond the array's length throws.
     */
    public long getWorldIndex(int saveSlot){
        return Difficulty.stageLevels[getLevelProgress(saveSlot)];
    }

    public int getSelectedSave(){
        return selectedSave;
    }

    /**
     * @param saveSlot The id of the save to check.
     * @return True if the player has got through at least one level, false if they haven't yet.
     */
    public boolean hasCompleted(int saveSlot){
        // Uses the adjusted progress, so an old save at level 0 still counts as not completed.
        return getLevelProgress(saveSlot) > 0;
    }

    public final int getDifficulty()
    {
        // A missing or -1 difficulty maps to 0.
        int diff  = prefs.getInt(selectedSave + "CURRENT_DIFFICULTY", -1);
        if(diff == -1)
        {
            diff=  0;
        }
        return diff;
    }

    void saveGame(int saveVal)
    {
        if(saveVal != 100 && saveVal != 101){// Auto saves don't modify your settings.
            editor.putInt("CURRENTLY_SELECTED_SAVE_GAME", saveVal);
        }
        // The level comes from game.stageIndex, and the bullet type is always written as 0.
        editor.putInt(saveVal + "CURRENT_LEVEL", game.stageIndex);
        editor.putInt(saveVal + "CURRENT_BULLET_TYPE", 0);
        editor.putInt(saveVal + "CURRENT_SHIELD_STRENGTH",  GameManager.ship.lives);
        editor.putInt(saveVal + "CURRENT_SCORE", GameManager.ship.crystalProgress);
        editor.putInt(saveVal + "SHOT_POWER", GameManager.ship.level);
        editor.putInt(saveVal + "_CASH_", GameManager.ship.bonusThreshold);
        editor.putFloat(saveVal + "BULLET_SPEED", GameManager.ship.baseRange);
        editor.putFloat(saveVal + "BULLET_FREQUENCY", GameManager.ship.fireDelay);
        editor.putFloat(saveVal + "SHIP_SPEED", GameManager.ship.getMoveSpeed());
        // Writing the current version stops getLevelProgress from adding its legacy +1 to this
        // save.
        editor.putInt(saveVal + "VERSION_CODE", versionCode);

        // Old entries are removed first, so in the same commit the new list replaces them.
        clearPowerups(saveVal);

        int j = 0;

        // Each usable upgrade writes its typeId once per unit of stock, with one running index j;
        // stock 2 of A and 1 of B give _POWERUP_0 = A, _POWERUP_1 = A, _POWERUP_2 = B.
        if(GameManager.ship.weapons != null)
        for (int i = 0; i < GameManager.ship.weapons.size(); i++)
        {
            Upgrade u = (Upgrade) GameManager.ship.weapons.valueAt(i);
            if(u.isUsable())
            for (int k = 0; k < u.getStock(); k++)
            {
                editor.putInt(saveVal + "_POWERUP_" + j++, u.typeId);
            }
        }

        //Store date time
        editor.putLong(saveVal + "DATE_TIME", System.currentTimeMillis());

        editor.commit();
    }

    public int getHighScore() {
        return prefs.getInt("HIGH_SCORE", 0);
    }

    public void setSelectedSave(int selSave)
    {
        // The field changes at once, so later slot-keyed reads use the new slot even before the
        // commit finishes.
        this.selectedSave = selSave;
        editor.putInt("CURRENTLY_SELECTED_SAVE_GAME", this.selectedSave);
        editor.commit();
    }

    public int getLastScore() {
        return prefs.getInt("LAST_SCORE", 0);
    }

    public void setDifficulty(int diff)
    {
        editor.putInt(selectedSave+"CURRENT_DIFFICULTY", diff);
        editor.commit();
    }

    public int getResolutionMode()
    {
        // Falls back to the game's quality level when no mode is stored.
        int mode = prefs.getInt("RESOLUTION_MODE", game.getQualityLevel());
        return mode;
    }

    public void setHighScore(int score){
        editor.putInt("HIGH_SCORE", score);
        editor.commit();
    }

    public void recordLastScore(int score)
    {
        editor.putInt("LAST_SCORE", score);
        // setHighScore's commit also flushes the LAST_SCORE put staged just above, because both
        // use the same editor.
        if(score > getHighScore())
            setHighScore(score);

        editor.commit();
    }

    public boolean isVibrateEnabled(){
        return prefs.getBoolean("VIBRATE_ENABLED", true);
    }

    public long getWorldIndex() {
        // Same lookup as getWorldIndex(selectedSave).
        return Difficulty.stageLevels[getLevelProgress(selectedSave)];
    }

    public void setResolutionMode(int mode)
    {
        editor.putInt("RESOLUTION_MODE", mode);
        editor.commit();
    }

    public void initSave(int gameDifficulty){
        // Resets whichever slot is selected; with none selected it writes keys prefixed "-1".
        resetSave(selectedSave, gameDifficulty);
    }

    public boolean hasAnySave(){
        // Only the manual slots 0–4 are checked; the trial and auto slots don't count.
        for(int i = 0; i < 5; i++){
            if (getLevelProgress(i) > 0)
                return true;
        }
        return false;
    }

    public void saveCurrent() {
        // Saves into the selected slot, which also rewrites CURRENTLY_SELECTED_SAVE_GAME.
        saveGame(selectedSave);
    }

    public void saveAutoSlot() {
        saveGame(101);
    }

    public void saveTrialSlot() {
        saveGame(100);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("SOUND_ENABLED", true);
    }
}
