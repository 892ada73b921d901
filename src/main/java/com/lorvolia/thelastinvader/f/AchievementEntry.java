/*
 * Holds one achievement's world index, difficulty index and the id passed to the achievements
 * client when unlocking it.
 */
package com.lorvolia.thelastinvader.f;

public class AchievementEntry {
    final public int world;
    final public int difficulty;
    String name;
    public String googleId;

    public AchievementEntry(String name, String googleId, int world, int difficulty) {
        this.name = name;
        this.googleId = googleId;
        this.world = world;
        this.difficulty = difficulty;
    }
}
