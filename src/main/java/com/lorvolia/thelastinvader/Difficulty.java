package com.lorvolia.thelastinvader;

/**
 * The stage table and the difficulty constants. Stage i is played in world stageLevels[i]. The
 * final stage to clear is stageLevels.length - 2; the last entry follows it in the same world and
 * has no clear event: it is played until the ship is lost.
 */
public class Difficulty {
    /**
     * Stage index to world index.
     */
    public static int[] stageLevels = {0, 1, 2, 3, 3};
    /**
     * World names, drawn with the letters strip (A-Z, space, colon and dot).
     */
    public static String[] levelNames = {"THE OUTER RIM", "ICE FIELDS", "THE CORE", "THE MOTHERSHIP"};
    /**
     * Combo slow motion is off on this stage.
     */
    public static int noSlowdownStage = 4;
    /**
     * Enemy health multipliers for the hard, mega and megaX difficulties.
     */
    public static float scaleLevel1 = 1.5f;
    public static float scaleLevel2 = 2.0f;
    public static float scaleLevel3 = 3.0f;
    /**
     * Render-order groups: the ship and its sprites draw after the solid scenery (group 0) and
     * before the blended objects (900 and up).
     */
    public static final int GROUP_PLAYERSHIP = 500;
    public static final int DEFAULT_GROUP = 1000;

    private static final int[] maps = {R.raw.map0, R.raw.map1, R.raw.map2, R.raw.map3, R.raw.map4};

    /**
     * The map of a stage.
     */
    public static int getMapId(int stage) {
        return maps[stage];
    }
}
