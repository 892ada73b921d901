/*
 * Maps each pair of world and difficulty to one achievement entry through a fixed array that is
 * searched linearly. findAchievement walks the array in order and returns the first entry whose
 * world and difficulty both match, or null when none does.
 */
package com.lorvolia.thelastinvader.f;

public class AchievementTable {
    /**
     * Sixteen entries cover every world from 0 to 3 against every difficulty from 0 to 3 exactly
     * once, so a lookup inside those ranges always finds an entry.
     */
    public static AchievementEntry[] achievements = {
            new AchievementEntry("achievementCompletedWorld1OnNormal", "CgkItKjUgOkaEAIQAg", 0,0),
            new AchievementEntry("achievementCompletedWorld2OnNormal", "CgkItKjUgOkaEAIQBQ", 1,0),
            new AchievementEntry("achievementCompletedWorld3OnNormal", "CgkItKjUgOkaEAIQBg", 2,0),
            new AchievementEntry("achievementCompletedTheGameOnNormal", "CgkItKjUgOkaEAIQBw", 3,0),
            new AchievementEntry("achievementCompletedWorld1OnDifficult", "CgkItKjUgOkaEAIQCA", 0,1),
            new AchievementEntry("achievementCompletedWorld2OnDifficult", "CgkItKjUgOkaEAIQCQ", 1,1),
            new AchievementEntry("achievementCompletedWorld3OnDifficult", "CgkItKjUgOkaEAIQCg", 2,1),
            new AchievementEntry("achievementCompletedGameOnDifficult", "CgkItKjUgOkaEAIQCw", 3,1),
            new AchievementEntry("achievementCompletedWorld1OnMegaDifficulty", "CgkItKjUgOkaEAIQDA", 0,2),
            new AchievementEntry("achievementCompletedWorld2OnMegaDifficulty", "CgkItKjUgOkaEAIQDQ", 1,2),
            new AchievementEntry("achievementCompletedWorld3OnMegaDifficulty", "CgkItKjUgOkaEAIQDg", 2,2),
            new AchievementEntry("achievementCompletedEntireGameOnMegaDifficulty", "CgkItKjUgOkaEAIQDw", 3,2),
            new AchievementEntry("achievementCompletedWorld1OnMegaXDifficulty", "CgkItKjUgOkaEAIQEA", 0,3),
            new AchievementEntry("achievementCompletedWorld2OnMegaXDifficulty", "CgkItKjUgOkaEAIQEQ", 1,3),
            new AchievementEntry("achievementCompletedWorld3OnMegaXDifficulty", "CgkItKjUgOkaEAIQEg", 2,3),
            new AchievementEntry("achievementCompletedEntireGameOnMegaXDifficulty", "CgkItKjUgOkaEAIQEw", 3,3)
    };



    /**
     * Example: world 2 with difficulty 1 returns the seventh entry, while world 4 or a negative
     * difficulty returns null, so callers must handle null.
     */
    public static AchievementEntry findAchievement(int world, int difficulty)
    {
        for(int i=0; i< achievements.length; i++)
        {
            AchievementEntry e = achievements[i];
            // Both fields must match, and because no pair repeats, at most one entry can satisfy
            // this test.
            if(e.world == world && e.difficulty == difficulty)
                return e;
        }
        return null;
    }
}
